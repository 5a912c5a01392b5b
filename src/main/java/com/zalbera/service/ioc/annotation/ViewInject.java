/*
 * Field annotation retained at runtime for reflection, carrying a required int value and an
 * optional int parentId.
 */
package com.zalbera.service.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**用于注入View*/
@Target( {ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
	/**父view的id，如果没有默认为0*/
	int parentId() default 0;
}
