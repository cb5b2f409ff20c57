/*
 * A Spring post-processor that runs before each bean is initialized. It walks the bean's fields,
 * including inherited ones, and sets each field marked with Config to its property's value,
 * converted to the field's type.
 */
package com.cyvolio.spring;

import java.lang.reflect.Field;
import java.util.Properties;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ReflectionUtils;

/**
 * 按config属性设置bean中带@Config的字段: String, int, 以及逗号分隔的String[]/int[]
 */
public class ConfigBeanPostProcessor implements BeanPostProcessor {
	private Properties config;

	/**
	 * Must be called before any bean is processed, because doWith reads config for every annotated
	 * field.
	 */
	public void setConfig(Properties config) {
		this.config = config;
	}

	@Override
	public Object postProcessBeforeInitialization(final Object bean, String beanName) {
		final SimpleTypeConverter converter = new SimpleTypeConverter();
		// Registers Spring's config-value editors, so comma-separated text can become an array as
		// well as a single value.
		converter.useConfigValueEditors();
		ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
			public void doWith(Field field) {
				Config c = field.getAnnotation(Config.class);
				if (c == null) {
					return;
				}
				ReflectionUtils.makeAccessible(field);
				// makeAccessible above lets private fields be written here.
				ReflectionUtils.setField(field, bean, converter.convertIfNecessary(config.getProperty(c.value()), field.getType()));
			}
		});
		return bean;
	}
}
