/*
 * Reads the SSID of the current wifi connection through a WifiManager obtained from the
 * application context, returning an empty string when connection info or the SSID is null.
 */
package com.obdavex.summitplus.app.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * wifi信息
 */
public class WifiAdmin {

	private WifiManager wifiManager = null;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 当前连接的wifi名称（系统返回的SSID带引号）
	 */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null && info.getSSID() != null ? info.getSSID() : "";
	}
}
