package com.lanvedor.ml.queryparser.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import categoryprediction.CategoryPredictionServer;

import com.lanvedor.ml.querytagger.QueryTaggerFilter;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.apache.solr.request.LocalSolrQueryRequest;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each query parser plug-in as the shipped solrconfig.xml registers it, on a few products. */
public class QParserPluginsTest {

	private static CategoryPredictionServer service;
	private static CoreContainer container;
	private static EmbeddedSolrServer solr;

	@BeforeClass
	public static void loadCore() throws Exception {
		service = new CategoryPredictionServer(Files.readAllLines(Paths.get("src/main/resources/data/categories.tsv")), 0);
		service.start();
		System.setProperty("category.prediction.api", "http://127.0.0.1:" + service.getPort() + "/predict");
		container = new CoreContainer(new File(QParserPluginsTest.class.getResource("/solr-home/solr.xml").toURI()).getParent());
		container.load();
		solr = new EmbeddedSolrServer(container, "ml");
		String[][] products = { { "1", "Nike running shoes", "nike", "black", "Footwear_Running" },
				{ "2", "Red Nike shoes", "nike", "red", "Footwear_Casual" },
				{ "3", "Leather case for iPhone", "apple", "black", "Accessories_Cases" },
				{ "4", "Samsung TV", "samsung", "black", "Electronics_TV" },
				{ "5", "Adidas running shoes", "adidas", "blue", "Footwear_Running" } };
		for (String[] p : products) {
			SolrInputDocument doc = new SolrInputDocument();
			doc.addField("id", p[0]);
			doc.addField("title", p[1]);
			doc.addField("brand", p[2]);
			doc.addField("color", p[3]);
			doc.addField("categories", p[4]);
			doc.addField("description", p[1] + ". In " + p[3] + ".");
			solr.add(doc);
		}
		solr.commit();
	}

	@AfterClass
	public static void shutdown() throws Exception {
		solr.close();
		service.stop();
		System.clearProperty("category.prediction.api");
	}

	private static QueryResponse query(String q, String... params) throws Exception {
		SolrQuery query = new SolrQuery(q);
		query.set("debugQuery", "true");
		for (int i = 0; i < params.length; i += 2)
			query.set(params[i], params[i + 1]);
		return solr.query(query);
	}

	private static List<String> ids(QueryResponse response) {
		List<String> ids = new ArrayList<String>();
		for (SolrDocument doc : response.getResults())
			ids.add((String) doc.get("id"));
		return ids;
	}

	private static String parsed(QueryResponse response) {
		return String.valueOf(response.getDebugMap().get("parsedquery"));
	}

	@Test
	public void titleBrandDescription() throws Exception {
		QueryResponse response = query("{!tbd}nike running shoes");
		assertEquals("1", ids(response).get(0));
		assertTrue(parsed(response).contains("+PayloadTermQuery(title:prd_running^3.0)"));
		assertTrue(parsed(response).contains("(brand:nike)^1.5"));
		assertTrue(parsed(response), parsed(response).contains("(title:nike title:running title:shoes)~2"));
	}

	@Test
	public void titleBrandDescriptionColor() throws Exception {
		QueryResponse response = query("{!tbdc}red nike shoes");
		assertEquals("2", ids(response).get(0));
		assertTrue(parsed(response).contains("(color:red)^1.2"));
	}

	@Test
	public void titleDescription() throws Exception {
		QueryResponse response = query("{!td}running shoes");
		assertEquals(Arrays.asList("1", "5"), ids(response).subList(0, 2).stream().sorted().toList());
		assertTrue(parsed(response).contains("PhraseQuery(description:\"running shoes\"~1)"));
	}

	@Test
	public void boostingLabelRequiresPrimaryProductOnly() throws Exception {
		QueryResponse response = query("{!bl}case for iphone", "fl", "id,score");
		assertEquals(Arrays.asList("3"), ids(response));
		assertTrue((Float) response.getResults().get(0).get("score") > 0);
		assertTrue(parsed(response).contains("PayloadTermQuery(title:sprd_iphone)"));
	}

	@Test
	public void chunkingLabel() throws Exception {
		QueryResponse response = query("{!cl}nike running shoes");
		assertEquals(Arrays.asList("1", "5"), ids(response));
		assertTrue(parsed(response).contains("payloadNear([title:prd_running, title:prd_shoes], 1, false)"));
	}

	@Test
	public void categoryPredictionBoostsPredictedCategories() throws Exception {
		QueryResponse response = query("{!cp}nike running shoes");
		assertEquals(Arrays.asList("1", "5", "2"), ids(response));
		assertTrue(parsed(response).contains("+PayloadTermQuery(categories:footwear_running))^0.6666667"));
		assertEquals(Arrays.asList("4"), ids(query("{!cp}samsung tv", "cats", "Electronics_TV:0.9,Footwear_Running")));
	}

	@Test
	public void categoryPredictionWithoutServiceSearchesAllCategories() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		QueryResponse response = query("{!cp}nike running shoes", "serviceApi", "http://127.0.0.1:" + closedPort + "/predict");
		assertEquals(Arrays.asList("1", "5", "2"), ids(response));
		assertFalse(parsed(response).contains("categories:"));
	}

	@Test
	public void categoryPredictionRejectsBadCategoryScore() {
		SolrException e = assertThrows(SolrException.class, () -> query("{!cp}nike shoes", "cats", "Footwear_Running:high"));
		assertEquals(400, e.code());
	}

	/** A tagger filter whose creation waits until released. */
	public static class HeldFilter implements QueryTaggerFilter {
		static final CountDownLatch creating = new CountDownLatch(1);
		static final CountDownLatch release = new CountDownLatch(1);

		public HeldFilter(Map<String, String> args) throws InterruptedException {
			creating.countDown();
			release.await();
		}

		@Override
		public String[] process(String[] tags, String[] tokens) {
			return tags;
		}
	}

	@Test
	public void taggerIsSharedOnlyWithItsFilters() throws Exception {
		NamedList<Object> filter = new NamedList<Object>();
		filter.add("class", HeldFilter.class.getName());
		NamedList<Object> filters = new NamedList<Object>();
		filters.add("held", filter);
		NamedList<Object> tagger = new NamedList<Object>();
		tagger.add("taggerModel", new File(QParserPluginsTest.class.getResource("/solr-home/ml/conf/tagger.bin").toURI()).getPath());
		tagger.add("taggerfilters", filters);
		NamedList<Object> args = new NamedList<Object>();
		args.add("query_tagger", tagger);
		BaseQParserPlugin plugin = new BaseQParserPlugin() {
			@Override
			public QParser createParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
				return null;
			}
		};
		plugin.init(args);
		try (SolrCore core = container.getCore("ml")) {
			SolrQueryRequest req = new LocalSolrQueryRequest(core, new ModifiableSolrParams());
			Thread first = new Thread(() -> plugin.createQueryTagger(req));
			first.start();
			assertTrue(HeldFilter.creating.await(10, TimeUnit.SECONDS));
			// a second request meanwhile must not get the tagger without its filter
			assertNull(plugin.getTagger());
			HeldFilter.release.countDown();
			first.join();
			assertNotNull(plugin.getTagger());
		}
	}

	@Test
	public void labelingAndMandatoryLabel() throws Exception {
		assertEquals(Arrays.asList("4"), ids(query("{!label}samsung tv")));
		assertEquals("5", ids(query("{!ml}adidas running shoes")).get(0));
	}

	@Test
	public void emptyQueryFindsNothing() throws Exception {
		assertEquals(0, query("{!bl}").getResults().getNumFound());
		assertEquals(0, query("{!cp} ").getResults().getNumFound());
	}
}
