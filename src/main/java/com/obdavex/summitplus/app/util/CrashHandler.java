/*
 * Singleton installed as the process-wide default uncaught-exception handler. init stores the
 * context and the previous default handler; each uncaught throwable is logged with the thread name
 * and package name and then passed to that previous handler.
 */
package com.obdavex.summitplus.app.util;

import android.content.Context;
import android.util.Log;

/**
 * 异常拦截：作为默认的未捕获异常处理器，记录崩溃信息后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getName();

	private static CrashHandler crashHandler = null;

	private Context context = null;

	/**原来的默认处理器*/
	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private CrashHandler() {

	}

	/**
	 * Synchronized lazy creation, so concurrent first calls get the same instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (crashHandler == null) {
			crashHandler = new CrashHandler();
		}
		return crashHandler;
	}

	public void init(Context context) {
		this.context = context;
		// 重复初始化时不把自己记为原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "程序异常退出，线程:" + thread.getName() + " 应用:" + (context != null ? context.getPackageName() : null), ex);
		// Without a previous handler the throwable is only logged and nothing else handles it.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
