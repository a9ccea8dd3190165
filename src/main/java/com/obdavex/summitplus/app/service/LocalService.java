/*
 * Keeps app-wide network state current and starts a background lookup of the mobile provider name.
 * A Timer task polls NetworkCheck every 500 ms and writes the results into static MainApplication
 * flags. When the connection type changes, it posts a toast and a broadcast to MenuLeftFragment
 * through a main-thread Handler. Clients bind through AppBinder to reach the running service.
 * onDestroy cancels the timer.
 */
package com.obdavex.summitplus.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.fragment.MenuLeftFragment;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.util.NetworkCheck;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地服务
 */
public class LocalService extends Service {
	private static final String TAG = LocalService.class.getName();

	public MainApplication mainApplication = null;
	//网络检测
	private NetworkCheck networkCheck = null;

	private Handler handler;
	
	private AppBinder binder;

	private Timer timer;

	/**
	 * Activity与Service通信
	 *
	 */
	public class AppBinder extends Binder {
		/**
		 * Package-private, so only classes in this package can reach the service through the
		 * binder.
		 */
		LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Created once and kept, so every bind returns the same binder instance.
		if (binder == null) {
			binder = new AppBinder();
		}
		return binder;
	}

	/**
	 * 创建service 执行程序
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		MLog.logInfo(TAG, "service is start");
		mainApplication = (MainApplication) getApplication();
		networkCheck = new NetworkCheck(LocalService.this);
		// The Handler belongs to the thread that runs onCreate, the main thread, so the toasts and
		// broadcasts posted from the timer thread run there.
		handler = new Handler();


		// Must follow the networkCheck and handler setup, because the first tick runs at once on
		// the timer thread and uses both.
		controlNet();

		//获取运营商名称
		registerContentObserver();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	/**
	 * 销毁service
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling thread; without this the task would keep writing MainApplication flags
		// after the service is gone.
		timer.cancel();
	}

	/**
	 * 监测网络
	 */
	public void controlNet() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {
					// These static flags are written from the timer thread, not the main thread.
					MainApplication.IS_WIFI = networkCheck.isWifi();
					MainApplication.IS_3G = networkCheck.is3G();
					MainApplication.IS_NET_AVAILABLE = networkCheck.isNetworkAvailable();
					if (MainApplication.IS_WIFI) {
						// A message goes out only when the type changes from a different nonzero
						// value. For example, NET_TYPE 2 with Wi-Fi now up posts a toast and a
						// broadcast and then sets 1; the next tick sees 1 and posts nothing. A
						// value of 0 posts nothing.
						if (MainApplication.NET_TYPE != 1
								&& MainApplication.NET_TYPE != 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									MLog.makeLongText(String.format(getResources().getString(R.string.string_wifi_connect_success),mainApplication.getWifiName()));
									mainApplication.sendBroadcastToUi(MenuLeftFragment.class, MainApplication.CONNECTED_YES);
								}
							});
						}
						// The codes are 1 for Wi-Fi, 2 for mobile and 3 for no network. The code
						// is stored after the post is queued, so later ticks treat the state as
						// unchanged.
						MainApplication.NET_TYPE = 1;
					} else if (MainApplication.IS_3G) {
						// With no provider name yet, only the toast is skipped; the change is still
						// announced.
						if (MainApplication.NET_TYPE != 2
								&& MainApplication.NET_TYPE != 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (MainApplication.PROVIDER_NAME != null)
										MLog.makeLongText(String.format(getResources().getString(R.string.string_g3_connect_success),MainApplication.PROVIDER_NAME));
									mainApplication.sendBroadcastToUi(MenuLeftFragment.class, MainApplication.CONNECTED_YES);
								}
							});
						}
						MainApplication.NET_TYPE = 2;
					} else {
						if (MainApplication.NET_TYPE != 3
								&& MainApplication.NET_TYPE != 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									MLog.makeLongText(getResources().getString(R.string.string_not_net));
									mainApplication.sendBroadcastToUi(MenuLeftFragment.class, MainApplication.CONNECTED_NO);
								}
							});
						}
						MainApplication.NET_TYPE = 3;
					}
				} catch (Exception e) {
					// Catching here keeps the Timer alive; an exception escaping a TimerTask would
					// end the timer thread and stop all later checks.
					e.printStackTrace();
				}
			}
		};

		// onDestroy 取消这个定时器
		timer = new Timer();
		// The first run has no delay and then repeats every 500 ms, with each delay measured from
		// the previous run.
		timer.schedule(task, 0, 500);
	}

	/**
	 * 后台获取运营商名称
	 */
	public void registerContentObserver(){
        // The provider-name lookup runs on the shared cached pool, off the main thread, and any
        // failure is only printed.
        CachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mainApplication.getProvidersName();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
