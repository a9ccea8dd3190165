/*
 * Logs in, waits until the my-summits list and the summit table both show two joined summits, then
 * confirms the logout dialog and checks every store was reset: the saved password cleared while
 * the account stays, USER_INFO null, no userinfo rows, no joined summit rows, and the user page
 * back in guest form. Waiting for the two joined rows before logging out matters, since a zero
 * count afterwards would otherwise prove nothing about what logout did.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.Summit;

/**
 * 24 注销：确认后密码清掉（账号留着）、USER_INFO 清空、userinfo 表清空、每个峰会行 isjoined 置 0，
 * 三页回到游客状态。
 */
public class LogoutTest extends MainCase {

	@Test
	public void confirmLogoutReturnsToGuest() {
		MainActivity main = launch();
		login(main, "13800138000", "123456");
		waitUntil("my summits", () -> count(mine(main)) == 2);
		DataBaseDao dao = new DataBaseDao(main);
		String[] columns = main.getResources().getStringArray(R.array.string_summit_columns);
		waitUntil("joined rows", () -> joined(dao.selectTab("summit", null, false, columns)) == 2);

		click(main, R.id.right_btn);
		click(main, R.id.logout_btn_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要注销当前用户吗？", ((TextView) dialog.findViewById(R.id.view_alert_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		// The checks below read state directly without polling, so this pause must be long enough
		// for the logout work started by the positive button to finish.
		settle(300);

		SharedPreferences login = main.getSharedPreferences("login", Context.MODE_PRIVATE);
		assertNull(login.getString("password", null));
		assertEquals("13800138000", login.getString("loginaccount", null));
		assertNull(MainApplication.USER_INFO);
		String[] user = main.getResources().getStringArray(R.array.string_user_columns);
		assertEquals(0, dao.selectTab("userinfo", null, false, user[user.length - 1], user[11], user[9], user[7], user[0], user[2], user[3], user[4], user[5], user[6], user[8], user[12], user[13]).size());
		assertEquals(0, joined(dao.selectTab("summit", null, false, columns)));

		assertEquals(1, count(menu(main)));
		assertTrue(shows(main, "游客"));
		assertEquals(View.GONE, main.findViewById(R.id.logout_btn_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn_layout).getVisibility());
		assertEquals(0, count(mine(main)));
	}

	/**
	 * Counts the rows whose isIsjoined flag is true. Each row is cast to Summit, so the list must
	 * come from the summit table; an empty list gives 0.
	 */
	private int joined(List<?> rows) {
		int n = 0;
		for (Object row : rows) {
			n += ((Summit) row).isIsjoined() ? 1 : 0;
		}
		return n;
	}
}
