package com.lanvedor.ml.queryparser.common;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
