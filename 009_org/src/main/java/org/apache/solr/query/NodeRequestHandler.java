/*
 * Answers a Solr request with a response list holding one document, whose sole "json" field is
 * text built from the "id" parameter; no index lookup takes place. Solr runs init at startup, then
 * handleRequestBody on each request, which builds the document through getDocument.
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
 * Return **the** Node requested
 * <p></p>http://localhost:8983/solr/nodeRequestHandler?id=14112
 */
public class NodeRequestHandler extends RequestHandlerBase implements SolrCoreAware, PluginInfoInitialized {

	public NodeRequestHandler() {
		super();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void init(NamedList args) {
		// Only a startup message on standard output; the args passed in are not read.
		System.out.println("Starting NodeRequestHandler");
	}

	@Override
	public String getDescription() {
		return "Return a particular Node";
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

		String id = req.getParams().get("id");

		// A missing id comes back from the params as null and is written as "null"; id=14112
		// yields "A JSON String for 14112".
		result.addField("json", "A JSON String for " + id);
		return result;

	}

	@Override
	public void init(PluginInfo pluginInfo) {

	}

	@Override
	public void inform(SolrCore core) {

	}

}
