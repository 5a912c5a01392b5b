/*
 * Field annotation retained at runtime, pairing an int value with a ResourceType, the same pair
 * ResourceLoader.loadRes takes.
 */
package com.zalbera.service.ioc.annotation;

import com.zalbera.service.ioc.core.ResourceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**用于注入Res*/
@Target( {ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ResourceInject {
	int value();
	ResourceType type();
}
