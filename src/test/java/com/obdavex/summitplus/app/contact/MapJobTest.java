/*
 * Exercises the venue map screen: the marker position after coordinate conversion, the
 * reverse-geocoded address title, the my-location and venue buttons, the map type buttons and the
 * two side menus. The address helper fixes the single answer the shadow Geocoder gives. The test
 * therefore sets it before each action that geocodes, and the title then shows which lookup ran
 * last.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MyLocationMap;

/**
 * 15 会场地图：会场坐标经坐标转换服务（GCJ-02 → BD-09，coords 为“经度,纬度”，回复 x 为经度、y 为纬度）
 * 再反向地理编码，标注落在会场并显示地址；定位、会场、地图类型按钮和左右两个菜单。
 */
public class MapJobTest extends ContactScreens {
	@Test
	public void venueMap() {
		// Set before the map opens, so the very first lookup already returns the venue address.
		address("北京市朝阳区天辰东路7号");
		MyLocationMap map = openMenu(openSummit(launch(), 1, false), 3, false);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bd_mapview)).getMap();
		// The marker appears only after the conversion reply arrives, so the test waits for it.
		waitUntil("the venue marker", () -> baiduMap.getMarkers().size() == 1);
		// 国家会议中心：GCJ-02 经度 116.3952、纬度 40.0012，转成 BD-09 约 +0.0065 / +0.006
		LatLng venue = baiduMap.getMarkers().get(0).getPosition();
		// With the offsets above, 40.0012 + 0.006 = 40.0072 and 116.3952 + 0.0065 = 116.4017; the
		// 0.001 tolerance absorbs the exact conversion formula.
		assertEquals(40.0072, venue.latitude, 0.001);
		assertEquals(116.4017, venue.longitude, 0.001);
		assertEquals("北京市朝阳区天辰东路7号", title(map));

		// A different address here lets the title prove that the location button caused a new
		// lookup.
		address("北京市东城区东长安街");
		// Grants the location permission and enables GPS before simulating a fix at 39.9087,
		// 116.3975.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(here);
		click(map, R.id.location_btn);
		waitUntil("my location", () -> "北京市东城区东长安街".equals(title(map)));
		assertEquals(39.9087, baiduMap.getLocationData().latitude, 1e-6);
		// Both the location layer and the camera target must move to the fix.
		assertEquals(39.9087, baiduMap.getMapStatus().target.latitude, 1e-6);

		// The title is checked right after the click without waiting, so the venue button's lookup
		// and camera move must complete synchronously.
		address("北京市朝阳区天辰东路7号");
		click(map, R.id.summit_btn);
		assertEquals("北京市朝阳区天辰东路7号", title(map));
		// The camera returns exactly to the stored marker position, hence the tight tolerance.
		assertEquals(venue.latitude, baiduMap.getMapStatus().target.latitude, 1e-9);
		assertEquals(venue.longitude, baiduMap.getMapStatus().target.longitude, 1e-9);

		click(map, R.id.satellite_btn);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
		click(map, R.id.common_btn);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());

		click(map, R.id.left_menu_layout);
		// Each side menu starts a view of a fixed web address.
		assertEquals("http://bus.ctrip.com", shadowOf(map).getNextStartedActivity().getDataString());
		click(map, R.id.right_menu_layout);
		assertEquals("http://hotels.ctrip.com", shadowOf(map).getNextStartedActivity().getDataString());
	}

	/** 系统 Geocoder 对任何坐标都给出这个地址 */
	private void address(String line) {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(Collections.singletonList(address));
	}

	private String title(MyLocationMap map) {
		return ((TextView) map.findViewById(R.id.location_title)).getText().toString();
	}
}
