package com.lanvedor.ml.queryparser.features;

import java.util.HashMap;
import java.util.Map;

/**
 * Normalises query tokens before features are taken from them. Each method returns a new array
 * of the same length as its input, so an index means the same token in both.
 */
public class TextPreprocessing {

	private static final Map<String, String> abbreviations = new HashMap<String, String>();
	static {
		String[][] pairs = { { "in", "inch" }, { "lb", "pound" }, { "lbs", "pound" }, { "cu", "cubic" },
				{ "ft", "feet" }, { "qt", "quart" }, { "oz", "ounce" }, { "pc", "piece" }, { "pt", "pint" },
				{ "pk", "pack" } };
		for (String[] pair : pairs) {
			abbreviations.put(pair[0], pair[1]);
			abbreviations.put(pair[0] + ".", pair[1]);
		}
	}

	/** "ft." or "ft" becomes "feet"; other tokens are kept. */
	public static String[] transformAbbreviations(String[] tokens) {
		String[] result = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			String full = abbreviations.get(tokens[i].toLowerCase());
			result[i] = full == null ? tokens[i] : full;
		}
		return result;
	}

	/** Plural nouns become singular: batteries - battery, boxes - box, shoes - shoe. */
	public static String[] transformPluralNouns(String[] tokens) {
		String[] result = new String[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			String lower = token.toLowerCase();
			if (lower.length() > 4 && lower.endsWith("ies"))
				token = token.substring(0, token.length() - 3) + "y";
			else if (lower.length() > 4 && lower.matches(".*(ss|x|ch|sh)es"))
				token = token.substring(0, token.length() - 2);
			else if (lower.length() > 3 && lower.endsWith("s") && !lower.matches(".*(ss|us|is)"))
				token = token.substring(0, token.length() - 1);
			result[i] = token;
		}
		return result;
	}
}
