/*
 * Starts as a guest on the my-summits page, where the list layout is hidden and a login prompt is
 * shown, logs in through LoginActivity with a different account from the other tests, and after
 * the result is returned expects two joined summits, the list visible and the login button hidden.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;

/**
 * 2 我的峰会：游客看到登录按钮，点它登录，回来后列出已加入的峰会。
 */
public class MySummitsTest extends MainCase {

	@Test
	public void guestLogsInFromMySummitsAndSeesJoinedSummits() {
		MainActivity main = launch();
		click(main, R.id.center_btn);
		assertTrue(shows(main, "请先登录，再查看我的峰会"));
		assertEquals(View.GONE, main.findViewById(R.id.center_layout).getVisibility());
		click(main, R.id.login_btn_layout);
		LoginActivity login = next(main);
		type(login, R.id.account_et, "15800158000");
		type(login, R.id.password_et, "654321");
		click(login, R.id.login_btn_layout);
		waitUntil("the login screen to close", login::isFinishing);
		// The list is only expected to fill after main has received the login result.
		returnResult(main, login);

		waitUntil("my summits", () -> count(mine(main)) == 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.center_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_btn_layout).getVisibility());
		assertTrue(shows(main, "长三角智慧城市论坛"));
	}
}
