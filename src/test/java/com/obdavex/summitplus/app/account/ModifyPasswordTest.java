/*
 * Changes the password of a logged-in user. After the success dialog, the main screen receives the
 * result, clears USER_INFO and opens the login page. There the old password is refused with error
 * 1001 and the new one logs in.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.ModifyPasswordActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/** 22 修改密码：成功 → 结果 102 → 启动页注销并打开登录页；旧密码失效，新密码可用 */
public class ModifyPasswordTest extends AccountCase {
	@Test
	public void changeThenLoginAgain() {
		MainActivity main = launch();
		login(main, "15800158000", "654321");
		// After login, row 1 of the right menu opens the change-password screen.
		menuRow(main, 1);
		ModifyPasswordActivity modify = next(main);
		type(modify, R.id.old_password_et, "654321");
		type(modify, R.id.new_password_et, "newpass1");
		type(modify, R.id.new_password_confirm_et, "newpass1");
		click(modify, R.id.modify_pwd_btn_layout);
		dialogButton(R.id.btn_neg);
		assertTrue(modify.isFinishing());
		returnResult(main, modify);
		// A null USER_INFO here shows the main screen logged the user out as soon as it handled
		// the result.
		assertNull(MainApplication.USER_INFO);

		// The login page is started by the main screen itself, not by the test.
		LoginActivity login = next(main);
		type(login, R.id.password_et, "654321");
		click(login, R.id.login_btn_layout);
		// The old password must now fail with the toast text of error 1001.
		waitUntil("the refusal", () -> login.getString(R.string.string_error_code_1001).equals(toast()));
		type(login, R.id.password_et, "newpass1");
		click(login, R.id.login_btn_layout);
		waitUntil("login with the new password", login::isFinishing);
		returnResult(main, login);
		settle(200);
		assertEquals("15800158000", MainApplication.USER_INFO.getTelephone());
	}
}
