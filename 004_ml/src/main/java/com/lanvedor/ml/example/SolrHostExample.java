package com.lanvedor.ml.example;

import java.io.File;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.EmbeddedSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.core.CoreContainer;

/**
 * Does the host's part: loads the shipped Solr home (core "ml") into an embedded Solr, indexes a
 * few products and runs a query through each tagging query parser. Argument: the Solr home,
 * by default the one on the classpath. The category prediction parser asks the service named by
 * the system property category.prediction.api (default http://127.0.0.1:18089/predict) and
 * searches without categories when it is not running.
 */
public class SolrHostExample {

	private static final String[][] PRODUCTS = {
			{ "1", "Nike running shoes", "nike", "black", "Footwear_Running", "Light running shoes for the road. Great grip." },
			{ "2", "Red Nike shoes", "nike", "red", "Footwear_Casual", "Casual shoes in red. Soft leather." },
			{ "3", "Leather case for iPhone", "apple", "black", "Accessories_Cases", "A black leather case. It fits the iPhone well." },
			{ "4", "Samsung TV", "samsung", "black", "Electronics_TV", "The TV has a 55 in. screen." },
			{ "5", "Adidas running shoes", "adidas", "blue", "Footwear_Running", "Blue running shoes. Ships in 2 days." } };

	private static final String[][] QUERIES = { { "tbd", "nike running shoes" }, { "tbdc", "red nike shoes" },
			{ "td", "running shoes" }, { "bl", "case for iphone" }, { "cl", "nike running shoes" },
			{ "cp", "nike running shoes" }, { "label", "samsung tv" }, { "ml", "adidas running shoes" } };

	public static void main(String[] args) throws Exception {
		String solrHome = args.length > 0 ? args[0]
				: new File(SolrHostExample.class.getResource("/solr-home/solr.xml").toURI()).getParent();
		CoreContainer container = new CoreContainer(solrHome);
		container.load();
		EmbeddedSolrServer server = new EmbeddedSolrServer(container, "ml");
		try {
			for (String[] product : PRODUCTS) {
				SolrInputDocument doc = new SolrInputDocument();
				doc.addField("id", product[0]);
				doc.addField("title", product[1]);
				doc.addField("brand", product[2]);
				doc.addField("color", product[3]);
				doc.addField("categories", product[4]);
				doc.addField("description", product[5]);
				server.add(doc);
			}
			server.commit();
			for (String[] query : QUERIES) {
				SolrQuery solrQuery = new SolrQuery("{!" + query[0] + "}" + query[1]);
				solrQuery.setFields("id", "title", "score");
				solrQuery.set("debugQuery", "true");
				System.out.println("{!" + query[0] + "}" + query[1]);
				QueryResponse response = server.query(solrQuery);
				System.out.println("  query: " + response.getDebugMap().get("parsedquery"));
				for (SolrDocument doc : response.getResults())
					System.out.println("  " + doc.get("id") + " " + doc.get("title") + " " + doc.get("score"));
			}
		} finally {
			server.close();
		}
	}
}
