package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 MarkerOptions 的替身（该 SDK 无处可取）：要添加的标注的位置（可链式设置；图标不绘制）。
 */
public class MarkerOptions {

	LatLng position = null;

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
