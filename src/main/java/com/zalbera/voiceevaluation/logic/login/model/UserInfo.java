/*
 * Mutable holder for the signed-in user's session values: token, account, login name, display
 * name, type and the BJXS key pair. All are strings that stay null until set.
 */
package com.zalbera.voiceevaluation.logic.login.model;

/**
 * 当前登录用户(会话)
 */
public class UserInfo {

	private String token;

	private String userAccount;

	private String userLoginName;

	private String userName;

	private String userType;

	/**
	 * The fields keep their BJXS_ prefix and underscore, so the accessors are getBJXS_appKey and
	 * getBJXS_secretKey, the same names LoginRsp uses.
	 */
	private String BJXS_appKey;

	private String BJXS_secretKey;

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

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getBJXS_appKey() {
		return BJXS_appKey;
	}

	public void setBJXS_appKey(String BJXS_appKey) {
		this.BJXS_appKey = BJXS_appKey;
	}

	public String getBJXS_secretKey() {
		return BJXS_secretKey;
	}

	public void setBJXS_secretKey(String BJXS_secretKey) {
		this.BJXS_secretKey = BJXS_secretKey;
	}
}
