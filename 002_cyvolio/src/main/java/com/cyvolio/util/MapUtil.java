/*
 * Fills a given map from alternating key and value arguments and returns that same map.
 */
package com.cyvolio.util;

import java.util.Map;

public class MapUtil {
	/**
	 * 将键、值交替排列的参数放入map
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> buildMap(Map<K, V> map, Object... keyAndValue) {
		// A trailing key with no value is ignored; for example, three arguments put one entry.
		for (int i = 0; i + 1 < keyAndValue.length; i += 2) {
			map.put((K) keyAndValue[i], (V) keyAndValue[i + 1]);
		}
		return map;
	}
}
