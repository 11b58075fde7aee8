package org.cytevio.solr.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.search.SolrIndexSearcher;
import org.apache.solr.util.RefCounted;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the shipped solr home (agents.properties in the working directory names RecordingAgent). */
public class OrgPluginsTest {
	static SolrServer solr;

	@BeforeClass
	public static void load() throws Exception {
		Logger.getLogger("").setLevel(Level.WARNING);
		System.setProperty("solr.directoryFactory", "solr.RAMDirectoryFactory");
		CoreContainer cc = new CoreContainer(new File(OrgPluginsTest.class.getResource("/solr").toURI()).getPath());
		cc.load();
		solr = new EmbeddedSolrServer(cc, "collection1");
	}

	@AfterClass
	public static void close() {
		solr.shutdown();
	}

	@Test
	public void agentGetsEachAddedDocumentWithItsCoreAndItIsIndexed() throws Exception {
		assertTrue(RecordingAgent.initialized);
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", "14112");
		solr.add(doc);
		assertEquals("14112", RecordingAgent.docs.get(0).getFieldValue("id"));
		assertEquals("collection1", RecordingAgent.cores.get(0));
		solr.commit();
		SolrCore core = ((EmbeddedSolrServer) solr).getCoreContainer().getCore("collection1");
		RefCounted<SolrIndexSearcher> searcher = core.getSearcher();
		assertEquals(1, searcher.get().getIndexReader().numDocs());
		searcher.decref();
		core.close();
	}

	private static String answer(String path, String... kv) throws Exception {
		ModifiableSolrParams p = new ModifiableSolrParams();
		for (int i = 0; i < kv.length; i += 2)
			p.set(kv[i], kv[i + 1]);
		QueryRequest r = new QueryRequest(p);
		r.setPath(path);
		SolrDocumentList docs = (SolrDocumentList) r.process(solr).getResponse().get("response");
		assertEquals(1, docs.size());
		return (String) docs.get(0).getFieldValue("json");
	}

	@Test
	public void requestHandlersAnswerTheirDocument() throws Exception {
		assertEquals("A JSON String for 14112", answer("/nodeRequestHandler", "id", "14112"));
		assertEquals("A JSON IsA String for 14032 and 14044", answer("/isaRequestHandler", "src", "14032", "tgt", "14044"));
	}
}
