package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 百度地图 MapView 的替身（该 SDK 无处可取）：一个可由布局加载的普通空白视图，
 * 不绘制地图、比例尺或缩放按钮，只持有记录地图状态的 BaiduMap。
 */
public class MapView extends FrameLayout {

	private final BaiduMap baiduMap = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return baiduMap;
	}

	/** 不绘制比例尺：空操作 */
	public void showScaleControl(boolean show) {
	}

	/** 不绘制缩放按钮：空操作 */
	public void showZoomControls(boolean show) {
	}

	/** 无地图渲染可恢复：空操作 */
	public void onResume() {
	}

	/** 无地图渲染可暂停：空操作 */
	public void onPause() {
	}

	/** 无地图资源可释放：空操作 */
	public void onDestroy() {
	}
}
