/*
 * Response holding two string-keyed maps: userMap with integer values and macMap with string
 * values. Both stay null until their setters run, and toString prints both maps.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.aischool.service.entity.BaseResponse;

import java.util.Map;

public class XmppOnlineResult extends BaseResponse<XmppOnlineResult> {
	
	private static final long serialVersionUID = 4505223476075198836L;
	
	private Map<String, Integer> userMap;
	
	private Map<String, String> macMap;

	public Map<String, Integer> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, Integer> userMap) {
		this.userMap = userMap;
	}

	@Override
	public String toString() {
		return "XmppOnlineResult [userMap=" + userMap + ", macMap=" + macMap
				+ "]";
	}

	public Map<String, String> getMacMap() {
		return macMap;
	}

	public void setMacMap(Map<String, String> macMap) {
		this.macMap = macMap;
	}
	
}
