package com.baidu.mapapi.map;

/**
 * 百度地图 BitmapDescriptor 的替身（该 SDK 无处可取）：标注的图标描述，不加载位图。
 */
public class BitmapDescriptor {

	/** 没有加载位图，无需释放：空操作 */
	public void recycle() {
	}
}
