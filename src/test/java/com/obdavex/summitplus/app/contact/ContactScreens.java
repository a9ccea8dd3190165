/*
 * Shared navigation helpers for the contact screen tests. From the main screen they find a summit
 * row, open its detail menu and pick a menu row, and they also click rows, or buttons inside rows,
 * of any list. Each helper waits for asynchronously loaded lists before clicking and returns the
 * activity the click started via next(). Callers therefore chain openSummit, then openMenu, then
 * the row helpers, in that order.
 */
package com.obdavex.summitplus.app.contact;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * 讲者、赞助商、参会者、资料、私聊与地图的测试都从启动页进入：
 * （需要时）从首页登录，点峰会行进入峰会详情，再点峰会菜单的某一行。
 */
abstract class ContactScreens extends AppTestCase {
	/** 种子账号 13800138000 已加入峰会 1 */
	static final String ACCOUNT = "13800138000";

	/** 首页左侧峰会列表中点峰会 summituid 的行；joined 时等到列表显示已加入 */
	SummitInfoActivity openSummit(MainActivity main, int summituid, boolean joined) {
		// Polls until the summit row exists and, when joined is requested, shows as joined for a
		// validated user.
		waitUntil("the summit list", () -> position(main, summituid, joined) >= 0);
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The position is looked up again because the list may have been rebuilt during the wait.
		int position = position(main, summituid, joined);
		list.performItemClick(list, position, position);
		return next(main);
	}

	/** 峰会详情菜单的第 row 行（加入后 8 行，否则 4 行） */
	<T extends Activity> T openMenu(SummitInfoActivity info, int row, boolean joined) {
		// The menu length shows membership: 8 rows once joined and 4 otherwise, so waiting on the
		// count also waits for the right menu.
		waitUntil("the summit menu", () -> rows(info, SummitInfoAdapter.class) == (joined ? 8 : 4));
		AdapterView<?> menu = (AdapterView<?>) info.findViewById(R.id.summit_info_listview);
		menu.performItemClick(menu, row, row);
		return next(info);
	}

	/** 从启动页登录，打开峰会 1 的菜单第 row 行 */
	<T extends Activity> T openJoined(int row) {
		MainActivity main = launch();
		login(main, ACCOUNT, "123456");
		// Always opens summit 1 with the seed account, which has already joined it.
		return openMenu(openSummit(main, 1, true), row, true);
	}

	/** 点列表中第 position 行 */
	void clickRow(Activity activity, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// A fresh row view built from the adapter is passed as the clicked view, so listeners that
		// read the view get a real row even though the list has laid nothing out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** 行视图中的某个按钮（带着行位置的 tag）被点 */
	void clickInRow(Activity activity, int listId, int position, int id) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		// The row is built fresh from the adapter rather than taken from the screen, so this works
		// even when the list has no laid-out children.
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(id).performClick();
	}

	private int position(MainActivity main, int summituid, boolean joined) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Until the summit adapter is installed there is no row to find, and -1 keeps waitUntil
		// polling.
		if (list == null || !(list.getAdapter() instanceof SummitAdapter)) {
			return -1;
		}
		SummitAdapter adapter = (SummitAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getSummituid() == summituid
					&& (!joined || (adapter.getItem(i).isIsjoined() && MainApplication.USER_INFO.isValidate()))) {
				return i;
			}
		}
		return -1;
	}
}
