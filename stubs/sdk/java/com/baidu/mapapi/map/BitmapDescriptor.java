package com.baidu.mapapi.map;

/**
 * 百度地图 BitmapDescriptor 的替身（该 SDK 无处可取）：只记下图片的资源 id，不加载位图。
 */
public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	/** 没有加载位图，无需释放：空操作 */
	public void recycle() {
	}
}
