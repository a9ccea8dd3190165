package com.baidu.mapapi.map;

/**
 * 百度地图 MapStatusUpdate 的替身（该 SDK 无处可取）：要换成的地图状态，交给 BaiduMap.animateMapStatus。
 */
public class MapStatusUpdate {

	final MapStatus mapStatus;

	MapStatusUpdate(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}
}
