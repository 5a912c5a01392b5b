/*
 * Thin wrappers over fastjson's JSON class that turn objects into JSON text and parse text back
 * into a given class.
 */
package com.zalbera.service.utils.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON转换(fastjson)
 */
public class FastJsonUtil {

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
