/*
 * Seeds a stored user whose password the server rejects, launches main and lets the re-login timer
 * fail until the static failure counter reaches 10. A logout is then expected: USER_INFO null, the
 * counter back at 0, the saved password removed, and LoginActivity started with the stored account
 * already filled in, followed by the error-code toast.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.widget.TextView;

import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * B3 自动重新登录失败：保存的密码已不对，定时器每 5 秒重试，第 10 次失败后注销并打开登录页，
 * 登录页预填保存的账号。
 */
public class RestoreFailureTest extends MainCase {

	@Test
	public void tenFailedReloginsLogOutAndOpenLogin() {
		// 计数从 8 起（前 8 次失败已经发生），只等最后两次真实的失败，免得等上一分钟
		RequestHttpCallback.requestHttpUserLoginFail = 8;
		storeUser("000000");
		MainActivity main = launch();
		waitUntil("two failed re-logins", () -> RequestHttpCallback.requestHttpUserLoginFail == 10);
		waitUntil("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertNull(MainApplication.USER_INFO);
		assertEquals(0, RequestHttpCallback.requestHttpUserLoginFail);
		assertNull(main.getSharedPreferences("login", 0).getString("password", null));
		LoginActivity login = next(main);
		assertEquals("13800138000", ((TextView) login.findViewById(R.id.account_et)).getText().toString());
		// Lets the toast for the failure appear before it is read.
		settle(100);
		assertEquals(main.getString(R.string.string_error_code_1000), toast());
	}
}
