/*
 * Runtime annotation on a response class; DefaultJsonHttpCallable.checkData skips field validation
 * when checkData is false.
 */
package com.zalbera.service.net.http.expand.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 判断对json进行解析后的对象是否需要验证数据
 *
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedCheckData {
    boolean checkData() default true;
}
