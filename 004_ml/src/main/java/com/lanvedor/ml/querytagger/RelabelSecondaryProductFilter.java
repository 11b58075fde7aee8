package com.lanvedor.ml.querytagger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * In a query such as "case for iphone" the product after the delimiter word ("for") is only a
 * secondary product: its PRD tags become SPRD, so the primary product alone stays PRD.
 */
public class RelabelSecondaryProductFilter implements QueryTaggerFilter {

	public static final String PRODUCT_LABEL = "PRD";
	public static final String SECONDARY_PRODUCT_LABEL = "SPRD";
	private static final String DELIMITERS = "delimiters";

	private final List<String> delimiters;

	public RelabelSecondaryProductFilter(String[] delimiters) {
		this.delimiters = Arrays.asList(delimiters);
	}

	/**
	 * Filter config as given under taggerfilters: delimiters is a comma separated word list.
	 */
	public RelabelSecondaryProductFilter(Map<String, String> args) {
		this(args.get(DELIMITERS).split("\\s*,\\s*"));
	}

	@Override
	public String[] process(String[] tags, String[] tokens) {
		String[] result = tags.clone();
		boolean productSeen = false;
		boolean afterDelimiter = false;
		for (int i = 0; i < tokens.length; i++) {
			if (productSeen && delimiters.contains(tokens[i].toLowerCase())) {
				afterDelimiter = true;
			} else if (PRODUCT_LABEL.equals(result[i])) {
				if (afterDelimiter)
					result[i] = SECONDARY_PRODUCT_LABEL;
				productSeen = true;
			}
		}
		return result;
	}
}
