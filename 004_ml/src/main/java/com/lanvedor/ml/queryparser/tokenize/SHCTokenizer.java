package com.lanvedor.ml.queryparser.tokenize;

/**
 * Splits a query string into the tokens the tagger labels.
 */
public interface SHCTokenizer {

	String[] tokenize(String queryString);
}
