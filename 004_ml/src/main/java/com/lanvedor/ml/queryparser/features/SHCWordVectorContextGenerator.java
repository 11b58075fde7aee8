package com.lanvedor.ml.queryparser.features;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.dictionary.Dictionary;

/**
 * Adds word-vector features to the bigram features: one "wv&lt;dimension&gt;=&lt;bucket&gt;"
 * feature per dimension of the current token's vector, or "wv=oov" for a token without one.
 * Vector file lines are "word v1 v2 ...".
 */
public class SHCWordVectorContextGenerator extends SHCBigramContextGenerator {

	private static volatile Map<String, float[]> wordVectors;

	private final Map<String, float[]> vectors;

	public SHCWordVectorContextGenerator(int cacheSize, Dictionary dict, Map<String, float[]> vectors) {
		super(cacheSize, dict);
		this.vectors = vectors == null ? new HashMap<String, float[]>() : vectors;
	}

	/**
	 * Sets the vectors that a factory without a model (that is, in training) hands to its
	 * generators.
	 */
	public static void SetWordEmbbedingVectorFile(String vectorFile) throws IOException {
		try (InputStream in = new FileInputStream(vectorFile)) {
			wordVectors = readVectors(in);
		}
	}

	public static Map<String, float[]> getWordEmbbedingVectors() {
		return wordVectors;
	}

	public static Map<String, float[]> readVectors(InputStream in) throws IOException {
		Map<String, float[]> result = new HashMap<String, float[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2)
				continue;
			float[] vector = new float[parts.length - 1];
			for (int i = 1; i < parts.length; i++)
				vector[i - 1] = Float.parseFloat(parts[i]);
			result.put(parts[0].toLowerCase(), vector);
		}
		return result;
	}

	/** Writes the vectors in the file format; the stream stays open. */
	public static void writeVectors(Map<String, float[]> vectors, OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		for (Map.Entry<String, float[]> entry : vectors.entrySet()) {
			writer.write(entry.getKey());
			for (float value : entry.getValue())
				writer.write(" " + value);
			writer.write("\n");
		}
		writer.flush();
	}

	@Override
	public String[] getContext(int index, Object[] tokens, String[] tags) {
		List<String> context = new java.util.ArrayList<String>(java.util.Arrays.asList(super.getContext(index, tokens, tags)));
		float[] vector = vectors.get(((String) tokens[index]).toLowerCase());
		if (vector == null) {
			context.add("wv=oov");
		} else {
			for (int d = 0; d < vector.length; d++)
				context.add("wv" + d + "=" + numeralToCategorical(vector[d] * 100.0));
		}
		return context.toArray(new String[context.size()]);
	}
}
