package com.lanvedor.ml.queryparser.model;

import java.util.Map;

/**
 * Tag knowledge about single words, used as out-of-context features.
 */
public interface SHCDictionary {

	/** Tag to probability of that tag for the word; empty for an unknown word. */
	Map<String, Double> getPosteriors(String word);

	/** Tag to whether the word was ever seen with that tag; empty for an unknown word. */
	Map<String, Boolean> getOOVFlags(String word);
}
