package org.apache.solr.handler.component;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.core.CoreContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the shipped solr home. */
public class AvettiPluginsTest {
	static SolrServer solr;

	@BeforeClass
	public static void load() throws Exception {
		Logger.getLogger("").setLevel(Level.WARNING);
		System.setProperty("solr.directoryFactory", "solr.RAMDirectoryFactory");
		CoreContainer cc = new CoreContainer(new File(AvettiPluginsTest.class.getResource("/solr").toURI()).getPath());
		cc.load();
		solr = new EmbeddedSolrServer(cc, "collection1");
		String[][] docs = { { "hello world", "book", "bike" }, { "hello there", "book", "car" },
				{ "hello again", "book", "bike", "boat" }, { "goodbye", "blue", "bus", "car" } };
		for (int i = 0; i < docs.length; i++) {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("id", "" + i);
			doc.addField("title", docs[i][0]);
			for (int c = 1; c < docs[i].length; c++)
				doc.addField("cat", docs[i][c]);
			solr.add(doc);
		}
		solr.commit();
	}

	@AfterClass
	public static void close() {
		solr.shutdown();
	}

	private static QueryResponse ask(String path, String... kv) throws Exception {
		ModifiableSolrParams p = new ModifiableSolrParams();
		for (int i = 0; i < kv.length; i += 2)
			p.add(kv[i], kv[i + 1]);
		QueryRequest r = new QueryRequest(p);
		r.setPath(path);
		return r.process(solr);
	}

	private static String facet(String... kv) throws Exception {
		return ask("/select", kv).getResponse().findRecursive("facet_counts", "facet_fields", "cat").toString();
	}

	@Test
	public void regexpKeepsMatchingTermsUpToTheLimit() throws Exception {
		assertEquals("{book=3,bike=2,blue=1}", facet("q", "*:*", "facet", "true", "facet.field", "cat", "f.cat.facet.aregexp", "b.*", "facet.limit", "3"));
		assertEquals("{bike=2,blue=1,boat=1,book=3,bus=1}", facet("q", "*:*", "facet", "true", "facet.field", "cat",
				"facet.aregexp", "B.*", "facet.aregexp.flag", "case_insensitive", "facet.limit", "-1"));
	}

	@Test
	public void facetQueryAloneAndOffsetWork() throws Exception {
		assertEquals(3, ask("/select", "q", "*:*", "facet", "true", "facet.query", "cat:book").getFacetQuery().get("cat:book").intValue());
		assertEquals("{bike=2,blue=1}", facet("q", "*:*", "facet", "true", "facet.field", "cat", "facet.aregexp", "b.*", "facet.offset", "1", "facet.limit", "2"));
	}

	@Test
	public void queryThatFindsNothingIsCorrected() throws Exception {
		assertEquals(1, ask("/autocorrect", "q", "helo AND wrld").getResults().getNumFound());
		assertEquals(3, ask("/autocorrect", "q", "title:helo", "spellcheck.q", "helo").getResults().getNumFound());
	}
}
