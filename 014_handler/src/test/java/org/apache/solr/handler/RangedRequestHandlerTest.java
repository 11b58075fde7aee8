package org.apache.solr.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CoreContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the shipped solr home. */
public class RangedRequestHandlerTest {
	static SolrServer solr;

	@BeforeClass
	public static void load() throws Exception {
		Logger.getLogger("").setLevel(Level.WARNING);
		System.setProperty("solr.directoryFactory", "solr.RAMDirectoryFactory");
		CoreContainer cc = new CoreContainer(new File(RangedRequestHandlerTest.class.getResource("/solr").toURI()).getPath());
		cc.load();
		solr = new EmbeddedSolrServer(cc, "collection1");
		double[] prices = { 5, 12.5, 99, 120, 250.7, 260, 347, 380, 1000, 1234 };
		for (int i = 0; i < prices.length; i++) {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("id", "" + i);
			doc.addField("price_d", prices[i]);
			if (i < 3)
				doc.addField("ts_i", new int[] { 1201, 1250, 1290 }[i]);
			else if (i < 6)
				doc.addField("t_i", new int[] { -150, -50, 20 }[i - 3]);
			solr.add(doc);
		}
		solr.commit();
	}

	@AfterClass
	public static void close() {
		solr.shutdown();
	}

	private static NamedList<Object> ask(String... kv) throws Exception {
		ModifiableSolrParams p = new ModifiableSolrParams();
		p.set("q", "*:*");
		p.set("facet", "true");
		for (int i = 0; i < kv.length; i += 2)
			p.set(kv[i], kv[i + 1]);
		QueryRequest r = new QueryRequest(p);
		r.setPath("/ranged");
		return r.process(solr).getResponse();
	}

	@Test
	public void fixedSizeRangesAndAliases() throws Exception {
		NamedList<Object> rsp = ask("facet.field", "price_d", "f.price_d.facet.range", "true", "f.price_d.alias", "Price");
		assertEquals("{0 TO 99=3,100 TO 199=1,200 TO 299=2,300 TO 399=2,1000 TO 1099=1,1200 TO 1299=1}",
				rsp.findRecursive("facet_counts", "facet_ranges_ext", "price_d").toString());
		assertEquals("{price_d=Price}", rsp.get("aliases").toString());
	}

	@Test
	public void negativeValuesFallBelowZero() throws Exception {
		assertEquals("{-200 TO -101=1,-100 TO -1=1,0 TO 99=1}",
				ask("facet.field", "t_i", "f.t_i.facet.range", "true").findRecursive("facet_counts", "facet_ranges_ext", "t_i").toString());
	}

	@Test
	public void rangeOptionWithoutFacetGivesNoFacetCounts() throws Exception {
		assertNull(ask("facet", "false", "facet.field", "price_d", "f.price_d.facet.range", "true").get("facet_counts"));
	}

	@Test
	public void statisticRanges() throws Exception {
		assertEquals("{5.00 TO 9.99=1,10.00 TO 99.99=2,100.00 TO 299.99=3,300.00 TO 399.99=2,1000.00 TO 1499.99=2}",
				ask("facet.field", "price_d", "f.price_d.facet.statistic", "true", "facet.statistic.percent", "20")
						.findRecursive("facet_counts", "facet_ranges_ext", "price_d").toString());
	}

	@Test
	public void statisticRangesOnSingleDigitExponent() throws Exception {
		assertEquals("{1201.00 TO 1201.00=1,1250.00 TO 1254.99=1,1290.00 TO 1294.99=1}",
				ask("facet.field", "ts_i", "f.ts_i.facet.statistic", "true").findRecursive("facet_counts", "facet_ranges_ext", "ts_i").toString());
	}
}
