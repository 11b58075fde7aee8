package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.StringReader;
import java.util.Map;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.util.TokenizerFactory;
import org.apache.lucene.util.AttributeFactory;

/**
 * Creates {@link CategoryTokenizer} instances. Arg: delimiter, one character, "_" by default.
 */
public class CategoryTokenizerFactory extends TokenizerFactory {
	private static final String DELIMITER_KEY = "delimiter";

	private int delimiter;

	public CategoryTokenizerFactory(Map<String, String> args) {
		super(args);
		delimiter = get(args, DELIMITER_KEY, "_").codePointAt(0);

		if (!args.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + args);
		}
	}

	@Override
	public Tokenizer create(AttributeFactory factory) {
		// The tokenizer needs a reader when it is built; the analyzer sets the real one later.
		return new CategoryTokenizer(luceneMatchVersion, factory, new StringReader(""), delimiter);
	}
}
