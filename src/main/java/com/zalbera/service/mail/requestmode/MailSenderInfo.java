/*
 * Holds everything needed to send one plain-text mail through SMTP.
 * AbstractMailSenderUtil.sendTextMail reads it field by field.
 */
package com.zalbera.service.mail.requestmode;

import java.util.List;

/**
 * Description: 邮件发送信息：服务器、账号、发件人、收件人、主题和内容 <br>
 */
public class MailSenderInfo {

	private String mailServerHost;

	/**
	 * A string that is passed straight into the mail.smtp.port property, unless that system
	 * property is already set.
	 */
	private String mailServerPort;

	/**
	 * When true, sendTextMail sets mail.smtp.auth and logs in with userName and password. When
	 * false, those two fields are not used.
	 */
	private boolean validate;

	private String userName;

	private String password;

	/**
	 * Parsed as an InternetAddress when the mail is sent, so a malformed address fails the send
	 * with a MessagingException.
	 */
	private String fromAddress;

	/**
	 * Every entry becomes a TO recipient. The list must not be null when sending, because
	 * sendTextMail iterates over it.
	 */
	private List<String> toAddressList;

	private String subject;

	/**
	 * Sent as the plain-text body.
	 */
	private String content;

	public String getMailServerHost() {
		return mailServerHost;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public String getMailServerPort() {
		return mailServerPort;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public List<String> getToAddressList() {
		return toAddressList;
	}

	public void setToAddressList(List<String> toAddressList) {
		this.toAddressList = toAddressList;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
