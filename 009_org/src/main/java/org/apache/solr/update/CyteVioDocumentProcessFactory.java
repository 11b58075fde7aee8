package org.apache.solr.update;

import java.io.IOException;

import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.response.SolrQueryResponse;
import org.apache.solr.update.processor.UpdateRequestProcessor;
import org.apache.solr.update.processor.UpdateRequestProcessorFactory;
import org.cytevio.solr.handler.SolrEventHandlerRegistry;

public class CyteVioDocumentProcessFactory extends UpdateRequestProcessorFactory {
	private SolrEventHandlerRegistry registry = null;

	public CyteVioDocumentProcessFactory() {
	}
	
	/**
	 * The registry is built once per factory; a repeated init keeps it. Building it reads
	 * agents.properties and throws RuntimeException if that fails.
	 */
	public void init( NamedList args ) {
		if (registry == null)
			registry = new SolrEventHandlerRegistry();
	}
	/* (non-Javadoc)
	 * @see org.apache.solr.update.processor.UpdateRequestProcessorFactory#getInstance(org.apache.solr.request.SolrQueryRequest, org.apache.solr.response.SolrQueryResponse, org.apache.solr.update.processor.UpdateRequestProcessor)
	 */
	public UpdateRequestProcessor getInstance(SolrQueryRequest req, SolrQueryResponse rsp, UpdateRequestProcessor next ) {
		// A new processor per request, bound to that request's core but sharing the factory's one
		// registry.
		return new DocumentProcessor( next, req.getCore() );
	}
	
	public class DocumentProcessor extends UpdateRequestProcessor {
		private SolrCore _core = null;
		public DocumentProcessor( UpdateRequestProcessor next, SolrCore core ) {
			super( next );
			_core = core;
		}

		
		/**
		 * Each added document goes to every registered handler together with the core it was added
		 * to, and then on to the next processor of the chain.
		 */
		public void processAdd(AddUpdateCommand cmd) throws IOException {
			registry.acceptDocument( cmd.getSolrInputDocument(), _core);
			super.processAdd(cmd);
		}
	}

}
