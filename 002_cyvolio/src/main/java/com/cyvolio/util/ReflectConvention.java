/*
 * Finds a field's public setter by bean-style name and parameter type.
 */
package com.cyvolio.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectConvention {
	/**
	 * @return 字段的public setter, 没有时返回null
	 */
	public static Method buildSetterMethod(Class<?> clazz, Field field, Class<?> type) {
		String name = field.getName();
		try {
			// For the field nickname and type String, this looks up a public setNickname(String),
			// which may be inherited.
			return clazz.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), type);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
