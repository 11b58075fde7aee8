/*
 * Trains an OpenNLP part-of-speech model from a word_tag training file and writes it to disk. The
 * training file is read twice: createPOSFactory reads it once to build an n-gram dictionary and a
 * factory of the named class, and train reads it again to fit the model. modelOut then serializes
 * the model. main runs these steps in that order, using this class's own defaultParams.
 */
package com.lanvedor.ml.querytagger.train;

import com.lanvedor.ml.queryparser.common.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSSample;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.postag.WordTagSampleStream;
import opennlp.tools.util.ObjectStream;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.TrainingParameters;

public class SHCTaggerTrainer 
{
	private static final String SHC_TAGGER_FACTORY	= "com.lanvedor.ml.queryparser.factory.SHCTaggerFactory";
	private static final String POS_TAGGER_FACTORY = "opennlp.tools.postag.POSTaggerFactory";
	
	private File dataSetFile;

	public SHCTaggerTrainer(String dataSetFileName)
	{
		this.dataSetFile = new File(dataSetFileName);
	}
	
	public SHCTaggerTrainer(File dataSetFile)
	{
		this.dataSetFile = dataSetFile;
	}
	
	public POSModel train(POSTaggerFactory taggerFactory) throws Exception
	{
		// These overloads use OpenNLP's TrainingParameters.defaultParams(), not this class's
		// defaultParams (MAXENT, 20 iterations, cutoff 1).
		return train(TrainingParameters.defaultParams(),taggerFactory);
	}
	
	public POSModel train() throws Exception
	{
		return train(TrainingParameters.defaultParams(),new POSTaggerFactory());
	}
	
	public POSModel train(TrainingParameters parameters) throws Exception
	{
		return train(parameters,new POSTaggerFactory());
	}
	
	/**
	 * On IOException this prints the data file and rethrows the error.
	 */
	public POSModel train(TrainingParameters parameters,POSTaggerFactory taggerFactory) throws IOException {
		POSModel model = null;
		ObjectStream<POSSample> sampleStream = null;
		try {
			FileInputStream dataIn = new FileInputStream(this.dataSetFile);
			// Each UTF-8 line becomes one sample. The model language is fixed to "en".
			ObjectStream<String> lineStream = new PlainTextByLineStream(dataIn, "UTF-8");
			sampleStream = new WordTagSampleStream(lineStream);
			model = POSTaggerME.train("en", sampleStream,parameters,taggerFactory);
		} catch (IOException e) {
			System.out.println("On the model training has error, data set file "+this.dataSetFile.getAbsolutePath());
			throw e;
		} finally {
			if (sampleStream != null) {
				try {
					// Errors on close are ignored, so they never replace the trained model or the
					// rethrown training error.
					sampleStream.close();
				} catch (IOException e) {
				}
			}
		}

		return model;
	}

	/**
	 * An error in writing prints the model file and is rethrown; the stream is closed (and so
	 * flushed) whenever it was opened.
	 */
	public void modelOut(File modelFile, POSModel model) throws IOException {
		OutputStream modelOut = null;
		try {

			// An existing file at modelFile is overwritten.
			modelOut = new BufferedOutputStream(new FileOutputStream(modelFile));
			model.serialize(modelOut);
		} catch (Exception e) {
			System.out.println("Output the taining model into file has error, model file "+modelFile.getAbsolutePath());
			// Rethrowing the caught Exception compiles under "throws IOException" because
			// IOException is the only checked exception the try block can throw.
			throw e;
		} finally {
			if (modelOut != null)
				modelOut.close();
		}
	}

	/**
	 * Any failure is printed and null is returned, so callers must check the result. The factory
	 * class is instantiated by name, with the built dictionary and a null tag dictionary, and the
	 * dictionary is then set on it again.
	 */
	public POSTaggerFactory createPOSFactory(String factory, int ngram) {
		POSTaggerFactory taggerFactory = null;
		ObjectStream<POSSample> sampleStream = null;
		Dictionary dictionary;
		try {
			FileInputStream dataIn = new FileInputStream(this.dataSetFile);
			ObjectStream<String> lineStream = new PlainTextByLineStream(dataIn, "UTF-8");
			sampleStream = new WordTagSampleStream(lineStream);
			dictionary = POSTaggerME.buildNGramDictionary(sampleStream, ngram);
			taggerFactory = POSTaggerFactory.create(factory, dictionary, null);
			taggerFactory.setDictionary(dictionary);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sampleStream != null) {
				try {
					sampleStream.close();
				} catch (IOException e) {
				}
			}
		}

		return taggerFactory;
	}
	
	/**
	 * Blank arguments fall back to MAXENT, 100 iterations and cutoff 5, and non-numeric numbers
	 * throw NumberFormatException. Example: iterations "007" is stored as "007", while cutoff
	 * "007" is re-rendered as "7".
	 */
	public static TrainingParameters buildParameters(String algorithm, String iterations, String cutoff)
	{
		TrainingParameters mlParams = new TrainingParameters();
		
		if(StringUtils.isBlank(algorithm)){
			mlParams.put(TrainingParameters.ALGORITHM_PARAM, "MAXENT");
		}else{
			mlParams.put(TrainingParameters.ALGORITHM_PARAM, algorithm);
		}
		
		if(StringUtils.isBlank(iterations)){
			mlParams.put(TrainingParameters.ITERATIONS_PARAM, Integer.toString(100));
		}else{
			// parsed only to reject non-numeric values
			Integer.parseInt(iterations);
			mlParams.put(TrainingParameters.ITERATIONS_PARAM, iterations);
		}
		
		if(StringUtils.isBlank(cutoff)){
			mlParams.put(TrainingParameters.CUTOFF_PARAM, Integer.toString(5));
		}else{
			mlParams.put(TrainingParameters.CUTOFF_PARAM,Integer.toString(Integer.parseInt(cutoff)));
		}
		
		return mlParams;
	}
	
	 /**
	  * Used by both command-line trainers; it differs from OpenNLP's own defaults.
	  */
	 public static final TrainingParameters defaultParams() 
	 {
		 TrainingParameters mlParams = new TrainingParameters();
		 mlParams.put(TrainingParameters.ALGORITHM_PARAM,"MAXENT");
		 mlParams.put(TrainingParameters.ITERATIONS_PARAM,Integer.toString(20));
		 mlParams.put(TrainingParameters.CUTOFF_PARAM,Integer.toString(1));
		 return mlParams;
	 }
	
	public static void main(String[] args) throws Exception
	{
		String factoryClass = null;
		String modelFilePath = null;
		String dataFile = null;
		String ngramStr = "3";
		int ngram = 3;
		// Arguments are the factory class, the model output path, the training data path, and an
		// optional n-gram number; with fewer than three, the paths stay null and the check below
		// throws.
		if (args != null && (args.length >= 3)) {
			factoryClass = args[0];
			modelFilePath = args[1];
			dataFile = args[2];
		}
		
		if (args != null && (args.length >= 4)) {
			ngramStr = args[3];
			// A non-integer fourth argument throws NumberFormatException before anything is
			// printed.
			ngram = Integer.parseInt(ngramStr);
		}

		System.out.println("classPath:" + factoryClass + ", modelFilePath:" + modelFilePath + ",dataFile:" + dataFile
				+ ", ngramStr:" + ngramStr);
		if (factoryClass == null || modelFilePath == null || dataFile == null || ngramStr == null) {
			throw new IllegalArgumentException();
		}
		long start = System.currentTimeMillis();
		try {
			File modelFile = new File(modelFilePath);
			File dataSet = new File(dataFile);
			SHCTaggerTrainer trainer = new SHCTaggerTrainer(dataSet);
			POSTaggerFactory taggerFactory = trainer.createPOSFactory(factoryClass,ngram);
			// A failed factory build returns null, and this line then throws NullPointerException,
			// which the catch block below prints and rethrows.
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
		// The elapsed time is printed only on success, because a failure is rethrown before this
		// line.
		System.out.println("cost " + (System.currentTimeMillis() - start));
	}
	
}
