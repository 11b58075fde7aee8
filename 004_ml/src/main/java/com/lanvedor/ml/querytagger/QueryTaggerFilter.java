package com.lanvedor.ml.querytagger;

/**
 * Post-processes the tags the model gave a token sequence; returns the tags to use.
 */
public interface QueryTaggerFilter {

	String[] process(String[] tags, String[] tokens);
}
