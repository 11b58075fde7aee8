package com.renririx.DOM.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.PivotField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SolrDriverTest {
	static SolrDriver driver = new SolrDriver(DataFeederToSolrTest.SOLR + "input");

	/** p1 and p2 are about rice, p2 with engagement 5000; p3 is about fish. */
	@BeforeClass
	public static void fill() throws Exception {
		driver.solrClient.deleteByQuery("*:*");
		String[][] rows = { { "p1", "ฉันกินข้าว", "fb", "th", "0" }, { "p2", "ฉันกินข้าว", "fb", "en", "5000" }, { "p3", "ฉันกินปลา", "tw", "th", "50" } };
		for (String[] r : rows) {
			SolrInputDocument d = new SolrInputDocument();
			d.addField("id", r[0]);
			d.addField("text_th", r[1]);
			d.addField("source_s", r[2]);
			d.addField("lang_s", r[3]);
			d.addField("engagement_score_l", Long.parseLong(r[4]));
			driver.solrClient.add(d);
		}
		driver.solrClient.commit();
	}

	@Test
	public void facetsPivotsIntervalsAndHighlighting() throws Exception {
		SolrQuery q = SolrDriver.setQuery(SolrDriver.createQuery(), "text_th:ข้าว");
		SolrDriver.addAggregateField(q, "source_s");
		SolrDriver.addAggregatePivotField(q, "source_s,lang_s");
		SolrDriver.addAggregateIntervalsOfNumberField(q, "engagement_score_l", new String[] { "[0,100)", "[100,*]" });
		SolrDriver.setHighlight(SolrDriver.addHighlightField(q, "text_th"), "[", "]");
		QueryResponse r = driver.query(q);
		assertEquals(2, r.getResults().getNumFound());
		assertEquals("fb (2)", r.getFacetField("source_s").getValues().get(0).toString());
		PivotField fb = r.getFacetPivot().get("source_s,lang_s").get(0);
		assertEquals(Arrays.asList("fb", 2, 2), Arrays.asList(fb.getValue(), fb.getCount(), fb.getPivot().size()));
		assertEquals(1, r.getIntervalFacets().get(0).getIntervals().get(1).getCount());
		assertEquals("ฉันกิน[ข้าว]", r.getHighlighting().get("p1").get("text_th").get(0));
	}

	@Test
	public void setScoreBoostsEngagement() throws Exception {
		SolrQuery q = SolrDriver.setQuery(SolrDriver.createQuery(), "text_th:ข้าว");
		assertEquals("p1", driver.getResults(driver.query(q)).get(0).get("id"));
		SolrDriver.setScore(q, null, new HashMap<String, Object>());
		assertEquals("ข้าว", q.getQuery());
		assertEquals("p2", driver.getResults(driver.query(q)).get(0).get("id"));
	}

	@Test
	public void setScoreBranches() {
		HashMap<String, Object> sort = new HashMap<String, Object>(), location = new HashMap<String, Object>(), settings = new HashMap<String, Object>();
		sort.put("field", "created_at_l");
		settings.put("sort", sort);
		assertEquals("q=text_th:x", SolrDriver.setScore(new SolrQuery("text_th:x"), null, settings).toString());
		location.put("hasLocationOnly", true);
		location.put("latitudeMin", 10);
		location.put("latitudeMax", 20);
		location.put("longitudeMin", 100);
		location.put("longitudeMax", 104);
		settings.clear();
		settings.put("location", location);
		String bq = SolrDriver.setScore(new SolrQuery("*:*"), "x", settings).get("bq");
		assertTrue(bq, bq.contains("x_final_sentiment_score_f:[2 TO *]^8") && bq.contains("location_latitude_f:[12.5 TO 17.5]^128 location_longitude_f:[101.0 TO 103.0]^128"));
	}

	@Test
	public void escapingAndPaging() {
		assertEquals("\\(1\\+1\\)\\:2", SolrDriver.escapingSpecialCharacter("(1+1):2"));
		SolrQuery q = SolrDriver.setPaging(new SolrQuery(), 2500, 1000, 3, false);
		assertEquals(Arrays.asList(2000, 500), Arrays.asList(q.getStart(), q.getRows()));
		q = SolrDriver.setPagingFromTo(q, 10, 19);
		assertEquals(Arrays.asList(10, 10), Arrays.asList(q.getStart(), q.getRows()));
	}

	@Test
	public void credentialsGoAsBasicAuth() throws Exception {
		List<String> auth = new ArrayList<String>();
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", x -> {
			auth.add(x.getRequestHeaders().getFirst("Authorization"));
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"solr\"");
			x.sendResponseHeaders(401, -1);
			x.close();
		});
		srv.start();
		try {
			new SolrDriver("http://127.0.0.1:" + srv.getAddress().getPort() + "/solr/input", "ann", "p@ss").query("*:*");
		} catch (RuntimeException e) {
		} finally {
			srv.stop(0);
		}
		assertTrue(auth.toString(), auth.contains("Basic YW5uOnBAc3M="));
		assertEquals("https://ann:p%40ss@127.0.0.1:8443/solr/input", new SolrDriver("https://127.0.0.1:8443/solr/input", "ann", "p@ss").solrClient.getBaseURL());
	}
}
