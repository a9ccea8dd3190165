/*
 * Static helpers: logInfo writes info logs only in debug builds, and the toast methods post a
 * Toast to the handler given to init, so they may be called from any thread once init has run.
 */
package com.obdavex.summitplus.app.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obdavex.summitplus.app.BuildConfig;

/**
 * 日志与Toast提示工具：Toast通过初始化时传入的主线程Handler显示，工作线程中也可调用
 */
public class MLog {

	private static Context context = null;

	private static Handler handler = null;

	/**
	 * 初始化，在MainApplication中调用
	 * 
	 * @param mContext 应用上下文
	 * @param mHandler 主线程Handler
	 */
	public static void init(Context mContext, Handler mHandler) {
		context = mContext;
		handler = mHandler;
	}

	/**
	 * 调试版本输出日志
	 */
	public static void logInfo(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * 长时间Toast提示，显示时间3.5S
	 */
	public static void makeLongText(String msg) {
		make(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 短时间Toast提示，显示时间2.0S
	 */
	public static void makeShortText(String msg) {
		make(msg, Toast.LENGTH_SHORT);
	}

	private static void make(final String text, final int duration) {
		// Before init, either field is null and the toast is dropped without error.
		if (context == null || handler == null) {
			return;
		}
		// Posting moves Toast creation onto the handler's thread, so the caller's thread does not
		// matter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
