/*
 * Bean that DbTables maps to one row of saved accounts. It holds a login name, password, school
 * name and school id, all strings that stay null until set.
 */
package com.zalbera.voiceevaluation.logic.login.model;

import com.zalbera.service.db.annotations.DbTables;

/**
 * 保存过的登录账号(login_auto_user_info表的一行)
 */
@DbTables(tableName = "login_auto_user_info")
public class LoginAutoUserInfo {

	private String loginName;

	/**
	 * Holds whatever string the caller sets; this class does no encoding of its own.
	 */
	private String password;

	private String schoolName;

	private String schoolId;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
