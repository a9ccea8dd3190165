package com.baidu.mapapi.map;

/**
 * 百度地图 MyLocationConfiguration 的替身（该 SDK 无处可取）：我的位置图层的显示模式；
 * BaiduMap 据模式决定地图是否跟随位置。方向与自定义图标不绘制。
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		/** 跟随：地图中心随位置移动 */
		FOLLOWING
	}

	public final LocationMode locationMode;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
	}
}
