/*
 * Holds a LoginReq and an ILoginListenner passed to the constructor; neither field is reassigned
 * afterward.
 */
package com.zalbera.voiceevaluation.logic.login.req;

import com.zalbera.voiceevaluation.logic.login.listener.ILoginListenner;
import com.zalbera.voiceevaluation.logic.login.model.LoginReq;

public class LoginRequest{
	private final static String TAG="LoginRequest";
	private LoginReq loginReq;
	private ILoginListenner loginListenner;
	public LoginRequest(LoginReq req,ILoginListenner listenner){
		this.loginReq=req;
		this.loginListenner=listenner;
	}
	public void send(){
	}
}
