package com.lanvedor.ml.queryparser.solr.analysis;

import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.TokenFilterFactory;

/**
 * Creates {@link TaggingSynonymsTokenFilter} instances. Arg: tags, the tag names whose
 * synonyms get labelled, as a regex alternation such as "brand|color".
 */
public class TaggingSynonymsTokenFilterFactory extends TokenFilterFactory {
	private static final String TAGS_KEY = "tags";

	private String tags;

	public TaggingSynonymsTokenFilterFactory(Map<String, String> args) {
		super(args);
		tags = get(args, TAGS_KEY);

		if (!args.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + args);
		}
	}

	@Override
	public TokenStream create(TokenStream input) {
		return new TaggingSynonymsTokenFilter(input, tags);
	}
}
