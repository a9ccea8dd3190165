package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

/**
 * 百度地图 GeoCoder 的替身（该 SDK 无处可取）：反向地理编码交给系统的 android.location.Geocoder
 * （SDKInitializer 建的那一个），在工作线程上查询，结果再投递到主线程交给监听器
 * （调用方在 reverseGeoCode 之后才设置监听器）。
 * 坐标不做任何坐标系转换。需先调用 SDKInitializer.initialize。
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener = null;

	private GeoCoder() {
		if(SDKInitializer.getGeocoder() == null) {
			throw new IllegalStateException("SDKInitializer.initialize has not been called");
		}
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String address = SDKInitializer.getAddress(point.latitude, point.longitude);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(listener != null) {
							listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address));
						}
					}
				});
			}
		}).start();
	}
}
