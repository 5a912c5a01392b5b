/*
 * Callbacks for the outcome of a login, with a separate case for log-id failure.
 */
package com.zalbera.voiceevaluation.logic.login.listener;

public interface ILoginListenner {
	public void onSuccess();
	public void onFailed();
	public void onGetLogIdFailed();
}
