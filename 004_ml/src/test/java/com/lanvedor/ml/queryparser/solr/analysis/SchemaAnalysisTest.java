package com.lanvedor.ml.queryparser.solr.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.solr.core.CoreContainer;
import org.apache.solr.core.SolrCore;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The analysis factories as the shipped schema names them. */
public class SchemaAnalysisTest {

	private static CoreContainer container;
	private static SolrCore core;

	@BeforeClass
	public static void loadCore() throws Exception {
		container = new CoreContainer(new File(SchemaAnalysisTest.class.getResource("/solr-home/solr.xml").toURI()).getParent());
		container.load();
		core = container.getCore("ml");
	}

	@AfterClass
	public static void shutdown() {
		core.close();
		container.shutdown();
	}

	/** Index analysis of the field: terms, with "+n" before a term whose increment n is not 1. */
	private static List<String> analyze(String field, String text) throws Exception {
		List<String> terms = new ArrayList<String>();
		try (TokenStream ts = core.getLatestSchema().getField(field).getType().getIndexAnalyzer().tokenStream(field, text)) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			PositionIncrementAttribute inc = ts.addAttribute(PositionIncrementAttribute.class);
			ts.reset();
			while (ts.incrementToken())
				terms.add((inc.getPositionIncrement() == 1 ? "" : "+" + inc.getPositionIncrement()) + term);
			ts.end();
		}
		return terms;
	}

	@Test
	public void punctuationKeepsWhitelistedTokensAndSplitsOthers() throws Exception {
		assertEquals(Arrays.asList("nike's", "1/2", "ft.", "drills", "set"), analyze("brand", "nike's 1/2 ft. drills-set"));
	}

	@Test
	public void tokenTaggingAddsLabelledTokens() throws Exception {
		assertEquals(Arrays.asList("nike", "running", "shoes", "brand_nike", "prd_running", "prd_shoes"),
				analyze("title", "Nike running shoes"));
	}

	@Test
	public void lemmatizationKeepsWordsWithoutLemma() throws Exception {
		assertEquals(Arrays.asList("nike", "run", "shoe", "brand_nike", "prd_run", "prd_shoe"),
				analyze("title_lemma", "nike running shoes"));
	}

	@Test
	public void synonymsGetTheirOwnTag() throws Exception {
		assertEquals(Arrays.asList("brand_nike", "+0nike", "+0nikey", "+0brand_nikey", "shoes", "prd_shoes"),
				analyze("title_syn", "nike shoes"));
		assertFalse(analyze("title_syn", "red nike shoes").contains("+0color_nikey"));
		// the brand tag stays at its own position after an untagged one
		assertEquals(Arrays.asList("running", "brand_nike", "+0nike", "+0nikey", "+0brand_nikey", "shoes", "prd_running", "prd_shoes"),
				analyze("title_syn", "running nike shoes"));
	}

	@Test
	public void sentencesAreKeptApart() throws Exception {
		assertEquals(Arrays.asList("great", "grip", "+10light", "shoes"), analyze("description", "Great grip. Light shoes."));
	}

	@Test
	public void categoryTokenizerSplitsOnUnderscore() throws Exception {
		assertEquals(Arrays.asList("footwear", "running"), analyze("category_parts", "Footwear_Running"));
	}
}
