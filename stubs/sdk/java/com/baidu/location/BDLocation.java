package com.baidu.location;

/**
 * 百度定位 BDLocation 的替身（该 SDK 无处可取）：一次定位结果，取自系统 LocationManager 的位置，
 * 地址取自系统 Geocoder（未要求地址或查不到时为 null）。
 */
public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final float radius;
	private String addrStr = null;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度半径（米） */
	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
