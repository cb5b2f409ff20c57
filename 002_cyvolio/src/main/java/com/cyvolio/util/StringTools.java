/*
 * Checks strings for emptiness and splits text into trimmed, non-blank pieces.
 */
package com.cyvolio.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringTools {
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * 按分隔符拆分，去掉每段首尾空白，丢弃空段
	 */
	public static List<String> splitAndTrim(String s, String separator) {
		List<String> list = new ArrayList<String>();
		// A null or empty input gives an empty list, not null.
		if (isEmpty(s)) {
			return list;
		}
		// Pattern.quote makes the separator literal, so "." or "|" are not treated as regex; for
		// example, " a, ,b " split on "," gives [a, b].
		for (String part : s.split(Pattern.quote(separator))) {
			part = part.trim();
			if (!part.isEmpty()) {
				list.add(part);
			}
		}
		return list;
	}
}
