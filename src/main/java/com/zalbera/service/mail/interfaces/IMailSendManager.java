/*
 * Declares three ways to send a text mail given an Android Context: defaults only, an explicit
 * account and sender with one recipient string, or the same with a recipient list.
 */
package com.zalbera.service.mail.interfaces;

import android.content.Context;

import java.util.List;

/**
 * Description: 邮件发送管理类接口 <br>
 */
public interface IMailSendManager {

	void sendToMail(final Context context, final String title, final String content);

	void sendToMail(final Context context, final String title, final String content,
			final String userName, final String password,
			final String fromAddress, final String toAddress);

	void sendToMail(final Context context, final String title, final String content,
			final String userName, final String password,
			final String fromAddress, final List<String> toAddress);
}
