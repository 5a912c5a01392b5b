/*
 * Sends one plain-text mail over SMTP described by a MailSenderInfo, building a new JavaMail
 * session on each call. It returns true once Transport.send completes. It returns false, after
 * logging, when JavaMail throws a MessagingException. Other runtime errors, such as a null
 * recipient list, reach the caller.
 */
package com.zalbera.service.mail.utils;

import com.zalbera.service.log.Logger;
import com.zalbera.service.mail.requestmode.MailSenderInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Description: 邮件发送基类：按发送信息以SMTP发送文本邮件 <br>
 * The system properties mail.smtp.host and mail.smtp.port, when set, take the place of the
 * info's server host and port.
 */
public abstract class AbstractMailSenderUtil {

	private static final String TAG = AbstractMailSenderUtil.class.getSimpleName();

	protected static MailSenderInfo mailSenderInfo;

	protected static boolean sendTextMail(final MailSenderInfo info) {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", info.getMailServerHost()));
		properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", info.getMailServerPort()));
		// auth is the string "true" or "false", and it matches whether an authenticator is
		// supplied below.
		properties.put("mail.smtp.auth", String.valueOf(info.isValidate()));
		Authenticator authenticator = null;
		if (info.isValidate()) {
			// The anonymous Authenticator reads the credentials from info only when the session
			// asks for them, so they are taken as they are at send time.
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(info.getUserName(), info.getPassword());
				}
			};
		}
		try {
			// Session.getInstance makes a new session each call rather than the cached default
			// one, so settings from different calls do not clash.
			Message message = new MimeMessage(Session.getInstance(properties, authenticator));
			message.setFrom(new InternetAddress(info.getFromAddress()));
			List<InternetAddress> recipients = new ArrayList<InternetAddress>();
			for (String address : info.getToAddressList()) {
				recipients.add(new InternetAddress(address));
			}
			// All addresses go into one TO header, so every recipient sees the others.
			message.setRecipients(Message.RecipientType.TO, recipients.toArray(new InternetAddress[recipients.size()]));
			message.setSubject(info.getSubject());
			// The sent date is taken from the local clock at the moment of sending.
			message.setSentDate(new Date());
			message.setText(info.getContent());
			Transport.send(message);
			return true;
		} catch (MessagingException e) {
			Logger.e(TAG, "send mail failed", e);
			return false;
		}
	}
}
