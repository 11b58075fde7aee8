package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

/**
 * Creates {@link TokenTaggingFilter} instances. Args: taggerModel (path of the POS model file)
 * and optional delimiters (comma separated words after which products are secondary).
 */
public class TokenTaggingFilterFactory extends TokenFilterFactory {
	private static final String TAGGER_MODEL_KEY = "taggerModel";
	private static final String DELIMITERS_KEY = "delimiters";

	private String taggerModel;
	private String[] delimiters;

	public TokenTaggingFilterFactory(Map<String, String> args) {
		super(args);
		taggerModel = get(args, TAGGER_MODEL_KEY);
		String delimiterList = get(args, DELIMITERS_KEY);
		delimiters = delimiterList == null ? null : delimiterList.split("\\s*,\\s*");

		if (!args.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + args);
		}
	}

	@Override
	public TokenStream create(TokenStream input) {
		return new TokenTaggingFilter(input, taggerModel, delimiters);
	}
}
