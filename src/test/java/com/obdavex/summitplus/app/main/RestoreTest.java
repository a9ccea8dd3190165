/*
 * Starts offline with a stored user and expects USER_INFO to be a temporary user built from the
 * userinfo row, with the full three-row user menu and the logout button shown. Wi-Fi is then
 * switched on, and the timer's re-login must list two joined summits and load the full profile.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * B3 启动恢复与自动重新登录（及 B5 离线缓存）：上次登录留下 userinfo 行和保存的账号密码；
 * 断网打开首页时 userinfo 行成为临时用户，“我的”页显示完整菜单；网络恢复后定时器用
 * 保存的账号密码登录并取个人资料，“我的峰会”列出来。
 */
public class RestoreTest extends MainCase {

	@Test
	public void storedUserShowsOfflineAndTimerLogsInWhenOnline() {
		// Going offline before launch keeps the restore from logging in at once, so the
		// temporary-user state can be seen first.
		network(null);
		storeUser("123456");
		MainActivity main = launch();
		waitUntil("the stored user", () -> MainApplication.USER_INFO.isTemp() && count(menu(main)) == 3);
		assertEquals("华云科技", MainApplication.USER_INFO.getCompany());
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout_btn_layout).getVisibility());

		network(wifi());
		waitUntil("my summits", () -> count(mine(main)) == 2);
		assertTrue(shows(main, "13800138000"));
		waitUntil("the profile", () -> MainApplication.USER_INFO.isValidate() && MainApplication.USER_INFO.isProfile());
		assertEquals("产品经理", MainApplication.USER_INFO.getJobtitle());
	}
}
