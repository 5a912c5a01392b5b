/*
 * Runs the client's login sequence over AischoolHttpUtil: two queries that each return a log id
 * with the current time, and a login call that sends name, password and log id 3DES-encrypted. A
 * successful login publishes the returned user and main URL to GlobalParameterManager, stores the
 * name and password in shared preferences, and adds the name to a local table unless a row with it
 * exists. Callers learn outcomes only through listener callbacks, each guarded against a null
 * listener. getLoginInfo later rebuilds the last saved name and password from shared preferences
 * alone.
 */
package com.zalbera.voiceevaluation.logic.login.manager;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.voiceevaluation.logic.common.GlobalParameterManager;
import com.zalbera.voiceevaluation.logic.common.http.AischoolHttpUtil;
import com.zalbera.voiceevaluation.logic.common.http.ISimpleJsonCallable;
import com.zalbera.voiceevaluation.logic.login.listener.ILoginListenner;
import com.zalbera.voiceevaluation.logic.login.listener.IQueryCurrenTimeListener;
import com.zalbera.voiceevaluation.logic.login.model.LoginAutoUserInfo;
import com.zalbera.voiceevaluation.logic.login.model.LoginReq;
import com.zalbera.voiceevaluation.logic.login.model.UserInfo;
import com.zalbera.voiceevaluation.logic.login.rsp.GetCurrentTimeRsp;
import com.zalbera.voiceevaluation.logic.login.rsp.LoginRsp;
import com.zalbera.voiceevaluation.ui.app.AppConstants;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;

import java.util.List;

public class LoginManager {
	private static final String TAG = LoginManager.class.getSimpleName();
	/**
	 * Created on the first saveLoginUser call and reused after that.
	 */
	private UserInfoDao userInfoDao;
	private List<LoginAutoUserInfo> userInfos;
	private LoginAutoUserInfo userInfo;

	/**
	 * Same response handling as getLoginLogId, but sent through callAllInterface with ip in place
	 * of a fixed path and no request body.
	 */
	public void getCurrentTime(String ip, final IQueryCurrenTimeListener listener) {
		AischoolHttpUtil.callAllInterface(null, ip, GetCurrentTimeRsp.class,
				new ISimpleJsonCallable<GetCurrentTimeRsp>() {

					@Override
					public void onSuccess(GetCurrentTimeRsp result) {
						if (listener != null) {
							listener.onQuerySuccess(result.getLogId(),result.getCurrentTime());
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						Logger.i(TAG, "getCurrentTime-->onFiled,errCode=" + errorCode
								+ ";errorMsg=" + errorMsg,false);
						if (listener != null) {
							listener.onQueryFail();
						}
					}

				});
	}

	/**
	 * Asks the fixed getLoginLogId path for a log id; both result fields go to onQuerySuccess, and
	 * a failure is logged and reported as onQueryFail without its error code.
	 */
	public void getLoginLogId(final IQueryCurrenTimeListener listener) {
		AischoolHttpUtil.callInterface(null, "/ClientApi/getLoginLogId",
				GetCurrentTimeRsp.class, new ISimpleJsonCallable<GetCurrentTimeRsp>() {

					@Override
					public void onSuccess(GetCurrentTimeRsp result) {
						if (listener != null) {
							listener.onQuerySuccess(result.getLogId(),result.getCurrentTime());
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						Logger.i(TAG, "getCurrentTime-->onFiled,errCode=" + errorCode
								+ ";errorMsg=" + errorMsg,false);
						if (listener != null) {
							listener.onQueryFail();
						}
					}

				});

	}

	/**
	 * Only onSuccess or onFailed of the listener is called here; onGetLogIdFailed is not.
	 */
	public void login(String name, final String pwd, String logId, final ILoginListenner listenner) {
		LoginReq loginReq = new LoginReq();
		// Each of the three fields is encrypted separately with the same transport key from
		// ThreeDESUtil.
		loginReq.setLoginId(ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(), name));
		loginReq.setStaticPassword(ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(), pwd));
		loginReq.setLogId(ThreeDESUtil.getEncryptString(ThreeDESUtil.getTransportKey(), logId));

		// Final copy of name so the anonymous callback can read it; pwd is already final.
		final String loginName = name;
		AischoolHttpUtil.callInterface(loginReq, "/ClientApi/login", LoginRsp.class,
				new ISimpleJsonCallable<LoginRsp>() {

					@Override
					public void onSuccess(LoginRsp result) {
						Logger.i("xhp_main", "登录接口 onSuccess", false);
						UserInfo currentUser = new UserInfo();
						currentUser.setToken(result.getToken());
						currentUser.setUserAccount(result.getUserAccount());
						currentUser.setUserLoginName(result.getLoginId());
						currentUser.setUserName(result.getUserName());
						currentUser.setBJXS_appKey(result.getBJXS_appKey());
						currentUser.setBJXS_secretKey(result.getBJXS_secretKey());

						// Global state is set before the listener fires, so its onSuccess can
						// already read the current user and main URL.
						GlobalParameterManager.getInstance().setCurrentUser(currentUser);
						GlobalParameterManager.getInstance().setMainUrl(result.getMainUrl());

						// The name and password as passed in, not the encrypted request fields,
						// are what shared preferences and the local table keep.
						SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class)
								.setLoginName(loginName);
						SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).setPassword(pwd);
						saveLoginUser(loginName, pwd);
						if (listenner != null) {
							listenner.onSuccess();
						}
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						Logger.i("xhp_main", "登录接口 onFailed errorCode=" + errorCode + ";errorMsg=" + errorMsg, false);
						if (listenner != null) {
							listenner.onFailed();
						}
					}

				});
	}

	/**
	 * Inserts loginName with its password only when no stored row has that name; for a name
	 * already saved, the stored row, including its old password, is left as it is.
	 */
	private void saveLoginUser(String loginName, String loginPassword) {
		if (userInfoDao == null) {
			userInfoDao = DaoManagerFactory.getDaoManger(AppConstants.DB_PATH).getDataHelper(
					UserInfoDao.class, LoginAutoUserInfo.class);
		}
		// Every path below ends by clearing the list, so this test passes on each call and the
		// table is read every time.
		if (userInfos == null || userInfos.size() == 0) {
			userInfos = userInfoDao.getUserList();
			for (int i = 0; i < userInfos.size(); i++) {
				if (loginName.equals(userInfos.get(i).getLoginName())) {
					Logger.i(TAG, "same login name",false);
					// Emptied as after an insert, so the next save reads the list again.
					userInfos.clear();
					return;
				}
			}
			userInfo = new LoginAutoUserInfo();
			userInfo.setLoginName(loginName);
			userInfo.setPassword(loginPassword);
			userInfoDao.insert(userInfo);
			userInfos.clear();
		}
	}

	/**
	 * Returns null when StringUtil.isNull reports either stored value, otherwise a new
	 * LoginAutoUserInfo with only name and password set; the local table is not read.
	 */
	public LoginAutoUserInfo getLoginInfo() {
		LoginAutoUserInfo loginUserInfo = null;
		AppSharedPreferencesConfigUtil appSharedPreferencesConfigUtil = SingletonFactory
				.getInstance(AppSharedPreferencesConfigUtil.class);
		String lastLoginName = appSharedPreferencesConfigUtil.getLoginName();
		String lastPassword = appSharedPreferencesConfigUtil.getPassword();

		if (!StringUtil.isNull(lastLoginName) && !StringUtil.isNull(lastPassword)) {

			loginUserInfo = new LoginAutoUserInfo();
			loginUserInfo.setLoginName(lastLoginName);
			loginUserInfo.setPassword(lastPassword);
		}

		return loginUserInfo;
	}

}
