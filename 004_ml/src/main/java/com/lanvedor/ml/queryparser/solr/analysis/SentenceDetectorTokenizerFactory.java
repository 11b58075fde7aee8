/*
 * Reads "sentenceModel" and "sentenceDistance" (default 1) from the arguments and rejects any
 * others. It loads the detector through the resource loader in inform, then hands that detector
 * and the distance to each tokenizer it creates.
 */
package com.lanvedor.ml.queryparser.solr.analysis;

import com.lanvedor.ml.queryparser.tokenize.OpenNLPSentenceDetector;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.util.ResourceLoader;
import org.apache.lucene.analysis.util.ResourceLoaderAware;
import org.apache.lucene.analysis.util.TokenizerFactory;
import org.apache.lucene.util.AttributeFactory;

/**
 * Creates {@link SentenceDetectorTokenizer} instances backed by an OpenNLP
 * sentence model loaded from the configured resource.
 */
public class SentenceDetectorTokenizerFactory extends TokenizerFactory implements ResourceLoaderAware {

	private OpenNLPSentenceDetector detector;
	private String sentenceModel;
	private static final String SENTENCE_MODEL_KEY = "sentenceModel";

	private static final String SENTENCE_DISTANCE_KEY = "sentenceDistance";
	private int sentenceDistance;

	public SentenceDetectorTokenizerFactory(Map<String, String> args) {
		super(args);
		getLuceneMatchVersion();

		sentenceModel = get(args, SENTENCE_MODEL_KEY);
		sentenceDistance = getInt(args, SENTENCE_DISTANCE_KEY, 1);

		// get and getInt remove the keys they read, so any key left over is unknown.
		if (!args.isEmpty()) {
			throw new IllegalArgumentException("Unknown parameters: " + args);
		}

	}

	@Override
	public void inform(ResourceLoader loader) throws IOException {
		// detector stays null until this runs, so tokenizers created earlier would receive null.
		detector = OpenNLPSentenceDetector.create(loader.openResource(sentenceModel));
	}

	@Override
	public Tokenizer create(AttributeFactory factory) {
	    // A null reader is passed, so this factory supplies no text to the tokenizer.
	    return new SentenceDetectorTokenizer(luceneMatchVersion, factory, null, detector, sentenceDistance);
	  }
}
