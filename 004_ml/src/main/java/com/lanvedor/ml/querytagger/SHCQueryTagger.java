/*
 * Assigns part-of-speech labels to query tokens with an OpenNLP model that is loaded once in the
 * constructor. tag builds a new POSTaggerME for each call, so no tagger state is shared between
 * calls. It then passes the labels through the registered filters in list order, and each filter's
 * output becomes the next filter's input. getTopNSequences gives ranked label sequences, and
 * getTagsAboveThreshold replaces uncertain labels with "UNK".
 */
package com.lanvedor.ml.querytagger;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Sequence;

public class SHCQueryTagger {
	private POSModel posModel;
	private volatile List<QueryTaggerFilter> filters = new LinkedList<QueryTaggerFilter>();
	
	public SHCQueryTagger(String model) throws IOException {
		posModel = POSModelFactory.loadModel(model);
		if (posModel == null) {
			throw new RuntimeException("pos model load failed " + model);
		}
	}

	public SHCQueryTagger(String model,QueryTaggerFilter ... filter) throws IOException 
	{
		posModel = POSModelFactory.loadModel(model);
		if (posModel == null) 
		{
			throw new RuntimeException("pos model load failed " + model);
		}
		// The varargs filters are appended in argument order, which is the order filterTag applies
		// them in.
		filters.addAll(Arrays.asList(filter));
	}

	public String[] tag(String[] tokens) {
		// A null or empty token array throws instead of returning an empty result.
		if (tokens == null || tokens.length == 0){
			throw new RuntimeException("the tokens is null or tokens length is zero,please check for it!");	
		}
		
		POSTaggerME posTagger = new POSTaggerME(posModel);
		String[] tag = posTagger.tag(tokens);
		return filterTag(tag,tokens);
	}
	
	public Sequence[] getTopNSequences(String[] tokens,int n)
	{
		// n is passed as the beam size, which bounds how many sequences topKSequences returns; a
		// cache size of 0 turns caching off.
		POSTaggerME posTagger = new POSTaggerME(this.posModel,n, 0);
		return posTagger.topKSequences(tokens);
	}
	
	public Sequence[] getTopNSequences(POSTaggerME posTagger,String[] tokens,int n)
	{
		// The number of sequences comes from the beam size the supplied tagger was built with.
		return posTagger.topKSequences(tokens);
	}
	
	private String[] filterTag(String[] tag, String[] tokens) {
		if (filters != null) {
			Iterator<QueryTaggerFilter> iterator = filters.iterator();
			while (iterator.hasNext()) {
				tag = iterator.next().process(tag, tokens);
			}
		}
		return tag;
	}
	public String[] getTagsAboveThreshold(Sequence seq, double min_prob)
	{
		// Example: with outcomes [NN, JJ], probs [0.9, 0.3] and min_prob 0.5, the result is [NN,
		// UNK].
		double[] probs = seq.getProbs();
		int num_tokens = probs.length;
		String[] tokenLabels = seq.getOutcomes().toArray(new String[num_tokens]);
		String unknownTag = "UNK";
		for(int i=0;i< tokenLabels.length;i++)
		{
			if(probs[i] < min_prob){
				tokenLabels[i] = unknownTag;
			}
		}
		
		return tokenLabels;
	}
	
	public void addFilter(QueryTaggerFilter filter) {
		this.filters.add(filter);
	}
	
	public POSModel getModel()
	{
		return this.posModel;
	}
}
