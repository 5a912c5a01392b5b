/*
 * Keeps one shared instance per class in two static maps keyed by the fully qualified class name:
 * one map for plain objects and one for proxies. Each instance is built through ProtoFactory on
 * the first request and returned from the map afterwards. A proxy is made by passing a fresh
 * instance and the given handler to DefaultProxyFactory.createProxy. releaseCache empties both
 * maps, so the next request builds new objects.
 */
package com.zalbera.service.base;

import java.lang.reflect.InvocationHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SingletonFactory {
	private static Map<String, Object> objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
	private static Map<String, Object> proxyCache = Collections.synchronizedMap(new HashMap<String, Object>());
	
	public static <T> T getInstance(Class<T> classObject) {
		synchronized (SingletonFactory.class) {
			if (objectCache == null) {
				objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
			}
		}
		// Lookup and insert run under one lock on the map, so two threads asking for the same
		// class at once get the same instance rather than each building one.
		synchronized (objectCache) {
			T obj = (T)objectCache.get(classObject.getName());
			if (obj == null) {
				obj = ProtoFactory.createInstance(classObject);
				objectCache.put(classObject.getName(), obj);
			}
			return obj;
		}
	}
	
	public static <T> T getInstance(Class<T> classObject, Class<?>[] parameterTypes, Object[] paramValues) {
		synchronized (SingletonFactory.class) {
			if (objectCache == null) {
				objectCache = Collections.synchronizedMap(new HashMap<String, Object>());
			}
		}
		synchronized (objectCache) {
			// The key ignores the constructor arguments. After getInstance(Foo.class, types,
			// {"a"}) has cached an object, a later call with {"b"} returns that same object, so
			// the first call's arguments win.
			T obj = (T)objectCache.get(classObject.getName());
			if (obj == null) {
				obj = ProtoFactory.createInstance(classObject, parameterTypes, paramValues);
				objectCache.put(classObject.getName(), obj);
			}
			return obj;
		}
	}
	
	public static <T> T getProxyInstance(Class<T> classObject, InvocationHandler invocationHandler) {
		synchronized (SingletonFactory.class) {
			if (proxyCache == null) {
				proxyCache = Collections.synchronizedMap(new HashMap<String, Object>());
			}
		}
		synchronized (proxyCache) {
			// Proxies live in their own map, so the same class can have both a cached plain
			// instance and a separate cached proxy.
			T obj = (T)proxyCache.get(classObject.getName());
			if (obj == null) {
				T proxied = ProtoFactory.createInstance(classObject);
				obj = DefaultProxyFactory.createProxy(proxied, invocationHandler);
				proxyCache.put(classObject.getName(), obj);
			}
			return obj;
		}
	}
	
	public static void releaseCache() {
		if (proxyCache != null) {
			proxyCache.clear();
		}
		if (objectCache != null) {
			objectCache.clear();
		}
	}
	
}
