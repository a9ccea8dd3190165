/*
 * Checks the user page first as a guest, with one menu row that opens About, then after login,
 * with three rows opening the QR card, change password and About in that order, and the avatar
 * area opening the profile. The card intent must also carry a link built from the user's token.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AboutActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.ModifyPasswordActivity;
import com.obdavex.summitplus.app.activity.MyQrCodeCardActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * 3 “我的”页：游客只有“关于我们”；登录后三行（二维码、修改密码、关于），各自打开对应界面，
 * 头像一栏打开个人资料。
 */
public class UserMenuTest extends MainCase {

	@Test
	public void menuRowsForGuestAndUser() {
		MainActivity main = launch();
		click(main, R.id.right_btn);
		ListView menu = menu(main);
		assertEquals(1, count(menu));
		assertTrue(shows(main, "游客"));
		assertEquals(View.GONE, main.findViewById(R.id.logout_btn_layout).getVisibility());
		tap(menu, 0);
		assertEquals(AboutActivity.class.getName(), started(main).getComponent().getClassName());

		login(main, "13800138000", "123456");
		waitUntil("my summits", () -> count(mine(main)) == 2);
		click(main, R.id.right_btn);
		ListView rows = menu(main);
		assertEquals(3, count(rows));
		assertEquals(View.VISIBLE, main.findViewById(R.id.logout_btn_layout).getVisibility());
		tap(rows, 0);
		Intent card = started(main);
		assertEquals(MyQrCodeCardActivity.class.getName(), card.getComponent().getClassName());
		// The link is the literal "1," followed by the logged-in user's token.
		assertEquals("1," + MainApplication.USER_INFO.getToken(), card.getStringExtra("link"));
		tap(rows, 1);
		assertEquals(ModifyPasswordActivity.class.getName(), started(main).getComponent().getClassName());
		tap(rows, 2);
		assertEquals(AboutActivity.class.getName(), started(main).getComponent().getClassName());
		click(main, R.id.right_center_layout);
		assertEquals(UserInfoActivity.class.getName(), started(main).getComponent().getClassName());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the activity started
	 * after the previous read; taps and reads must stay paired.
	 */
	private Intent started(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}
}
