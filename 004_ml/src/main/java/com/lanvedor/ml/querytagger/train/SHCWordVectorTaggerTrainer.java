/*
 * Command-line trainer that builds a tagger model with a fixed word-vector factory class. It first
 * registers the word-vector file with SHCWordVectorContextGenerator, and then builds the factory,
 * trains and writes the model as SHCTaggerTrainer does, using SHCTaggerTrainer.defaultParams.
 */
package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.features.SHCWordVectorContextGenerator;

import java.io.File;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.util.TrainingParameters;

public class SHCWordVectorTaggerTrainer {

	public static void main(String[] args) throws Exception {
		String factoryClass = "com.lanvedor.ml.queryparser.factory.SHCBigramWordVectorFactory";
		String modelFilePath = null;
		String dataFile = null;
		String wordVectorFile = null;
		String ngramStr = "3";
		int ngram = 3;
		// Arguments are the model output path, the training data path, the word-vector file, and
		// an optional n-gram number; with fewer than three, the check below throws
		// IllegalArgumentException.
		if (args != null && (args.length >= 3)) {
			modelFilePath = args[0];
			dataFile = args[1];
			wordVectorFile = args[2];
		}

		if (args != null && (args.length >= 4)) {
			ngramStr = args[3];
			ngram = Integer.parseInt(ngramStr);
		}

		System.out.println("Output model file name:" + modelFilePath + ", training data file name:" + dataFile
				+ ", word-vector data file name:" + wordVectorFile + ", ngram:" + ngramStr);
		if (modelFilePath == null || dataFile == null || wordVectorFile == null || ngramStr == null) {
			throw new IllegalArgumentException();
		}

		try {
			// The static word-vector file is set first, so it is in place before the named factory
			// is created and used in training.
			SHCWordVectorContextGenerator.SetWordEmbbedingVectorFile(wordVectorFile);

			File modelFile = new File(modelFilePath);
			File dataSet = new File(dataFile);
			SHCTaggerTrainer trainer = new SHCTaggerTrainer(dataSet);
			POSTaggerFactory taggerFactory = trainer.createPOSFactory(factoryClass, ngram);
			// If createPOSFactory failed, taggerFactory is null and this line throws
			// NullPointerException, which the catch block prints and rethrows.
			System.out.println(taggerFactory.getClass());
			TrainingParameters parameters = SHCTaggerTrainer.defaultParams();
			System.out.println("Parameters : " + parameters.getSettings());

			POSModel model = trainer.train(parameters, taggerFactory);
			trainer.modelOut(modelFile, model);
			System.out.println("Exit trainning");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
