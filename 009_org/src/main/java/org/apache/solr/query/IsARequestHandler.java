/*
 * Answers a Solr request with a response list holding one document, whose sole "json" field is
 * text built from the "src" and "tgt" parameters; no index lookup takes place. Solr runs init at
 * startup, then handleRequestBody on each request, which fills the list through getDocument.
 */
package org.apache.solr.query;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.PluginInfo;
import org.apache.solr.core.SolrCore;
import org.apache.solr.handler.RequestHandlerBase;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.util.plugin.PluginInfoInitialized;
import org.apache.solr.util.plugin.SolrCoreAware;

/**
 * Figures out if x is a kind of y
 * <p></p>
 * http://localhost:8983/solr/isaRequestHandler?src=14032&tgt=14044
 */
public class IsARequestHandler extends RequestHandlerBase implements SolrCoreAware, PluginInfoInitialized {

	public IsARequestHandler() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList args) {
		// Prints to standard output rather than a Solr log; the args passed in are not read.
		System.out.println("Starting IsARequestHandler");
	}

	@Override
	public String getDescription() {
		return "Answer the question 'is X a Y?'";
	}

	@Override
	public String getSource() {
		return "$Source$";
	}

	@Override
	public String getVersion() {
		return "$Revision$";
	}

	@Override
	public void handleRequestBody(SolrQueryRequest req, SolrQueryResponse resp)
			throws Exception {
		SolrDocumentList results = new SolrDocumentList();
		results.add(getDocument(req));
		resp.add("response", results);

	}

	private SolrDocument getDocument(SolrQueryRequest req) throws Exception {
		SolrDocument result = new SolrDocument();

		String src = req.getParams().get("src");
		String tgt = req.getParams().get("tgt");

		// A missing parameter comes back from the params as null and is written as "null"; with
		// src=14032 and tgt=14044 the field reads "A JSON IsA String for 14032 and 14044".
		result.addField("json", "A JSON IsA String for " + src + " and " + tgt);
		return result;

	}

	@Override
	public void init(PluginInfo pluginInfo) {

	}

	@Override
	public void inform(SolrCore core) {

	}

}
