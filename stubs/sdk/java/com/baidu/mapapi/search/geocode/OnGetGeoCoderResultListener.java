package com.baidu.mapapi.search.geocode;

/**
 * 百度地图 OnGetGeoCoderResultListener 的替身（该 SDK 无处可取）：GeoCoder 查询结果的回调，在主线程调用。
 */
public interface OnGetGeoCoderResultListener {

	/** 地址 → 坐标的结果 */
	void onGetGeoCodeResult(GeoCodeResult result);

	/** 坐标 → 地址的结果 */
	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
