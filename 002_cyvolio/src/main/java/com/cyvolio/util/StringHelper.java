/*
 * Formats bytes as uppercase two-digit hex, with a space after each byte.
 */
package com.cyvolio.util;

public class StringHelper {
	/**
	 * @return 字节的十六进制串, 以空格分隔; null时返回"null"
	 */
	public static String printHexString(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		// Three characters per byte matches the output length exactly.
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes) {
			// For example, bytes {1, -1} give "01 FF ", and the trailing space is kept.
			sb.append(String.format("%02X ", b));
		}
		return sb.toString();
	}
}
