package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 ReverseGeoCodeResult 的替身（该 SDK 无处可取）：反向地理编码的结果，
 * 查询的坐标点和系统 Geocoder 给出的地址（查不到时为 null）。
 */
public class ReverseGeoCodeResult {

	private final LatLng location;
	private final String address;

	ReverseGeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}
}
