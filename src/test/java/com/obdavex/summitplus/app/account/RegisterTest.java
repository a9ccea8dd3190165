/*
 * Registers a free number. It checks the number, requests a code, lets the delivered SMS fill the
 * code field and submits. After the success dialog, the login page logs in by itself and the main
 * screen then shows the new number.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.RegisterActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/** 18 注册：查号 → 取验证码 → 短信填入验证码 → 注册 → 登录页自动登录 */
public class RegisterTest extends AccountCase {
	@Test
	public void registerThenLoggedIn() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		click(login, R.id.register_layout);
		RegisterActivity register = next(login);

		String phone = "13600136000";
		type(register, R.id.account_et, phone);
		type(register, R.id.password_et, "secret88");
		// Leaving the account field starts the check that shows the free-number tick, which the
		// code request waits on.
		register.findViewById(R.id.account_et).requestFocus();
		register.findViewById(R.id.password_et).requestFocus();
		View tick = register.findViewById(R.id.is_exist_iv);
		waitUntil("the free-number tick", () -> tick.getVisibility() == View.VISIBLE && tick.isSelected());

		click(register, R.id.register_get_btn);
		waitUntil("the code sms", () -> backend.lastSms(phone) != null);
		deliverSms(phone);
		TextView code = (TextView) register.findViewById(R.id.register_code);
		waitUntil("the code filled from the sms", () -> code.getText().length() == 6);
		// The filled code must be the text that follows "验证码为" in the SMS.
		assertTrue(backend.lastSms(phone).contains("验证码为" + code.getText()));
		// After a code has been requested, the get button text includes a number.
		assertTrue(((TextView) register.findViewById(R.id.register_get_btn)).getText().toString().matches(".*\\d+.*"));

		click(register, R.id.register_btn_layout);
		// Closing the success dialog is what finishes the register screen.
		dialogButton(R.id.btn_neg);
		assertTrue(register.isFinishing());
		returnResult(login, register);
		// The login page finishes with no further input, having logged in with the registered
		// account.
		waitUntil("the automatic login", login::isFinishing);
		returnResult(main, login);
		settle(200);
		assertEquals(phone, MainApplication.USER_INFO.getTelephone());
		assertTrue(shows(main, phone));
	}
}
