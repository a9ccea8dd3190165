package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 Marker 的替身（该 SDK 无处可取）：BaiduMap.addOverlay 添加的一个标注，记下位置。
 */
public class Marker {

	private final LatLng position;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
