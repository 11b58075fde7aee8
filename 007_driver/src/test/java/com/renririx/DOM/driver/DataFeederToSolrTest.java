package com.renririx.DOM.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.junit.BeforeClass;
import org.junit.Test;

/** Against the Solr server of .ci/A-solr.sh (-Dsolr.port, default 18983), cores input and output. */
public class DataFeederToSolrTest {
	static final String SOLR = "http://127.0.0.1:" + Integer.getInteger("solr.port", 18983) + "/solr/";
	static HttpSolrClient out = new HttpSolrClient(SOLR + "output");

	/** 2700 documents: i % 5 == 0 about fish, the rest about rice; acc1 on even i; updated_at_l = 1000 + i. Then 1200 of acc3, all updated_at_l = 5000. */
	@BeforeClass
	public static void fill() throws Exception {
		List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		for (int i = 0; i < 2700; i++) {
			SolrInputDocument d = new SolrInputDocument();
			d.addField("id", "d" + i);
			d.addField("text_th", i % 5 == 0 ? "ฉันกินปลา" : "ฉันกินข้าว");
			d.addField("origin_accounts_ss", i % 2 == 0 ? "acc1" : "acc2");
			d.addField("created_at_l", i);
			d.addField("updated_at_l", 1000 + i);
			d.addField("user_name_s", "u" + i);
			d.addField("lang_s", "th");
			docs.add(d);
		}
		for (int i = 0; i < 1200; i++) {
			SolrInputDocument d = new SolrInputDocument();
			d.addField("id", "s" + i);
			d.addField("text_th", "ฉันกินข้าว");
			d.addField("origin_accounts_ss", "acc3");
			d.addField("updated_at_l", 5000);
			docs.add(d);
		}
		HttpSolrClient in = new HttpSolrClient(SOLR + "input");
		in.deleteByQuery("*:*");
		in.add(docs);
		in.commit();
	}

	/** Empties the output core, runs main and waits for the output core's own commit. */
	static long feed(long expected, String... args) throws Exception {
		out.deleteByQuery("*:*");
		out.commit();
		DataFeederToSolr.main(args);
		long n = -1;
		for (int i = 0; i < 20 && n != expected; i++) {
			Thread.sleep(500);
			n = out.query(new SolrQuery("*:*")).getResults().getNumFound();
		}
		return n;
	}

	@Test(timeout = 60000)
	public void copiesMatchingDocumentsPageByPage() throws Exception {
		// even i from 100 on, without i % 5 == 0: 1040 documents, two pages
		assertEquals(1040, feed(1040, SOLR + "input", "", "", SOLR + "output", "", "", "acc1", "ข้าว,banana", "1100"));
		SolrDocument d = out.query(new SolrQuery("id:d102")).getResults().get(0);
		assertEquals(new HashSet<String>(Arrays.asList("id", "text_th", "timestamp_l", "username_s")), new HashSet<String>(d.getFieldNames()));
		assertEquals(Arrays.asList(102L, "u102", "ฉันกินข้าว"), Arrays.asList(d.get("timestamp_l"), d.get("username_s"), d.get("text_th")));
	}

	@Test(timeout = 60000)
	public void emptyKeywordsCopyEveryDocument() throws Exception {
		// odd i from 2600 on
		assertEquals(50, feed(50, SOLR + "input", "", "", SOLR + "output", "acc2", "", "3600"));
	}

	@Test(timeout = 60000)
	public void feedEndsWhenSinceCannotMoveOrQueryFails() throws Exception {
		// more than a page at the same updated_at_l
		assertEquals(1200, feed(1200, SOLR + "input", "", "", SOLR + "output", "acc3", "", "0"));
		// no such input core: the query fails and nothing is copied
		assertEquals(0, feed(0, SOLR + "nosuch", "", "", SOLR + "output", "acc3", "", "0"));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception {
		assertTrue(usage(8).contains("$SOLROUTPUTUSERNAME $SOLROUTPUTPASSWORD $ACCOUNT"));
		assertTrue(usage(0).contains("$SOLROUTPUTURL $ACCOUNT"));
	}

	static String usage(int argc) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DataFeederToSolr.class.getName()));
		for (int i = 0; i < argc; i++) cmd.add("x");
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(255, p.waitFor());
		return text;
	}
}
