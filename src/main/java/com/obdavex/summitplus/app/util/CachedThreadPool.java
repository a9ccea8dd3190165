package com.obdavex.summitplus.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 软件缓存线程池
 */
public class CachedThreadPool {

	// ExecutorService中文意思为执行者(服务)
	private static ExecutorService service;

	/**
	 * 作为工具类，为了阻止构造函数被调用，这里写个私有的构造方法，防止类被实例化
	 */
	private CachedThreadPool() {

	}

	/**
	 * Lazy creation is synchronized, so concurrent first calls share one pool.
	 */
	private static synchronized void init() {
		if (service == null) {
			// A cached pool makes threads on demand and reuses idle ones, so tasks never queue
			// behind each other.
			service = Executors.newCachedThreadPool();
		}
	}

	/**
	 * 在线程池中执行任务
	 * 
	 * @param runnable
	 */
	public static void execute(Runnable runnable) {
		init();
		service.execute(runnable);
	}

	public static ExecutorService getService() {
		init();
		return service;
	}
}
