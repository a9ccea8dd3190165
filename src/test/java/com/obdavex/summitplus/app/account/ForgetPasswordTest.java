/*
 * Covers the forgotten-password flow. It submits a phone number, closes the success dialog and
 * returns to the login page with the account filled in, then logs in with the new password taken
 * from the backend's SMS.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.ForgetPwdActivity;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/** 19 忘记密码：提交手机号 → 成功提示 → 回到登录页，账号已填好，短信里的新密码可以登录 */
public class ForgetPasswordTest extends AccountCase {
	@Test
	public void resetThenLoginWithSmsPassword() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		click(login, R.id.forget_pwd_layout);
		ForgetPwdActivity forget = next(login);

		String phone = "13900139000";
		type(forget, R.id.forget_content, phone);
		click(forget, R.id.next_btn_layout);
		// Clicking btn_neg on the success dialog is what finishes the forget screen.
		dialogButton(R.id.btn_neg);
		assertTrue(forget.isFinishing());
		// Passing the forget screen's result to the login page is what fills account_et.
		returnResult(login, forget);
		assertEquals(phone, ((TextView) login.findViewById(R.id.account_et)).getText().toString());

		String sms = backend.lastSms(phone);
		// "新密码为" is four characters, so the new password is taken as the six characters after it.
		// For example, "…新密码为ab12cd…" yields "ab12cd".
		String password = sms.substring(sms.indexOf("新密码为") + 4, sms.indexOf("新密码为") + 10);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn_layout);
		waitUntil("login with the new password", login::isFinishing);
		returnResult(main, login);
		settle(200);
		assertEquals(phone, MainApplication.USER_INFO.getTelephone());
	}
}
