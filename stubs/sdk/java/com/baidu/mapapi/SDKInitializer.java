package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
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

	/** 系统 Geocoder 给出的第一个地址的各行连起来；未初始化、查不到或出错时为 null */
	public static String getAddress(double latitude, double longitude) {
		try {
			List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
			if(list == null || list.isEmpty()) return null;
			Address address = list.get(0);
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i <= address.getMaxAddressLineIndex(); i ++) {
				builder.append(address.getAddressLine(i));
			}
			return builder.length() > 0 ? builder.toString() : null;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
