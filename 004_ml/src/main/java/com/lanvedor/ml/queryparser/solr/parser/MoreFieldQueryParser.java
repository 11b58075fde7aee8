package com.lanvedor.ml.queryparser.solr.parser;

import static org.apache.lucene.search.BooleanClause.Occur.MUST;
import static org.apache.lucene.search.BooleanClause.Occur.SHOULD;

import com.lanvedor.ml.queryparser.search.SumPayloadFunction;

import java.util.Map;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.payloads.PayloadTermQuery;
import org.apache.solr.common.params.DisMaxParams;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.util.SolrPluginUtils;

/**
 * Builds the per-field parts of a query over the fields title (labelled and plain tokens),
 * description, brand and color. Tags are boosted by boostLabels, fields by boostFields (title,
 * description, brand; color is applied by the caller); chunks of two or more tokens also give a
 * phrase with the slop. The request's mm applies to the plain title and description terms.
 */
public abstract class MoreFieldQueryParser extends BaseQueryParser {

	protected static final String TITLE = "title";
	protected static final String DESCRIPTION = "description";
	protected static final String BRAND = "brand";
	protected static final String COLOR = "color";
	protected static final String PRODUCT_LABEL = "PRD";
	protected static final String BRAND_LABEL = "BRAND";
	protected static final String COLOR_LABEL = "COLOR";

	protected final Map<String, Float> boostLabels;
	protected final Map<String, Float> boostFields;
	protected final int slope;

	public MoreFieldQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req,
			Map<String, Float> boostLabels, Map<String, Float> boostFields, int slope) {
		super(qstr, localParams, params, req);
		this.boostLabels = boostLabels;
		this.boostFields = boostFields;
		this.slope = slope;
	}

	protected abstract Query buildMainQuery() throws Exception;

	/** Labelled tokens on title, product tokens required, plus a phrase per chunk. */
	protected BooleanQuery createLabeledTitleQuery(String[] labelTokens, String[] labels, String[] groups) {
		BooleanQuery query = new BooleanQuery();
		for (int i = 0; i < labelTokens.length; i++) {
			PayloadTermQuery termQuery = new PayloadTermQuery(new Term(TITLE, labelTokens[i]), new SumPayloadFunction());
			termQuery.setBoost(boost(boostLabels, labels[i]));
			query.add(termQuery, PRODUCT_LABEL.equals(labels[i]) ? MUST : SHOULD);
		}
		addChunkPhrases(query, TITLE, labelTokens, labels, groups);
		query.setBoost(boost(boostFields, TITLE));
		return query;
	}

	protected BooleanQuery createUnlabeledTitleQuery(String[] tokens, String[] groups) {
		return createPlainQuery(TITLE, tokens, groups);
	}

	protected BooleanQuery createDescriptionQuery(String[] tokens, String[] groups) {
		return createPlainQuery(DESCRIPTION, tokens, groups);
	}

	/** Tokens labelled BRAND on brand, or null when there are none. */
	protected BooleanQuery createBrandQuery(String[] tokens, String[] labels) {
		BooleanQuery query = createLabelFieldQuery(BRAND, BRAND_LABEL, tokens, labels);
		if (query != null)
			query.setBoost(boost(boostFields, BRAND));
		return query;
	}

	/** Tokens labelled COLOR on color, or null when there are none. */
	protected BooleanQuery createColorQuery(String[] tokens, String[] labels) {
		return createLabelFieldQuery(COLOR, COLOR_LABEL, tokens, labels);
	}

	private BooleanQuery createPlainQuery(String field, String[] tokens, String[] groups) {
		BooleanQuery terms = new BooleanQuery();
		for (String token : tokens)
			terms.add(new TermQuery(new Term(field, token)), SHOULD);
		if (params.get(DisMaxParams.MM) != null)
			terms = SolrPluginUtils.setMinShouldMatch(terms, params.get(DisMaxParams.MM));
		BooleanQuery query = new BooleanQuery();
		query.add(terms, MUST);
		addChunkPhrases(query, field, tokens, null, groups);
		query.setBoost(boost(boostFields, field));
		return query;
	}

	private BooleanQuery createLabelFieldQuery(String field, String label, String[] tokens, String[] labels) {
		BooleanQuery query = null;
		for (int i = 0; i < tokens.length; i++) {
			if (label.equals(labels[i])) {
				if (query == null)
					query = new BooleanQuery();
				query.add(new TermQuery(new Term(field, tokens[i])), SHOULD);
			}
		}
		return query;
	}

	/** A SHOULD phrase for each chunk of two or more tokens, boosted by its label when given. */
	private void addChunkPhrases(BooleanQuery query, String field, String[] terms, String[] labels, String[] groups) {
		PhraseQuery phrase = null;
		for (int i = 0; i <= groups.length; i++) {
			if (i == groups.length || groups[i].equals("B")) {
				if (phrase != null && phrase.getTerms().length > 1)
					query.add(phrase, SHOULD);
				if (i == groups.length)
					break;
				phrase = new PhraseQuery();
				phrase.setSlop(slope);
				if (labels != null)
					phrase.setBoost(boost(boostLabels, labels[i]));
			}
			phrase.add(new Term(field, terms[i]));
		}
	}

	private static float boost(Map<String, Float> boosts, String key) {
		Float boost = boosts.get(key);
		return boost == null ? 1f : boost;
	}
}
