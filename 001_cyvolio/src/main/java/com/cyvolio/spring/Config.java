/*
 * A runtime field annotation whose value names a property key; ConfigBeanPostProcessor fills the
 * annotated fields from that property.
 */
package com.cyvolio.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置项字段, value为配置key; 由ConfigBeanPostProcessor按配置context中的值设置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Config {
	String value();
}
