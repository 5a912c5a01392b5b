/*
 * Request pairing a user id with a MAC string, both public fields without accessors.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.service.entity.BaseEntity;

public class XmppSaveMacReq extends BaseEntity<XmppSaveMacReq> {
	private static final long serialVersionUID = 2542144598379596503L;
	
	public String userId;
	
	public String mac;
}
