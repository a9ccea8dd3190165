/*
 * Tests a guest browsing the summit list on the main screen. The first test loads three summits
 * online, checks that each row is stored in SQLite and that each logo and banner is saved as a
 * file, then pull-refreshes. The second test drops the network, checks the hints and the wifi
 * settings shortcut, and reopens the main screen offline so it reads the stored rows. It then
 * marks the database as version 1 so the next open upgrades it, and finally restores wifi.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.util.SQLiteHelper;

/**
 * 1 浏览全部峰会（游客）：在线取列表、行存入 SQLite、标志与横幅存成文件（B6）、下拉刷新；
 * 断网与连网的提示和 network_layout（B1），离线时列表来自 SQLite（B5），旧版本数据库升级后也是。
 */
public class BrowseSummitsTest extends MainCase {

	@Test
	public void browseOnlineCachesRowsAndImagesAndPullRefreshes() {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) == 3);
		assertTrue(shows(main, "中国人工智能产业峰会"));
		// Reads the summit table back using the column names from R.array.string_summit_columns.
		List<?> stored = new DataBaseDao(main).selectTab("summit", null, false, main.getResources().getStringArray(R.array.string_summit_columns));
		assertEquals(3, stored.size());
		// FILE_PATH/<账号>/<类型>/<键>.png，键是地址最后一个“=”之后的部分；游客的账号是 null
		for (Object row : stored) {
			Summit summit = (Summit) row;
			// "null" in the path is the guest account written out as a string.
			assertTrue(new File(MainApplication.FILE_PATH + "/null/home_page/" + key(summit.getLogoStr()) + ".png").exists());
			assertTrue(new File(MainApplication.FILE_PATH + "/null/home_banner/" + key(summit.getBanner()) + ".png").exists());
		}
		View loaded = main.findViewById(R.id.load_success_layout);
		// The success banner only has to become visible, and the row count must still be three
		// after the refresh.
		pull(main.findViewById(R.id.refreshable_view));
		waitUntil("the refresh banner", () -> loaded.getVisibility() == View.VISIBLE);
		assertEquals(3, rows(main, SummitAdapter.class));
	}

	@Test
	public void offlineShowsStoredRowsAndNetworkChangesToggleTheHint() {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) == 3);
		View hint = main.findViewById(R.id.network_layout);
		assertEquals(View.GONE, hint.getVisibility());

		// network(null) simulates losing the connection; the hint should appear and a toast
		// announce the loss.
		network(null);
		waitUntil("the offline hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.string_not_net), toast());
		pull(main.findViewById(R.id.refreshable_view));
		// Pulling while offline produces the not-connected toast, which is read without waiting.
		assertEquals(main.getString(R.string.string_not_connect_no), toast());
		click(main, R.id.not_net_layout);
		// Tapping the offline layout opens the system wifi settings.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// 离线时再打开首页：列表来自 SQLite
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the stored list", () -> rows(offline, SummitAdapter.class) == 3);
		assertTrue(shows(offline, "长三角智慧城市论坛"));

		// 旧版本（1）的数据库，表和索引都已存在：升级后离线列表照样来自 SQLite
		SQLiteHelper.getSqliteHelper().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(main.getString(R.string.string_product_name)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Setting version 1 while the tables and indexes stay in place makes the next open run the
		// upgrade over objects that already exist.
		db.setVersion(1);
		db.close();
		MainActivity upgraded = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the stored list after the upgrade", () -> rows(upgraded, SummitAdapter.class) == 3);

		network(wifi());
		// The hint belongs to the first screen, which still reacts to the reconnect.
		waitUntil("the hint to go", () -> hint.getVisibility() == View.GONE);
		assertTrue(toast(), toast().startsWith("已连接到WiFi网络"));
	}

	/**
	 * Returns the part after the last "="; with no "=", lastIndexOf gives -1 and the whole url
	 * comes back.
	 */
	private static String key(String url) {
		return url.substring(url.lastIndexOf("=") + 1);
	}
}
