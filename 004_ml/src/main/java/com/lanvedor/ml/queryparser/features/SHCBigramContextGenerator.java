package com.lanvedor.ml.queryparser.features;

import com.lanvedor.ml.queryparser.impl.DefaultSHCDictionary;
import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.postag.DefaultPOSContextGenerator;

/**
 * Builds POS tagging features for one token: its own suffix, prefix, hyphen and capital features
 * plus left and right bigrams, merged with the default features that these do not replace.
 */
public class SHCBigramContextGenerator extends DefaultPOSContextGenerator {

	private static final Pattern hasCap = Pattern.compile("[A-Z]");
	private static final Pattern hasNum = Pattern.compile("[0-9]");
	protected Dictionary dict =  null;
	protected SHCDictionary shcDict = null;
	/**
	 * Creates a context generator which adds bi-gram features to the
	 * contextual ones, using the default SHC dictionary.
	 * @param dict 
	 *
	 */
	public SHCBigramContextGenerator(Dictionary dict) {
		this(0,dict);
	}

	/**
	 * Creates a context generator with the given cache size, using the
	 * default SHC dictionary.
	 * @param cacheSize
	 * @param dict 
	 */
	public SHCBigramContextGenerator(int cacheSize,Dictionary dict) {
		super(cacheSize,dict);
		this.dict = dict;
		shcDict = DefaultSHCDictionary.getInstance();
	}
	
	public SHCBigramContextGenerator(Dictionary dict, SHCDictionary shcDict){
		this(0,dict,shcDict);
	}
	
	public SHCBigramContextGenerator(int cacheSize,Dictionary dict, SHCDictionary shcDict) {
		super(cacheSize,dict);
		this.dict = dict;
		this.shcDict = shcDict;
	}
	/* (non-Javadoc)
	 * @see opennlp.tools.postag.DefaultPOSContextGenerator#getContext(int, java.lang.String[], java.lang.String[], java.lang.Object[])
	 */
	@Override
	public String[] getContext(int index, String[] sequence,
			String[] priorDecisions, Object[] additionalContext) {
		return getContext(index, sequence, priorDecisions);
	}

	/**
	 * Return the context for POS tagging a specific token in a sequence.
	 *
	 * @param index
	 *          the index of the token in the specified tokens array for which the
	 *          context should be constructed.
	 * @param tokens
	 *          the tokens of the sequence or sentence.
	 * @param tags
	 * 
	 * @return an array of predictive contexts on which a model basis its
	 *         decisions.
	 */
	@Override
	public String[] getContext(int index, Object[] tokens, String[] tags) {
		String[] sentence = (String[]) tokens;
		String[] sent = TextPreprocessing.transformAbbreviations(sentence);
		sent = TextPreprocessing.transformPluralNouns(sent);
		// The default context is built from the untransformed tokens, while every feature added
		// here uses the transformed ones.
		String[] defaultContext = super.getContext(index, sentence, tags);
		List<String> newContext = new ArrayList<String>();
		// Assumes both transformations return an array of the same length as the input, since the
		// same index is used in both arrays.
		String transformedLex = sent[index]; 
		String[] suffs = getSuffixes(transformedLex);
		for (int i = 0; i < suffs.length; i++) {
			newContext.add("suf=" + suffs[i]);
		}

		String[] prefs = getPrefixes(transformedLex);
		for (int i = 0; i < prefs.length; i++) {
			newContext.add("pre=" + prefs[i]);
		}
		// Adds "h" when the transformed token contains a hyphen, and "c" below when it contains an
		// uppercase ASCII letter.
		if (transformedLex.indexOf('-') != -1)
			newContext.add("h");

		Matcher mat = hasCap.matcher(transformedLex);
		if (mat.find())
			newContext.add("c");

		String current = sent[index];
		String next = "";
		// Only tokens that have a right neighbour get a right_bigram feature; the "*SE*" marker is
		// kept in next but never emitted.
		if (sentence.length > index + 1) {
			next = sent[index + 1];
			// The neighbour is taken from the transformed array, so a bigram such as "a_b"
			// reflects the preprocessed forms.
			newContext.add("right_bigram=" + current + "_" + next);
		} else
			next = "*SE*";

		String prev = "";
		// The first token gets no left_bigram feature; "*SB*" is likewise not added to the
		// context.
		if (index - 1 >= 0) {
			prev = sent[index - 1];
			newContext.add("left_bigram=" + prev + "_" + current);
		} else
			prev = "*SB*";

		// keep the default features except the ones replaced above
		for (int idx = 0; idx < defaultContext.length; idx++) {
			// Drops the default pre=, suf=, h and c features so each one appears only once, with
			// the version computed above from the transformed token.
			if (defaultContext[idx].startsWith("pre=")
					|| defaultContext[idx].startsWith("suf=")
					|| defaultContext[idx].equalsIgnoreCase("h")
					|| defaultContext[idx].equalsIgnoreCase("c")){
				continue;
			}else{
				newContext.add(defaultContext[idx]);
			}
		}
		return newContext.toArray(new String[newContext.size()]);
	}
	
	/**
	 * Emits one feature per tag in the dictionary posteriors, for example prefix "p_" with tag NN
	 * at 0.37 gives "p_NN=3".
	 */
	protected List<String> getOutOfContextPosteriors(String lex, String contextPrefix){
		List<String> oocp_context = new ArrayList<String>();
		Map<String,Double> tagPosteriors = shcDict.getPosteriors(lex);
		for(Map.Entry<String,Double> tagpos : tagPosteriors.entrySet()){
			StringBuilder strbld = new StringBuilder();
			strbld.append(contextPrefix).append(tagpos.getKey()).append("=");
			strbld.append(numeralToCategorical(tagpos.getValue() * 100));
			oocp_context.add(strbld.toString());
		}
		return oocp_context;
	}
	
	/**
	 * Returns the first len characters of the label, or the whole label when it is shorter than
	 * len.
	 */
	protected String getPOSPrefix(String posLabel,int len){
		return (posLabel.length()  >= len)?(posLabel.substring(0, len)):posLabel;
	}
	
	/**
	 * Emits contextPrefix plus tag only for tags whose flag is true; false flags produce nothing.
	 */
	protected List<String> getTagBinaryMembership(String lex, String contextPrefix){
		List<String> tagMembership_context = new ArrayList<String>();
		Map<String,Boolean> tagMemberships = shcDict.getOOVFlags(lex);
		for(Map.Entry<String,Boolean> tagmem : tagMemberships.entrySet()){
			if(tagmem.getValue()){
				StringBuilder strbld = new StringBuilder();
				strbld.append(contextPrefix).append(tagmem.getKey());
				tagMembership_context.add(strbld.toString());
			}
		}
		return tagMembership_context;
	}
	
	/**
	 * Truncates toward zero and then integer-divides by 10, so 37.9 gives "3", 100.0 gives "10"
	 * and -5.0 gives "0".
	 */
	protected String numeralToCategorical(Double val){
		StringBuilder strbld = new StringBuilder();
		strbld.append(val.intValue()/10);
		return strbld.toString();
	}
}
