/*
 * Concrete service that passes response filtering to the callback with only the breakpoint,
 * returning false when no callback is set.
 */
package com.zalbera.service.net.http.core.service;

import org.apache.http.HttpEntity;

public class DefaultHttpService extends AbstractHttpService {
	@Override
	public boolean filterResponseData(HttpEntity httpEntity, Long breakpoint)  {
		if(getHttpCallable() != null){
			return getHttpCallable().filterResponseData(breakpoint);
		}
		return false;
	}
}
