/*
 * Request listing user ids in a public list. The list starts as an empty ArrayList, so callers can
 * add to it without creating one first.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.service.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class XmppOnlineReq extends BaseEntity<XmppOnlineReq> {
	
	private static final long serialVersionUID = 4843809231779503703L;
	
	public List<String> userIdList = new ArrayList<String> ();

	@Override
	public String toString() {
		return "XmppOnlineReq [userIdList=" + userIdList + "]";
	}
	
}
