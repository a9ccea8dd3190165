package com.baidu.mapapi.map;

/**
 * 百度地图 BitmapDescriptorFactory 的替身（该 SDK 无处可取）：由资源 id 生成图标描述。
 * 调用方在 Activity 字段初始化时使用（还没有 Context），所以不加载图片。
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
