/*
 * Login request body. The caller sets fields that are already encrypted, and this class only
 * carries them through getters and setters without changing them.
 */
package com.zalbera.voiceevaluation.logic.login.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 登录请求，三个字段都已3DES加密
 */
public class LoginReq extends BaseEntity<LoginReq> {

	private static final long serialVersionUID = 1L;

	private String loginId;

	private String staticPassword;

	private String logId;

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getStaticPassword() {
		return staticPassword;
	}

	public void setStaticPassword(String staticPassword) {
		this.staticPassword = staticPassword;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}
}
