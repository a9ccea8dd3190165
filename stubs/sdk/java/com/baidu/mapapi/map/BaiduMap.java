package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图 BaiduMap 的替身（该 SDK 无处可取）：不绘制，只记下地图类型、我的位置数据、
 * 地图状态（中心点、缩放）和添加的标注，测试可通过 getter 读出。
 * 跟随模式下每次新的位置数据都会把地图中心移到该位置。
 */
public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled = false;
	private MyLocationConfiguration configuration = null;
	private MyLocationData locationData = null;
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private final List<Marker> markers = new ArrayList<Marker>();

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	/** 不绘制路况图层：空操作 */
	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
		// 跟随模式：地图中心随位置移动，缩放不变
		if(myLocationEnabled && data != null && configuration != null
				&& configuration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
			mapStatus = new MapStatus.Builder().target(new LatLng(data.latitude, data.longitude)).zoom(mapStatus.zoom).build();
		}
	}

	/** 最后一次设置的位置数据，未设置时为 null */
	public MyLocationData getLocationData() {
		return locationData;
	}

	/** 不做动画，直接换成新的地图状态 */
	public void animateMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options.position);
		markers.add(marker);
		return marker;
	}

	/** 按添加顺序的全部标注 */
	public List<Marker> getMarkers() {
		return markers;
	}
}
