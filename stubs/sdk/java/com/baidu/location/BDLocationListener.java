package com.baidu.location;

/**
 * 百度定位 BDLocationListener 的替身（该 SDK 无处可取）：LocationClient 在主线程上报每次定位结果。
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
