package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计 MobclickAgent 的替身（该 SDK 无处可取）：不采集也不上报任何数据，两个调用都是空操作。
 */
public class MobclickAgent {

	/** 页面进入：空操作 */
	public static void onResume(Context context) {
	}

	/** 页面离开：空操作 */
	public static void onPause(Context context) {
	}
}
