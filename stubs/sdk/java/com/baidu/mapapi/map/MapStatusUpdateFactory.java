package com.baidu.mapapi.map;

/**
 * 百度地图 MapStatusUpdateFactory 的替身（该 SDK 无处可取）：由 MapStatus 生成 MapStatusUpdate。
 */
public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
		return new MapStatusUpdate(mapStatus);
	}
}
