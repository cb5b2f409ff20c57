/*
 * Tells whether a byte array is non-null and has at least one element.
 */
package com.cyvolio.util;

public class EmptyChecker {
	public static boolean isNotEmpty(byte[] bytes) {
		return bytes != null && bytes.length > 0;
	}
}
