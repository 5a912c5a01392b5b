/*
 * Wraps an object in a JDK dynamic proxy that implements the interfaces declared by the object's
 * class and by each of its superclasses, and sends every call to the given handler.
 */
package com.zalbera.service.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 动态代理工厂：代理目标类(及其父类)实现的全部接口
 */
public class DefaultProxyFactory {

	@SuppressWarnings("unchecked")
	public static <T> T createProxy(T target, InvocationHandler handler) {
		// The LinkedHashSet drops an interface that a superclass lists again, because Proxy
		// rejects repeated interfaces. It also keeps the order in which they were found.
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				interfaces.add(i);
			}
		}
		return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
				interfaces.toArray(new Class<?>[interfaces.size()]), handler);
	}
}
