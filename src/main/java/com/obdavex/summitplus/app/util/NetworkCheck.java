/*
 * Wraps the system ConnectivityManager and, looking only at the currently active network, reports
 * whether it is connected wifi, connected mobile, or available and connected.
 */
package com.obdavex.summitplus.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 */
public class NetworkCheck {

	private ConnectivityManager connectivityManager = null;

	public NetworkCheck(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前是否连接wifi
	 */
	public boolean isWifi() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// The active network is read again on each call, so the answer reflects the moment of the
		// call; with no active network it is false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前是否使用移动网络（2G/3G）
	 */
	public boolean is3G() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkAvailable() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Requires both available and connected, so a network that is present but still connecting
		// gives false.
		return info != null && info.isAvailable() && info.isConnected();
	}
}
