package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

/**
 * 百度地图 SDKInitializer 的替身（该 SDK 无处可取）：用应用的 Context 建一个系统
 * android.location.Geocoder，GeoCoder 与 LocationClient 共用它查地址
 * （测试可经 getGeocoder() 交给它地址）。
 */
public class SDKInitializer {

	private static Geocoder geocoder = null;

	public static void initialize(Context context) {
		geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
	}

	/** initialize 之前为 null */
	public static Geocoder getGeocoder() {
		return geocoder;
	}
}
