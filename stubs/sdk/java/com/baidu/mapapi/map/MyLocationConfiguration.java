package com.baidu.mapapi.map;

/**
 * 百度地图 MyLocationConfiguration 的替身（该 SDK 无处可取）：我的位置图层的显示模式、
 * 是否显示方向和自定义图标；BaiduMap 据模式决定地图是否跟随位置。
 */
public class MyLocationConfiguration {

	public enum LocationMode {
		/** 普通：地图不随位置移动 */
		NORMAL,
		/** 跟随：地图中心随位置移动 */
		FOLLOWING
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
