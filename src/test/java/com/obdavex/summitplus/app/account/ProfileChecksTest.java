/*
 * Checks, in order, the save-time rules of the profile screen for the logged-in user: name fields,
 * phone number format, and the verification code needed when the number changes. A real code is
 * then requested for a new number, and a different code must be refused.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;

/** 我的资料保存前的检查：姓名、手机号格式，换号时验证码须已获取且一致 */
public class ProfileChecksTest extends AccountCase {
	/**
	 * Kept in a field so the refused helper can reach the screen opened by the test.
	 */
	private UserInfoActivity info;

	@Test
	public void refusesBadInput() {
		MainActivity main = launch();
		login(main, "13800138000", "123456");
		click(main, R.id.right_center_layout);
		info = next(main);
		// The form is checked only after user_info_layout is visible, so the profile has loaded
		// first.
		waitUntil("the profile", () -> info.findViewById(R.id.user_info_layout).getVisibility() == View.VISIBLE);

		// A single space counts as empty.
		refused(R.string.string_first_name_is_null_message, R.id.first_name_et, " ");
		assertTrue(toast().startsWith("姓")); // first_name_et 是"姓"一栏（显示 lastname）
		refused(R.string.string_last_name_is_null_message, R.id.first_name_et, "张", R.id.last_name_et, "");
		refused(R.string.string_account_empty_message, R.id.last_name_et, "伟", R.id.telephone_et, "");
		refused(R.string.string_validate_phone_error, R.id.telephone_et, "12345678901");
		// Text with non-digits gets past the phone-format check and stops at the missing code.
		refused(R.string.string_code_is_null_message, R.id.telephone_et, "zhang.wei@example.net");
		refused(R.string.string_code_is_null_message, R.id.telephone_et, "13600136003");
		// Typing a code before requesting one gives the get-a-code-first message.
		refused(R.string.string_code_first_message, R.id.update_code, "123456");

		// 换号后取验证码，填错的码不能保存
		info.findViewById(R.id.telephone_et).requestFocus();
		info.findViewById(R.id.qq_et).requestFocus();
		View tick = info.findViewById(R.id.is_exist_iv);
		waitUntil("the free-number tick", () -> tick.getVisibility() == View.VISIBLE && tick.isSelected());
		click(info, R.id.update_get_btn);
		waitUntil("the code sms", () -> backend.lastSms("13600136003") != null);
		settle(300);
		String code = backend.lastSms("13600136003").replaceAll("\\D", "").substring(0, 6);
		// Whatever the real code is, a different six-digit code is chosen: 111111 if the real one
		// is 000000, otherwise 000000.
		refused(R.string.string_code_input_error_message, R.id.update_code, code.equals("000000") ? "111111" : "000000");
	}

	/** 填入 id/文字 对后点保存，应只得到 message 提示 */
	private void refused(int message, Object... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			type(info, (Integer) fields[i], (String) fields[i + 1]);
		}
		click(info, R.id.save_btn_layout);
		assertEquals(info.getString(message), toast());
		assertFalse(info.isFinishing());
	}
}
