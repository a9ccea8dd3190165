package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * 百度地图 GeoCoder 的替身（该 SDK 无处可取）：反向地理编码交给系统的 android.location.Geocoder
 * （SDKInitializer 建的那一个），在工作线程上查询，结果再投递到主线程交给监听器
 * （调用方在 reverseGeoCode 之后才设置监听器）。
 * 坐标不做任何坐标系转换。需先调用 SDKInitializer.initialize。
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Geocoder geocoder;
	private OnGetGeoCoderResultListener listener = null;

	private GeoCoder() {
		geocoder = SDKInitializer.getGeocoder();
		if(geocoder == null) {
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
		new Thread(() -> {
			final String address = getAddress(point);
			handler.post(() -> {
				if(listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address));
				}
			});
		}).start();
	}

	/** 系统 Geocoder 给出的第一个地址的各行连起来；查不到或出错时为 null */
	private String getAddress(LatLng point) {
		try {
			List<Address> list = geocoder.getFromLocation(point.latitude, point.longitude, 1);
			if(list == null || list.isEmpty()) return null;
			Address address = list.get(0);
			StringBuilder builder = new StringBuilder();
			for(int i = 0; i <= address.getMaxAddressLineIndex(); i ++) {
				builder.append(address.getAddressLine(i));
			}
			return builder.length() > 0 ? builder.toString() : null;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
