/*
 * Checks, in order, the register screen's input rules. It also checks the cross shown for a taken
 * number, that no code goes to it, the free-number check done before sending a code, and reading
 * the code from an SMS. Only six digits after the last "验证码为" are used, and the code stops working
 * once the number changes.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.RegisterActivity;

/** 注册的输入检查、已注册号码、短信取码规则（最后一个"验证码为"后的 6 位，不足 6 位不填），换号后验证码作废 */
public class RegisterChecksTest extends AccountCase {
	/**
	 * Kept in a field for the refused, leaveAccount and text helpers.
	 */
	private RegisterActivity register;

	@Test
	public void refusesBadInputAndReadsTheCodeSms() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		click(login, R.id.register_layout);
		register = next(login);

		// Each call adds one more valid field, so each message shows the next check in order.
		refused("", "", "", R.string.string_account_empty_message);
		refused("12345678901", "", "", R.string.string_validate_phone_error);
		refused("13600136000", "", "", R.string.string_password_is_null_message);
		refused("13600136000", "12345", "", R.string.string_password_length_message);
		refused("13600136000", "abcdef", "", R.string.string_code_is_null_message);
		// A code typed before one was requested gives the get-a-code-first message.
		refused("13600136000", "abcdef", "123456", R.string.string_code_first_message);

		// 已注册的号码：离开输入框后打叉，且不给它发验证码
		View mark = register.findViewById(R.id.is_exist_iv);
		leaveAccount("13800138000");
		waitUntil("the taken-number cross", () -> mark.getVisibility() == View.VISIBLE && !mark.isSelected());
		click(register, R.id.register_get_btn);
		assertEquals(register.getString(R.string.string_account_exist_message), toast());
		settle(300);
		// After the wait, the backend has still recorded no SMS for the taken number.
		assertNull(backend.lastSms("13800138000"));

		String phone = "13600136000";
		// 不离开输入框就点获取：先检测这个号码，不误报已注册
		type(register, R.id.account_et, phone);
		// Clicking get while still in the field must first check the number and show the tick, not
		// the taken message.
		click(register, R.id.register_get_btn);
		waitUntil("the free-number tick", () -> mark.getVisibility() == View.VISIBLE && mark.isSelected());
		leaveAccount(phone);
		waitUntil("the free-number tick", () -> mark.getVisibility() == View.VISIBLE && mark.isSelected());
		click(register, R.id.register_get_btn);
		waitUntil("the code sms", () -> backend.lastSms(phone) != null);
		String code = backend.lastSms(phone).replaceAll("\\D", "").substring(0, 6);
		// "12" has fewer than six digits, so the field keeps "123456" from the last refused call.
		sms("您的验证码为12");
		assertEquals("123456", text(R.id.register_code));
		// Only the code after the last "验证码为" is used, so 999999 is ignored.
		sms("旧验证码为999999，新验证码为" + code + "。");
		assertEquals(code, text(R.id.register_code));
		refused(phone, "abcdef", code.equals("000000") ? "111111" : "000000", R.string.string_code_input_error_message);
		// 换了号码，前一个号码的验证码不能用
		refused("13600136001", "abcdef", code, R.string.string_code_first_message);
	}

	private void refused(String account, String password, String code, int message) {
		// The account is retyped only when it differs, so the field keeps the number the code was
		// requested for.
		if (!account.equals(text(R.id.account_et))) {
			type(register, R.id.account_et, account);
		}
		type(register, R.id.password_et, password);
		type(register, R.id.register_code, code);
		click(register, R.id.register_btn_layout);
		assertEquals(register.getString(message), toast());
		assertFalse(register.isFinishing());
	}

	/**
	 * Moving the focus from the account field to the password field starts the number check.
	 */
	private void leaveAccount(String account) {
		type(register, R.id.account_et, account);
		register.findViewById(R.id.account_et).requestFocus();
		register.findViewById(R.id.password_et).requestFocus();
	}

	private String text(int id) {
		return ((TextView) register.findViewById(id)).getText().toString();
	}
}
