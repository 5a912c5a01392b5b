/*
 * Creates objects reflectively from a Class, either through its no-argument constructor or through
 * a public constructor matched by exact parameter types. Each reflective failure is rethrown as a
 * ServiceException with the default code and the message "create instance failed.", and the cause
 * is kept.
 */
package com.zalbera.service.base;

import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;

import java.lang.reflect.Constructor;

public class ProtoFactory {
	public static <T> T createInstance(Class<T> classObject) {
		try {
			return classObject.newInstance();
		}catch (InstantiationException e) {
			throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "create instance failed.", e);
		}catch (IllegalAccessException e) {
			throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "create instance failed.", e);
		}
	}
	
	public static <T> T createInstance(Class<T> classObject, Class<?>[] parameterTypes, Object[] paramValues) {
		try {
			// getConstructor finds only public constructors whose declared types equal the given
			// array. For example, passing Integer.class where the constructor takes int raises
			// NoSuchMethodException, which the catch below wraps.
			Constructor<T> constructor = classObject.getConstructor(parameterTypes);
			return constructor.newInstance(paramValues);
		}catch (InstantiationException e) {
			throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "create instance failed.", e);
		}catch (Exception e) {
			throw new ServiceException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "create instance failed.", e);
		}
	}
}
