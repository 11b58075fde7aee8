/*
 * Builds LemmatizationFilter instances that all share one dictionary. The dictionary is loaded in
 * inform from the resource named by the "lemmaDictionary" argument.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenFilterFactory;

public class LemmatizationFilterFactory extends TokenFilterFactory implements ResourceLoaderAware {
    private String lemmaDic;
    private static final String LEMMA_DIC_KEY = "lemmaDictionary";

    private LemmatizationDictionary lemmaDictionary;

	public LemmatizationFilterFactory(Map<String, String> args) {
		super(args);
		lemmaDic = get(args, LEMMA_DIC_KEY);

		// get removes each key it reads, so anything still in args is a parameter this factory
		// does not know.
		if (!args.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + args);
		}
	}

	@Override
	public TokenStream create(TokenStream input) {
		// lemmaDictionary is assigned only in inform, so any filter created before inform runs
		// receives null.
		return new LemmatizationFilter(input, lemmaDictionary);
	}
	
	@Override
	public void inform(ResourceLoader loader) throws IOException {
	    lemmaDictionary = LemmatizationDictionary.create(loader.openResource(lemmaDic));
	}
}
