package org.cytevio.solr.handler.api;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.SolrCore;

public interface ISolrUpdateDocumentHandler {
	/**
	 * Handles the accepted document in an agent specific manner
	 * @param doc
	 */
	void acceptDocument(SolrInputDocument doc, SolrCore core);
	
	/**
	 * Called once by the registry right after instantiation, before any acceptDocument.
	 */
	void init();

}
