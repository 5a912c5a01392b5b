/*
 * Success and failure callbacks for an operation that returns no data.
 */
package com.zalbera.voiceevaluation.logic.login.listener;

public interface IpsetListenner {
	public void onSuccess();
	public void onFailed();
}
