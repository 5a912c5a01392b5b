/*
 * Implements the mail-sending interface by guarding each overload before it delegates to the
 * SimpleMailSenderUtils overload with the same arguments. The Context must be non-null, and
 * CommonUtils.checkNet must report a network. If either check fails, the call returns with no log,
 * exception or retry, so the mail is dropped rather than queued.
 */
package com.zalbera.service.mail.manager;

import android.content.Context;

import com.zalbera.service.mail.SimpleMailSenderUtils;
import com.zalbera.service.mail.interfaces.IMailSendManager;
import com.zalbera.service.ui.CommonUtils;

import java.util.List;

/**
 * Description: 邮件发送管理类实现<br>
 */
public class MailSendManagerImpl implements IMailSendManager {

	@Override
	public void sendToMail(final Context context, final String title,
			final String content) {

		if (context != null) {

			// The network check runs on the caller's thread, before any sending thread is started.
			if (CommonUtils.checkNet(context)) {

				SimpleMailSenderUtils.sendMail(title, content);
			}
		}
	}

	@Override
	public void sendToMail(final Context context, final String title,
			final String content, final String userName, final String password,
			final String fromAddress, final String toAddress) {

		if (context != null) {

			if (CommonUtils.checkNet(context)) {

				SimpleMailSenderUtils.sendMail(title, content, userName,
						password, fromAddress, toAddress);
			}
		}

	}

	@Override
	public void sendToMail(final Context context, final String title,
			final String content, final String userName, final String password,
			final String fromAddress, final List<String> toAddress) {
		
		if (context != null) {

			if (CommonUtils.checkNet(context)) {

				SimpleMailSenderUtils.sendMail(title, content, userName,
						password, fromAddress, toAddress);
			}
		}
	}

}
