/*
 * Parses trimmed strings into primitive numbers and returns the caller's default when parsing
 * fails.
 */
package com.cyvolio.util;

/**
 * 字符串转数值，空串或格式错误时返回默认值
 */
public class ValueUtil {
	public static int getInteger(String s, int defaultValue) {
		try {
			// Catching Exception also covers null input, whose trim throws; for example, " 42 "
			// gives 42, while "4.2" or "" gives defaultValue.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static byte getByte(String s, byte defaultValue) {
		try {
			// Out-of-range text also falls back; for example, "200" read as a byte returns
			// defaultValue.
			return Byte.parseByte(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static short getShort(String s, short defaultValue) {
		try {
			return Short.parseShort(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getFloat(String s, float defaultValue) {
		try {
			// Float and double parsing accept forms such as "1e3" and "NaN", which return parsed
			// values, not the default.
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getDouble(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
