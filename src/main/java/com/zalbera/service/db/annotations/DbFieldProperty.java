package com.zalbera.service.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DatabaseTable字段属性
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DbFieldProperty {
	/**
	 * 是否模糊 默认非模糊
	 */
	boolean fuzzy() default false;
}
