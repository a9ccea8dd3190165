package com.baidu.mapapi.model;

/**
 * 百度地图 LatLng 的替身（该 SDK 无处可取）：一个纬度/经度坐标点。
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
