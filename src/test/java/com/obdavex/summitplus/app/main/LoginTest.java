/*
 * Drives a guest login from the user page, then checks each place the login leaves a trace: the
 * in-memory USER_INFO with its profile and avatar bitmap, the avatar file on disk, the saved
 * password preference and the userinfo table. LoginActivity is driven to completion first, and its
 * result reaches main only at returnResult, so the checks on the my-summits list, the menu rows
 * and the shown account come last. The request answers asynchronously, so each expected state is
 * polled with waitUntil.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Test;

import android.content.Context;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.UserInfo;

/**
 * 17 登录：从“我的”页点“点击登录”；userinfo 行、偏好 "login"、头像文件、个人资料都到位，
 * 结果 100 回到首页后“我的峰会”与“我的”进入登录状态。
 */
public class LoginTest extends MainCase {

	@Test
	public void logInFromTheUserMenu() {
		MainActivity main = launch();
		click(main, R.id.right_btn);
		click(main, R.id.login_tv);
		LoginActivity login = next(main);
		type(login, R.id.account_et, "13800138000");
		type(login, R.id.password_et, "123456");
		click(login, R.id.login_btn_layout);
		waitUntil("the login screen to close", login::isFinishing);
		waitUntil("the welcome text", () -> "登录成功".equals(toast()));

		UserInfo user = MainApplication.USER_INFO;
		assertTrue(user.isValidate() && user.isProfile());
		assertEquals("13800138000", user.getTelephone());
		assertNotNull(user.getBitmap());
		// 头像在账号记下之前取得，存在 null 目录下（启动恢复时也到那里找）
		String logo = user.getLogo().substring(user.getLogo().lastIndexOf("=") + 1);
		// The file name is the part of the logo value after its last '='; with no '=' in it,
		// lastIndexOf gives -1 and the whole value is used.
		assertTrue(new File(MainApplication.FILE_PATH + "/null/user_logo/" + logo + ".png").exists());
		assertEquals("123456", main.getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", null));
		String[] arr = main.getResources().getStringArray(R.array.string_user_columns);
		// The columns are listed in the same order as in LogoutTest, starting with the array's
		// last entry; a single login must leave exactly one row.
		List<?> rows = new DataBaseDao(main).selectTab("userinfo", null, false, arr[arr.length - 1], arr[11], arr[9], arr[7], arr[0], arr[2], arr[3], arr[4], arr[5], arr[6], arr[8], arr[12], arr[13]);
		assertEquals(1, rows.size());
		assertEquals("华云科技", ((UserInfo) rows.get(0)).getCompany());

		// Passes the finished login screen's result back to main; the three waits and checks below
		// depend on main having received it.
		returnResult(main, login);
		waitUntil("my summits", () -> count(mine(main)) == 2);
		assertEquals(3, count(menu(main)));
		assertTrue(shows(main, "13800138000"));
	}
}
