package com.lanvedor.ml.queryparser.impl;

import com.lanvedor.ml.queryparser.model.SHCDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Tag counts per word, read once from the classpath resource shc_dictionary.txt (lines of
 * word_TAG pairs, as in the tagger training file). Without that resource every word is unknown.
 */
public class DefaultSHCDictionary implements SHCDictionary {

	private static final String RESOURCE = "/shc_dictionary.txt";
	private static volatile DefaultSHCDictionary instance;

	private final Map<String, Map<String, Integer>> tagCounts = new HashMap<String, Map<String, Integer>>();

	public static SHCDictionary getInstance() {
		if (instance == null) {
			synchronized (DefaultSHCDictionary.class) {
				if (instance == null)
					instance = new DefaultSHCDictionary(DefaultSHCDictionary.class.getResourceAsStream(RESOURCE));
			}
		}
		return instance;
	}

	DefaultSHCDictionary(InputStream in) {
		if (in == null)
			return;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				for (String pair : line.trim().split("\\s+")) {
					int split = pair.lastIndexOf('_');
					if (split > 0)
						tagCounts.computeIfAbsent(pair.substring(0, split).toLowerCase(), k -> new HashMap<String, Integer>())
								.merge(pair.substring(split + 1), 1, Integer::sum);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + RESOURCE, e);
		}
	}

	@Override
	public Map<String, Double> getPosteriors(String word) {
		Map<String, Double> posteriors = new HashMap<String, Double>();
		Map<String, Integer> counts = tagCounts.getOrDefault(word.toLowerCase(), new HashMap<String, Integer>());
		double total = counts.values().stream().mapToInt(Integer::intValue).sum();
		for (Map.Entry<String, Integer> count : counts.entrySet())
			posteriors.put(count.getKey(), count.getValue() / total);
		return posteriors;
	}

	@Override
	public Map<String, Boolean> getOOVFlags(String word) {
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		for (String tag : tagCounts.getOrDefault(word.toLowerCase(), new HashMap<String, Integer>()).keySet())
			flags.put(tag, Boolean.TRUE);
		return flags;
	}
}
