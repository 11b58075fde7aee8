package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.miscellaneous.WordDelimiterFilterFactory;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenFilterFactory;

/**
 * Creates {@link PunctuationTokenFilter} instances.<p>
 * 
 * Tokens matching one of the whitelisted patterns (plain words and digits,
 * fractions, sizes, product abbreviations such as "ft." and possessives) are
 * passed through unchanged; all other tokens are split by a
 * WordDelimiterFilter configured from the remaining arguments.
 */
public class PunctuationTokenFilterFactory extends TokenFilterFactory implements ResourceLoaderAware {

	private WordDelimiterFilterFactory wordDelimiterFactory;
	private static final Pattern abbreviationsPattern = Pattern
			.compile("^(in|lb|cu|ft|In|IN|qt|oz|pc|pt|pk|Dr)\\.$");
	/**
	 * Matches a number with an optional decimal part and an optional trailing quote or apostrophe,
	 * such as 12, 2.5 or 6'.
	 */
	private static final Pattern sizePattern = Pattern.compile("^^\\d+\\.?\\d*(\"|')?$");
	private static final Pattern possessivePattern = Pattern.compile("^[a-z]+('|’)s$");
	/**
	 * Matches fractions such as 1/2.
	 */
	private static final Pattern fractionPattern = Pattern.compile("^\\d+/\\d+$");
	private static final Pattern wordAndDigit = Pattern.compile("^[\\w]+$");
	private final List<Pattern> patterns;

	public PunctuationTokenFilterFactory(Map<String, String> args) {
		super(args);

		// The value is read only so the key leaves args; the remaining entries configure the word
		// delimiter factory.
		getInt(args, "luceneMatchVersion", 1);

		// The word delimiter factory receives the args that remain and applies its own validation.
		wordDelimiterFactory = new WordDelimiterFilterFactory(args);

		patterns = new ArrayList<Pattern>();
		patterns.add(wordAndDigit);
		patterns.add(fractionPattern);
		patterns.add(sizePattern);
		patterns.add(abbreviationsPattern);
		patterns.add(possessivePattern);
	}

	@Override
	public TokenStream create(TokenStream input) {
		return new PunctuationTokenFilter(input, wordDelimiterFactory, patterns);
	}

	@Override
	public void inform(ResourceLoader loader) throws IOException {
		// The word delimiter factory needs the loader before create is called.
		wordDelimiterFactory.inform(loader);
	}
}
