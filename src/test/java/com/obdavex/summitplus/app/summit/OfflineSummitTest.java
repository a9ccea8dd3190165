/*
 * Checks that a summit detail seen once online can be shown again with no network. The detail is
 * opened online and the main list refreshed. The active network is then cleared in Robolectric,
 * and the test waits for the app's network flag to drop before reopening the detail. It then
 * clicks the venue-map section and looks up the coordinates through the keys placed in the map
 * intent.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.MyLocationMap;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Place;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.util.CacheUtil;

/** 3b 离线：看过的峰会在断网后从 SQLite 显示，交给会场地图的会场坐标与后台给的一致 */
public class OfflineSummitTest extends SummitCase {
	@Test
	public void offlineDetailFromSqlite() {
		MainActivity main = openMain(null);
		SummitInfoActivity online = openSummit(main, AI);
		waitUntil("the detail", () -> shows(online, "智能融合"));
		online.finish();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		Object before = list.getItemAtPosition(0);
		pull(main.findViewById(R.id.refreshable_view));
		// The identity check makes sure the list holds items from the refresh, not from the first
		// load.
		waitUntil("the refreshed list", () -> list.getItemAtPosition(0) != before);

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the offline condition that MainApplication.IS_NET_AVAILABLE is
		// awaited to follow.
		shadowOf(manager).setActiveNetworkInfo(null);
		waitUntil("offline", () -> !MainApplication.IS_NET_AVAILABLE);
		SummitInfoActivity info = openSummit(main, AI);
		waitUntil("the stored detail", () -> rows(info, SummitInfoAdapter.class) == 4);
		assertEquals("中国人工智能产业峰会", text(info, R.id.summit_title));
		assertEquals("国家会议中心", text(info, R.id.summit_summary));

		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 3, 3);
		Intent map = shadowOf(info).getNextStartedActivity();
		assertEquals(MyLocationMap.class.getName(), map.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<Summit> summits = (List<Summit>) CacheUtil.init().getCommonCache(map.getStringExtra("cache_key"));
		// The map intent carries only keys; the venue itself is resolved through CacheUtil with
		// them.
		Place place = CacheUtil.init().getSummit(map.getIntExtra("summit_key", -1), summits).getSummitInfo().getPlace();
		assertEquals("116.3952", place.getLongitude());
		assertEquals("40.0012", place.getLatitude());
	}
}
