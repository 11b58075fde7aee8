package com.lanvedor.ml.queryparser.solr.analysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Word to lemma table read from lines of "word lemma"; blank lines and lines starting with #
 * are skipped.
 */
public class LemmatizationDictionary {

	private final Map<String, String> lemmas;

	private LemmatizationDictionary(Map<String, String> lemmas) {
		this.lemmas = lemmas;
	}

	public static LemmatizationDictionary create(InputStream in) throws IOException {
		Map<String, String> lemmas = new HashMap<String, String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] pair = line.split("\\s+");
				if (pair.length != 2)
					throw new IOException("Expected \"word lemma\": " + line);
				lemmas.put(pair[0], pair[1]);
			}
		}
		return new LemmatizationDictionary(lemmas);
	}

	/** The lemma of the word, or null when the dictionary has none. */
	public String stem(String word) {
		return lemmas.get(word);
	}
}
