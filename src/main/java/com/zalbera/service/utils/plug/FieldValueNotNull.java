package com.zalbera.service.utils.plug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解
 * 注：  使用这个注解的条件是不能判断检验的这个属性值不能为基本值类型，否则会造成解析数据不准确
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldValueNotNull {
	
	/**
	 * 是否接口直接必须返回该字段为不为空，false为接口不返回该字段，true为接口默认必须返回该字段
	 */
	boolean interfaceMustRet() default true;
	
	/**
	 * 字段描述
	 */
	String fieldDes() default "";

}
