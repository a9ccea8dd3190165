package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位 LocationClient 的替身（该 SDK 无处可取）：start 之后取系统 LocationManager 各个已启用
 * 定位源中最新的已知位置（不开 GPS 时跳过 GPS），需要地址时在工作线程上用系统 Geocoder 查询
 * （SDKInitializer 建的那一个，未初始化时不查地址），再在主线程上报给注册的 BDLocationListener；
 * scanSpan 不小于 1000 毫秒时按该间隔重复，直到 stop。
 * 没有已知位置时这一轮不上报。
 */
public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if(!started) return;
			locate();
			if(option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if(!listeners.contains(listener)) listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if(started) return;
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private void locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for(String provider : manager.getProviders(true)) {
			if(!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
			try {
				Location location = manager.getLastKnownLocation(provider);
				if(location != null && (last == null || location.getTime() > last.getTime())) last = location;
			} catch(SecurityException e) {
				e.printStackTrace();
			}
		}
		// With no cached fix this stub reports nothing for the round, while the Baidu SDK calls
		// onReceiveLocation with a result whose location type marks the failure. The stub also
		// only reads last known system positions and never requests a new fix.
		if(last == null) return;
		final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
		if(!option.isNeedAddress) {
			report(location);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				location.setAddrStr(SDKInitializer.getAddress(location.getLatitude(), location.getLongitude()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						report(location);
					}
				});
			}
		}).start();
	}

	/** 在主线程上报；stop 之后到达的结果丢弃 */
	private void report(BDLocation location) {
		if(!started) return;
		for(BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
