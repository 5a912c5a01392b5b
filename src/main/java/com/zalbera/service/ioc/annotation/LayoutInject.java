/*
 * Class-level annotation retained at runtime, so reflection can read its single required int
 * value.
 */
package com.zalbera.service.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**用于注入Layout*/
@Target( {ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface LayoutInject {
	int value();
}
