/*
 * Reads and writes login and server settings in one private SharedPreferences file: server
 * address, user name, password, school id and name, and the auto-login flag. The constructor opens
 * the file through the context held by ApplicationServiceInfo. Each method reopens the file if the
 * field is null, takes a fresh editor and commits synchronously. Setters store values as given,
 * with no checks. Getters return "" for unset strings and UNAUTO_LOGIN for an unset flag, and log
 * the value read, except getPassword.
 */
package com.zalbera.voiceevaluation.ui.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;

/**
 * 配置app配置信息的工具类，配置信息包含服务器IP，用户名等一些动态数据
 */
public class AppSharedPreferencesConfigUtil {

	/**
	 * Every key below lives in this one file, so key names must stay distinct from each other.
	 */
	private static final String FILE_NAME = "sf";
	
	private static final String KEY_IP = "key_ip";
	private static final String KEY_USERNAME = "key_username";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_SCHOOLID="key_schoolid";
	private static final String KEY_SCHOOLNAME="key_schoolname";
	private static final String KEY_AUTOLOGIN="key_autologin";
	
	/**
	 * Each method replaces this with a new editor before using it, so no pending edit carries over
	 * from one call to the next.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Set by the constructor; each method reopens the file if this is null.
	 */
	SharedPreferences sharedPreferences ;

	/**
	 * If ApplicationServiceInfo has no context yet, because the application has not been created
	 * and none was set, the chained call throws NullPointerException.
	 */
	public AppSharedPreferencesConfigUtil() {
		this.sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
    
	/**
	 * 设置自动登录标志
	 * @param flagAutoLogin
	 */
     public void setAutoLoginFlag(int flagAutoLogin){
    	 Logger.i(AppConstants.LOGTAG, "AppConfigUtil setIp", false);
 		if (sharedPreferences == null) {
 			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
 					FILE_NAME, Context.MODE_PRIVATE);
 		}
 		editor = sharedPreferences.edit();
 		editor.putInt(KEY_AUTOLOGIN, flagAutoLogin);
 		// commit writes to disk on the calling thread before returning; its boolean result is
 		// ignored, so a failed write goes unnoticed.
 		editor.commit();
     }
     
     /**
      * 获取登录是否自动登录标志
      * @return
      */
    public int getAutoLoginFlag(){
    	if (sharedPreferences == null) {
  			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext()
  					.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
  		}
  		// The getters open an editor and commit it with no changes; the value itself is read from
  		// the preferences object, not through the editor.
  		editor = sharedPreferences.edit();
  		// With no stored value, UNAUTO_LOGIN (0) is returned.
  		int autoLoginFlag = sharedPreferences.getInt(KEY_AUTOLOGIN, AppConstants.UNAUTO_LOGIN);
  		Logger.i(AppConstants.LOGTAG, "getAutoLoginFlag:"+autoLoginFlag, false);
  		editor.commit();
  		return autoLoginFlag;
    }
	
	/**
	 * 如果ip发生改变，可以通过此方法改变服务器的IP址,格式如192.168.9.3:8090
	 * 
	 * @param ipString
	 */
	public void setIp(String ipString) {
		Logger.i(AppConstants.LOGTAG, "AppConfigUtil setIp", false);
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		editor.putString(KEY_IP, ipString);
		// The string is stored exactly as passed; no format check is made here.
		editor.commit();
	}

	/**
	 * 获取服务器的IP
	 * 
	 * @return
	 */
	public String getIp() {
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext()
					.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		// An empty string means no address has been stored.
		String ipString = sharedPreferences.getString(KEY_IP, "");
		Logger.i(AppConstants.LOGTAG, "getIp:"+ipString, false);
		editor.commit();
		return ipString;
	}

	/**
	 * 存储登陆成功后的用户名
	 * 
	 * @param loginName
	 */
	public void setLoginName(String loginName) {
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		editor.putString(KEY_USERNAME, loginName);
		editor.commit();
	}

	/**
	 * 获取登录用户的用户,如果没有登录成功过返回"" ,可以通过判断是否为""来判断是否登录成功过
	 * 
	 * @return
	 */
	public String getLoginName() {
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext()
					.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		// An empty result means no name has been stored yet.
		String name = sharedPreferences.getString(KEY_USERNAME, "");
		Logger.i(AppConstants.LOGTAG, "getLoginName:"+name, false);
		editor.commit();
		return name;
	}
	
	/**
	 * 存储登陆成功后的密码
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 获取登录的密码,如果没有登录成功过返回"" ,
	 * 
	 * @return
	 */
	public String getPassword() {
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext()
					.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		String password = sharedPreferences.getString(KEY_PASSWORD, "");
		// Only the method name is logged here, not the value read.
		Logger.i(AppConstants.LOGTAG, "getPassword", false);
		editor.commit();
		return password;
	}

	/**
	 * 存储学校id
	 * @param schoolid
	 */
	public void setSchoolId(String schoolid){
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		editor.putString(KEY_SCHOOLID, schoolid);
		editor.commit();
	}
	
	/**
	 * 获取学校id
	 * @return
	 */
	public String getSchoolId(){
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		// An empty string means no school id has been stored yet.
		String schoolid = sharedPreferences.getString(KEY_SCHOOLID, "");
		Logger.i(AppConstants.LOGTAG, "getSchoolId:"+schoolid, false);
		editor.commit();
		return schoolid;
	}
	
	/**
	 * 存储学校名称
	 * @param schoolname
	 */
	public void setSchoolName(String schoolname){
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		editor.putString(KEY_SCHOOLNAME, schoolname);
		editor.commit();
	}

	/**
	 * 获取学校名称
	 * @return
	 */
	public String getSchoolName(){
		if (sharedPreferences == null) {
			sharedPreferences = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext().getSharedPreferences(
					FILE_NAME, Context.MODE_PRIVATE);
		}
		editor = sharedPreferences.edit();
		String schoolname = sharedPreferences.getString(KEY_SCHOOLNAME, "");
		Logger.i(AppConstants.LOGTAG, "getSchoolName:"+schoolname, false);
		editor.commit();
		return schoolname;
	}
}
