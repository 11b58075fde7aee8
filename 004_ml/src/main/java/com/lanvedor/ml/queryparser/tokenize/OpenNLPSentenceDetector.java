package com.lanvedor.ml.queryparser.tokenize;

import java.io.IOException;
import java.io.InputStream;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.util.Span;

/**
 * Finds sentences with an OpenNLP sentence model. The model is shared; each call gets its own
 * detector, since a detector is not thread safe.
 */
public class OpenNLPSentenceDetector {

	private final SentenceModel model;

	private OpenNLPSentenceDetector(SentenceModel model) {
		this.model = model;
	}

	public static OpenNLPSentenceDetector create(InputStream in) throws IOException {
		try {
			return new OpenNLPSentenceDetector(new SentenceModel(in));
		} finally {
			in.close();
		}
	}

	public Span[] sentPosDetect(String text) {
		return new SentenceDetectorME(model).sentPosDetect(text);
	}
}
