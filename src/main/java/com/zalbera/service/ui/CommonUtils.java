/*
 * Network check through the system ConnectivityManager. A missing service or no active network
 * counts as offline.
 */
package com.zalbera.service.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 界面公共工具
 */
public class CommonUtils {

	/** 有已连接的网络时为true */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
