/*
 * Response carrying a message id and the date it was received, both as strings. The date is stored
 * as given, with no parsing or format check, and the class declares no toString override.
 */
package com.zalbera.aischool.service.xmpp.vo;

import com.zalbera.aischool.service.entity.BaseResponse;

public class XmppReceiptInfo extends BaseResponse<XmppReceiptInfo>{
	private static final long serialVersionUID = 1L;
	
	private String messageId;
	
	private String messageReceiptDate;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageReceiptDate() {
		return messageReceiptDate;
	}

	public void setMessageReceiptDate(String messageReceiptDate) {
		this.messageReceiptDate = messageReceiptDate;
	}
	
}
