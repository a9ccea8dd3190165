/*
 * Logs in, opens another screen, then changes the password directly on the test backend using the
 * current token, so that token stops working. Pull-refreshing the my-summits tab then meets the
 * server's rejection. The test follows the whole logout path: the user is cleared, other screens
 * finish, the message shows, login opens with the account kept and the saved password removed, and
 * the guest menu returns.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AboutActivity;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * B4 服务器强制注销：密码在别处改了，旧 token 失效；下拉刷新“我的峰会”得到 1010，
 * 提示文字、其它界面都关掉、注销并打开登录页（也是 1 的服务器出错分支）。
 */
public class ForcedLogoutTest extends MainCase {

	@Test
	public void code1010LogsOutAndOpensLogin() throws Exception {
		MainActivity main = launch();
		login(main, "13800138000", "123456");
		// Two of my summits confirm the login worked before the token is invalidated.
		waitUntil("my summits", () -> count(mine(main)) == 2);
		click(main, R.id.right_btn);
		tap(menu(main), 2);
		AboutActivity about = next(main);
		// The token is read from the live session, so the backend call invalidates exactly this
		// session's token.
		changePasswordElsewhere(MainApplication.USER_INFO.getToken());

		click(main, R.id.center_btn);
		pull(main.findViewById(R.id.center_layout).findViewById(R.id.refreshable_view));
		// Waits for both the cleared user and the finished About screen.
		waitUntil("the forced logout", () -> MainApplication.USER_INFO == null && about.isFinishing());
		waitUntil("the error text", () -> "登录已失效，请重新登录".equals(toast()));
		LoginActivity login = next(main);
		assertEquals("13800138000", ((TextView) login.findViewById(R.id.account_et)).getText().toString());
		// The saved password is gone from the "login" preferences, while the account stays in the
		// form.
		assertNull(main.getSharedPreferences("login", 0).getString("password", null));
		// The menu shrinks to a single entry, the guest menu.
		waitUntil("the guest menu", () -> count(menu(main)) == 1);
		assertTrue(shows(main, "请先登录，再查看我的峰会"));
	}

	/** 另一台设备上改了密码 */
	private void changePasswordElsewhere(String token) throws Exception {
		// The JSON argument carries useruid 1, the token and the old and new passwords, and is
		// URL-encoded into arguments[].
		String json = "{\"useruid\":1,\"token\":\"" + token + "\",\"oldpassword\":\"123456\",\"newpassword\":\"abc123\"}";
		URL url = new URL("http://127.0.0.1:" + backend.getPort() + "/summitplus/api/AppClientServlet?serviceName=com.obdavex.summitplus.service.UserService&method=userPWModify&arguments[]=" + URLEncoder.encode(json, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		// A 200 reply confirms the change reached the backend before the refresh.
		assertEquals(200, connection.getResponseCode());
	}
}
