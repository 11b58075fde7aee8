package com.lanvedor.ml.queryparser.factory;

import com.lanvedor.ml.queryparser.features.SHCBigramContextGenerator;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.POSContextGenerator;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.TagDictionary;

/**
 * POS tagger factory whose features come from {@link SHCBigramContextGenerator}. Its name is
 * written into the model, so tagging uses the same features as training.
 */
public class SHCTaggerFactory extends POSTaggerFactory {

	public SHCTaggerFactory() {
	}

	public SHCTaggerFactory(Dictionary ngramDictionary, TagDictionary posDictionary) {
		super(ngramDictionary, posDictionary);
	}

	@Override
	public POSContextGenerator getPOSContextGenerator() {
		return getPOSContextGenerator(0);
	}

	@Override
	public POSContextGenerator getPOSContextGenerator(int cacheSize) {
		return new SHCBigramContextGenerator(cacheSize, getDictionary());
	}
}
