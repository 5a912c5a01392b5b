/*
 * Builds a plain-text mail from a title and body and sends it on a new background thread. Each
 * public overload checks that title and body are present, then fills a MailSenderInfo through the
 * inherited initMailSenderInfo variant matching its recipient form (defaults only, a '#'-separated
 * string, or a list). It then sets subject and content and hands off to sendMailAction. Callers
 * get no result or exception; the outcome shows only in logs.
 */
package com.zalbera.service.mail;

import com.zalbera.service.log.Logger;
import com.zalbera.service.mail.requestmode.MailSenderInfo;
import com.zalbera.service.mail.utils.InitMailSenderUtil;
import com.zalbera.service.utils.string.StringUtil;

import java.util.List;

/**
 * Description: 简单邮件发送器
 */
public class SimpleMailSenderUtils extends InitMailSenderUtil {

	private static final String TAG = SimpleMailSenderUtils.class.getSimpleName();
	/**
	 * Description: 以文本格式发送邮件 <br>
	 */
	public static void sendMail(final String title, final String content) {

		// Title and content are both required; if either is missing, nothing is sent and the
		// caller learns of it only through this log line.
		if (StringUtil.isNull(title) || StringUtil.isNull(content)) {

			Logger.i(TAG, "title and content is not null !!", true);

			return;
		}
		MailSenderInfo mailSenderInfo = initMailSenderInfo();

		mailSenderInfo.setSubject(title);

		mailSenderInfo.setContent(content);

		sendMailAction(mailSenderInfo);
	}

	/**
	 * Description: 以文本格式发送邮件
	 */
	public static void sendMail(final String title, final String content,
			final String userName, final String password,
			final String fromAddress, final String toAddress) {

		if (StringUtil.isNull(title) || StringUtil.isNull(content)) {

			Logger.i(TAG, "title and content is not null !!", true);

			return;
		}

		// Blank credential or sender arguments fall back to the built-in defaults; a toAddress
		// such as "a@x#b@y" becomes two recipients.
		MailSenderInfo mailSenderInfo = initMailSenderInfo(userName, password, fromAddress,
				toAddress);

		mailSenderInfo.setSubject(title);

		mailSenderInfo.setContent(content);

		sendMailAction(mailSenderInfo);
	}

	/**
	 * Description: 以文本格式发送邮件
	 */
	public static void sendMail(final String title, final String content,
			final String userName, final String password, final String fromAddress,
			final List<String> toAddress) {

		if (StringUtil.isNull(title) || StringUtil.isNull(content)) {

			Logger.i(TAG, "title and content is not null !!", true);

			return;
		}

		MailSenderInfo mailSenderInfo = initMailSenderInfo(userName, password, fromAddress,
				toAddress);

		mailSenderInfo.setSubject(title);

		mailSenderInfo.setContent(content);

		sendMailAction(mailSenderInfo);

	}

	/**
	 * Description: 执行邮件发送操作 <br>
	 */
	private static void sendMailAction(final MailSenderInfo mailSenderInfo) {

		// A new plain thread per send keeps network I/O off the caller's thread.
		new Thread() {

			@Override
			public void run() {
				
				// This runs on the spawned thread, and the log line below is reached only if
				// sendTextMail returns without throwing.
				sendTextMail(mailSenderInfo);
				
				Logger.i(TAG, "execute sendTextMail!!!", true);
			}

		}.start();
	}
}
