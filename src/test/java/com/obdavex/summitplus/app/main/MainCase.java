/*
 * Shared steps for the main-screen tests: seeding a user as if an earlier login had left it,
 * finding the lists on the my-summits and user pages, counting and tapping their rows, and setting
 * the device network through the Robolectric connectivity shadow. Tests call storeUser and network
 * before launch so the activity starts from that state.
 */
package com.obdavex.summitplus.app.main;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Vector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;

/** 首页各项功能测试共用的几步：上次登录留下的用户、切换网络、取某一页的列表、点行 */
abstract class MainCase extends AppTestCase {

	/** 上次登录留下的：userinfo 行（应用自己写的那几列）和偏好 "login" 里的账号密码 */
	protected void storeUser(String password) {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// Stores the account and password in the preference file "login" under the keys
		// "loginaccount" and "password", the same keys the login and logout tests read back.
		app.saveUserInfo("login", "13800138000", password, "loginaccount", "password");
		String[] c = app.getResources().getStringArray(R.array.string_user_columns);
		// Only four columns are written, at indexes 11, 9, 7 and 0 of string_user_columns, getting
		// "1", the account, the password and the company value in that order.
		new DataBaseDao(app).replaceData("userinfo", new Vector<String>(Arrays.asList(c[11], c[9], c[7], c[0])),
				new Vector<String>(Arrays.asList("1", "13800138000", password, "华云科技")));
	}

	/** 中间页（我的峰会）的列表 */
	protected ListView mine(MainActivity main) {
		return (ListView) main.findViewById(R.id.center_layout).findViewById(android.R.id.list);
	}

	/** 右边页（我的）的列表 */
	protected ListView menu(MainActivity main) {
		// The user page's list is reached through the parent of the logout button layout.
		return (ListView) ((View) main.findViewById(R.id.logout_btn_layout).getParent()).findViewById(android.R.id.list);
	}

	protected int count(ListView list) {
		// Gives -1 while no adapter is set, so a wait for a count of 0 cannot pass before the list
		// has been filled at all.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** 点列表的一行 */
	protected void tap(ListView list, int position) {
		// The row view is built from the adapter instead of taken from laid-out children, so the
		// tap works on a list that was never measured; the short settle lets the click's work run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle(50);
	}

	/** 设备的当前网络；null 为断网 */
	protected void network(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	protected NetworkInfo wifi() {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
	}
}
