/*
 * Checks the login form's validation. Empty account and empty password are rejected locally, and a
 * wrong password returns the server's message while the page stays open and the user stays
 * unvalidated. The eye button toggles plain text, and with no network the login is refused.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * 登录页的检查：空账号、空密码、密码错（服务器的错误码文字，页面留着）、断网；pwd_eye 明文/密文。
 */
public class LoginRulesTest extends MainCase {

	@Test
	public void loginChecksAndPasswordEye() {
		MainActivity main = launch();
		click(main, R.id.right_btn);
		click(main, R.id.right_center_layout);
		LoginActivity login = next(main);

		click(login, R.id.login_btn_layout);
		// Empty-field checks need no request, so a short settle is enough.
		assertEquals("手机号码不能为空", toastSoon());
		type(login, R.id.account_et, "13800138000");
		click(login, R.id.login_btn_layout);
		assertEquals("密码不能为空", toastSoon());

		type(login, R.id.password_et, "654321");
		click(login, R.id.login_btn_layout);
		// A wrong password needs a server round trip, so this waits for the answer.
		waitUntil("the server's answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// The user must be either absent or not validated.
		assertFalse(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate());

		EditText password = (EditText) login.findViewById(R.id.password_et);
		click(login, R.id.pwd_eye);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(login, R.id.pwd_eye);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		network(null);
		// Waits until NET_TYPE reads 3 after the disconnect, so the login below does not race the
		// network change.
		waitUntil("the network check", () -> MainApplication.NET_TYPE == 3);
		type(login, R.id.password_et, "123456");
		click(login, R.id.login_btn_layout);
		// Even the correct password is refused while offline, and the page stays open.
		assertEquals("网络不可用，请检查网络设置", toastSoon());
		assertFalse(login.isFinishing());
	}

	private String toastSoon() {
		// 50 ms lets posted toasts be shown before the latest one is read.
		settle(50);
		return toast();
	}
}
