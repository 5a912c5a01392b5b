package com.zalbera.service.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库表注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
public @interface DbTables {
	/**
	 * 表名，可不写
	 */
	String tableName() default "";

	/**
	 * dao类 可为空
	 */
	Class<?> daoClass() default Void.class;
}
