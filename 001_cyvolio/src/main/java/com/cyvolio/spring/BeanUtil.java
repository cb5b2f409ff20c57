/*
 * Looks up the single bean of a given type in a Spring application context.
 */
package com.cyvolio.spring;

import org.springframework.context.ApplicationContext;

public class BeanUtil {
	/**
	 * @return context中该类型的唯一bean
	 */
	public static <T> T getTypedBean(ApplicationContext context, Class<T> type) {
		// Spring's getBean throws if no bean, or more than one bean, has this type.
		return context.getBean(type);
	}
}
