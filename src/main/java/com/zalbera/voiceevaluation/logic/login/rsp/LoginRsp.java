/*
 * Login response parsed by fastjson on top of BaseResponse. It carries the session token, account,
 * login id, user name, the BJXS key pair and a main URL, each read through its own accessor.
 */
package com.zalbera.voiceevaluation.logic.login.rsp;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * 登录应答：会话字段
 */
public class LoginRsp extends BaseResponse<LoginRsp> {

	private static final long serialVersionUID = 1L;

	private String token;

	private String userAccount;

	private String loginId;

	private String userName;

	/**
	 * The name is pinned so the JSON key is exactly "BJXS_appKey". Without it, fastjson derives
	 * the property name from the accessor and may change the case of the leading letter.
	 */
	@JSONField(name = "BJXS_appKey")
	private String BJXS_appKey;

	@JSONField(name = "BJXS_secretKey")
	private String BJXS_secretKey;

	private String mainUrl;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The annotation is repeated on both accessors so that serializing and parsing use the same
	 * key as the field.
	 */
	@JSONField(name = "BJXS_appKey")
	public String getBJXS_appKey() {
		return BJXS_appKey;
	}

	@JSONField(name = "BJXS_appKey")
	public void setBJXS_appKey(String BJXS_appKey) {
		this.BJXS_appKey = BJXS_appKey;
	}

	@JSONField(name = "BJXS_secretKey")
	public String getBJXS_secretKey() {
		return BJXS_secretKey;
	}

	@JSONField(name = "BJXS_secretKey")
	public void setBJXS_secretKey(String BJXS_secretKey) {
		this.BJXS_secretKey = BJXS_secretKey;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	@Override
	public String toString() {
		return "LoginRsp [token=" + token + ", userAccount=" + userAccount + ", loginId=" + loginId + ", userName=" + userName + ", BJXS_appKey=" + BJXS_appKey + ", BJXS_secretKey=" + BJXS_secretKey + ", mainUrl=" + mainUrl + "]";
	}
}
