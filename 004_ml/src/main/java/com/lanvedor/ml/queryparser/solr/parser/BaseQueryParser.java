package com.lanvedor.ml.queryparser.solr.parser;

import com.lanvedor.ml.queryparser.tokenize.SHCTokenizer;
import com.lanvedor.ml.querytagger.SHCQueryTagger;

import org.apache.solr.common.params.SolrParams;
import org.apache.solr.request.SolrQueryRequest;
import org.apache.solr.search.QParser;

/**
 * Shared state of the tagging query parsers: the query's tokens, their labels, the labelled
 * tokens as the title field indexes them (lower-case label + "_" + token) and the chunk markers,
 * "B" where a chunk begins and "I" where a token continues the chunk (the same label as the
 * token before).
 */
public abstract class BaseQueryParser extends QParser {

	protected SHCQueryTagger tagger;
	protected SHCTokenizer tokenizer;

	protected String[] tokens;
	protected String[] labels;
	protected String[] labelTokens;
	protected String[] groups;

	public BaseQueryParser(String qstr, SolrParams localParams, SolrParams params, SolrQueryRequest req) {
		super(qstr, localParams, params, req);
	}

	/**
	 * Tokenizes and tags the query string. A query without tokens leaves every array empty.
	 */
	protected void analysisQueryString() {
		tokens = tokenizer.tokenize(getString());
		labels = tokens.length == 0 ? new String[0] : tagger.tag(tokens);
		labelTokens = new String[tokens.length];
		groups = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			labelTokens[i] = labels[i].toLowerCase() + "_" + tokens[i];
			groups[i] = i > 0 && labels[i].equals(labels[i - 1]) ? "I" : "B";
		}
	}
}
