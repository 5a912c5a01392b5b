/*
 * Supplies MailSenderInfo objects to subclasses that send mail, combining fixed server settings
 * and built-in account defaults with whatever the caller passes. Each initMailSenderInfo variant
 * creates a fresh MailSenderInfo, stores it in the shared static mailSenderInfo, and fills host,
 * port and authentication before setting recipients. initMailInfo writes to that same field, so it
 * must run only after the field has been replaced. Recipient strings are split on '#', and blank
 * recipient input falls back to the default.
 */
package com.zalbera.service.mail.utils;

import com.zalbera.service.mail.requestmode.MailSenderInfo;
import com.zalbera.service.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 基础邮件发送类 <br>
 */
public class InitMailSenderUtil extends AbstractMailSenderUtil {

	/**
	 * 用户名
	 */
	private static final String userName = "mailbot@mail.example";
	
	/**
	 * 密码
	 */
	private static final String password = "MAIL_PASSWORD_PLACEHOLDER";
	
	/**
	 * 发送者地址
	 */
	private static final String fromAddress = "mailbot@mail.example";
	
	/**
	 * 目标地址
	 */
	private static final String toAddress = "mailbot@mail.example";
	
	/**
	 * 邮件服务器地址
	 */
	private static final String mailServerHost = "smtp.sina.net";
	
	/**
	 * 邮件服务器端口号
	 */
	private static final String mailServerPort = "25";

	/**
	 * Description: 以默认配置初始化邮件发送信息 <br>
	 */
	protected static MailSenderInfo initMailSenderInfo() {

		// 这个类主要是设置邮件
		mailSenderInfo = new MailSenderInfo();
		// 邮件服务
		mailSenderInfo.setMailServerHost(mailServerHost);
		// 邮件端口
		mailSenderInfo.setMailServerPort(mailServerPort);
		// 验证
		mailSenderInfo.setValidate(true);
		// 邮件发送者的用户名
		mailSenderInfo.setUserName(userName);
		// 邮件发送者的密码
		mailSenderInfo.setPassword(password);
		// 邮件发送者的地址
		mailSenderInfo.setFromAddress(userName);
		// 邮件接收者的地址 支持群发
		// The default recipient string goes through the same '#' split as caller-supplied strings.
		List<String> toAddressList = splitDesMailAddress(toAddress);

		mailSenderInfo.setToAddressList(toAddressList);

		return mailSenderInfo;
	}

	/**
	 * Description: 初始化邮件发送信息，若参数为null或""，则采用默认基本配置<br>
	 */
	protected static MailSenderInfo initMailSenderInfo(final String userName,
			final String password, final String fromAddress,
			final String toAddress) {

		// 这个类主要是设置邮件
		mailSenderInfo = new MailSenderInfo();

		// initMailInfo fills the object assigned just above through the shared field, so this
		// assignment must come first or the previous call's object would be changed.
		initMailInfo(userName, password, fromAddress);

		// A blank recipient string is replaced by the default recipient string, which goes through
		// the same '#' split.
		if (StringUtil.isNull(toAddress)) {

			// 邮件接收者的地址 支持群发
			List<String> toAddressList = splitDesMailAddress(InitMailSenderUtil.toAddress);

			mailSenderInfo.setToAddressList(toAddressList);
		} else {

			List<String> toAddressList = splitDesMailAddress(toAddress);

			mailSenderInfo.setToAddressList(toAddressList);
		}

		return mailSenderInfo;
	}

	/**
	 * Description: 初始化邮件发送信息，若参数为null或""，则采用默认基本配置<br>
	 */
	protected static MailSenderInfo initMailSenderInfo(final String userName,
			final String password, final String fromAddress,
			final List<String> toAddresses) {

		// 这个类主要是设置邮件
		mailSenderInfo = new MailSenderInfo();

		initMailInfo(userName, password, fromAddress);

		// Unlike the string form, a non-empty list is stored as given, without any '#' split, so
		// each element should already be a single address; a null or empty list uses the default.
		if (toAddresses != null && toAddresses.size() != 0) {

			mailSenderInfo.setToAddressList(toAddresses);
		} else {
			// 邮件接收者的地址 支持群发
			List<String> toAddressList = splitDesMailAddress(InitMailSenderUtil.toAddress);

			mailSenderInfo.setToAddressList(toAddressList);
		}

		return mailSenderInfo;
	}

	/**
	 * Description: 初始化邮件发送信息 <br>
	 */
	private static void initMailInfo(final String userName,
			final String password, final String fromAddress) {

		// 邮件服务
		mailSenderInfo.setMailServerHost(mailServerHost);
		// 邮件端口
		mailSenderInfo.setMailServerPort(mailServerPort);
		// 验证
		mailSenderInfo.setValidate(true);
		// 邮件发送者的用户名
		if (StringUtil.isNull(userName)) {

			// Each of the three values falls back on its own, so a caller may pass only a password
			// and keep the default account name and sender.
			mailSenderInfo.setUserName(InitMailSenderUtil.userName);
		} else {

			mailSenderInfo.setUserName(userName);
		}
		// 邮件发送者的密码
		if (StringUtil.isNull(password)) {

			mailSenderInfo.setPassword(InitMailSenderUtil.password);
		} else {

			mailSenderInfo.setPassword(password);
		}
		// 邮件发送者的地址
		if (StringUtil.isNull(fromAddress)) {

			mailSenderInfo.setFromAddress(InitMailSenderUtil.fromAddress);
		} else {

			mailSenderInfo.setFromAddress(fromAddress);
		}
	}

	/**
	 * Description: 解析目标邮件地址，格式为a@example.com#b@example.com<br>
	 */
	private static List<String> splitDesMailAddress(String desMailAddress) {

		// String.split drops trailing empty pieces, so "a@x#b@y#" yields [a@x, b@y] and "#" yields
		// an empty list, while an empty string yields a single empty entry.
		String[] toAddressArr = desMailAddress.split("#");
		
		List<String> toAddressList = new ArrayList<String>();
		if (toAddressArr == null || toAddressArr.length == 0) {
			
			return toAddressList;
		}
		for (int i=0; i<toAddressArr.length; i++) {

			toAddressList.add(toAddressArr[i]);
		}

		return toAddressList;
	}
}
