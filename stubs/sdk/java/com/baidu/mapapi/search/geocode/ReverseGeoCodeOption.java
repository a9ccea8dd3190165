package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 ReverseGeoCodeOption 的替身（该 SDK 无处可取）：反向地理编码要查询的坐标点。
 */
public class ReverseGeoCodeOption {

	LatLng location = null;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
