/*
 * Checks the input rules of the forgotten-password and change-password screens one failure at a
 * time. The order of the refused calls follows the order in which each screen checks its fields.
 * It also checks that a wrong old password accepted locally but refused by the backend keeps the
 * screen open.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.ForgetPwdActivity;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.ModifyPasswordActivity;

/** 忘记密码与修改密码的输入检查，以及后台拒绝旧密码时留在本页 */
public class PasswordChecksTest extends AccountCase {
	@Test
	public void refusesBadInput() {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		click(login, R.id.forget_pwd_layout);
		ForgetPwdActivity forget = next(login);
		// Arguments are the screen, the button, the expected message and then id/text pairs. An
		// empty number gives the empty-account message.
		refused(forget, R.id.next_btn_layout, R.string.string_account_empty_message, R.id.forget_content, "");
		refused(forget, R.id.next_btn_layout, R.string.string_validate_phone_error, R.id.forget_content, "12345678901");
		type(forget, R.id.forget_content, "13611111111");
		click(forget, R.id.next_btn_layout);
		// This number passes the local checks, but no dialog appears within the wait, unlike the
		// success dialog in ForgetPasswordTest.
		settle(500);
		assertNull(ShadowDialog.getLatestDialog());
		// Going back returns to the login page already open underneath, so the test logs in there
		// directly.
		click(forget, R.id.back);

		type(login, R.id.account_et, "15800158000");
		type(login, R.id.password_et, "654321");
		click(login, R.id.login_btn_layout);
		waitUntil("login", login::isFinishing);
		returnResult(main, login);
		menuRow(main, 1);
		ModifyPasswordActivity modify = next(main);
		// Short names keep the long refused lines readable.
		int old = R.id.old_password_et, neu = R.id.new_password_et, confirm = R.id.new_password_confirm_et, save = R.id.modify_pwd_btn_layout;
		// With every field empty, only the old-password message is expected, because the old field
		// is checked first.
		refused(modify, save, R.string.string_old_password_is_null_message, old, "", neu, "", confirm, "");
		// Five characters is one short of the length rule, which six characters pass.
		refused(modify, save, R.string.string_password_length_message, old, "65432");
		// Field values carry over between calls, so each step changes only the field it names.
		refused(modify, save, R.string.string_new_password_is_null_message, old, "654321");
		refused(modify, save, R.string.string_password_length_message, neu, "abcde");
		refused(modify, save, R.string.string_new_password_confirm_is_null_message, neu, "abcdef");
		refused(modify, save, R.string.string_password_length_message, confirm, "abcde");
		// The new and confirm values differ only in their last letter, which triggers the mismatch
		// message.
		refused(modify, save, R.string.string_new_password_validate_message, confirm, "abcdeg");
		// A new password equal to the old one is refused even when the confirmation matches.
		refused(modify, save, R.string.string_old_new_password_validate_message, neu, "654321", confirm, "654321");
		type(modify, old, "wrong12");
		type(modify, neu, "abcdef");
		type(modify, confirm, "abcdef");
		click(modify, save);
		// Only the backend can reject "wrong12", so the test waits for the error-1004 toast and
		// the screen must stay open.
		waitUntil("the refusal", () -> modify.getString(R.string.string_error_code_1004).equals(toast()));
		assertFalse(modify.isFinishing());
	}

	/** 填入 id/文字 对后点 button，应只得到 message 提示 */
	private void refused(Activity screen, int button, int message, Object... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			type(screen, (Integer) fields[i], (String) fields[i + 1]);
		}
		click(screen, button);
		assertEquals(screen.getString(message), toast());
		assertFalse(screen.isFinishing());
	}
}
