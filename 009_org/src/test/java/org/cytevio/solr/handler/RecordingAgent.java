package org.cytevio.solr.handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.SolrCore;
import org.cytevio.solr.handler.api.ISolrUpdateDocumentHandler;

/** The agent that agents.properties names for the tests: keeps what it is handed. */
public class RecordingAgent implements ISolrUpdateDocumentHandler {
	static boolean initialized;
	static final List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
	static final List<String> cores = new ArrayList<String>();

	public void init() {
		initialized = true;
	}

	public void acceptDocument(SolrInputDocument doc, SolrCore core) {
		docs.add(doc);
		cores.add(core.getName());
	}
}
