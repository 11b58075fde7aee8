/*
 * Splits character input into tokens at each occurrence of one configurable delimiter code point,
 * which defaults to an underscore. It does this by reporting every other character as a token
 * character to Lucene's CharTokenizer.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.AttributeFactory;
import org.apache.lucene.util.Version;

public class CategoryTokenizer extends CharTokenizer {
	
	private int delimiter = '_';
	
	public CategoryTokenizer(Version matchVersion, Reader input, int delimiter) {
		try {
			super.setReader(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.delimiter = delimiter;
	}

	public CategoryTokenizer(Version matchVersion, AttributeFactory factory,
			Reader input, int delimiter) {
		super(factory);
		try {
			super.setReader(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.delimiter = delimiter;
	}

	/**
	 * Collects only characters which differ from the delimiter.
	 */
	@Override
	protected boolean isTokenChar(int c) {
		// CharTokenizer emits only non-empty runs of token characters, so repeated delimiters give
		// no empty tokens; for example, "a__b" yields "a" and "b".
		return delimiter != c;
	}
}
