/*
 * Edits a logged-in user's profile. It checks the loaded fields, changes the names, company, a
 * ten-digit QQ and the phone number, with the code filled in from a delivered SMS, then saves. The
 * new values must reach the right page, the "login" preferences, the userinfo SQLite table and
 * USER_INFO.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.UserInfo;

/** 20 我的资料：显示资料，改姓名、公司、十位的 QQ 和手机号（验证码由短信填入）→ 保存 → SQLite、偏好与右页更新 */
public class ProfileTest extends AccountCase {
	@Test
	public void editProfileAndTelephone() {
		MainActivity main = launch();
		login(main, "13700137000", "123456");
		click(main, R.id.right_center_layout);
		UserInfoActivity info = next(main);
		waitUntil("the profile", () -> info.findViewById(R.id.user_info_layout).getVisibility() == View.VISIBLE);
		// first_name_et shows the surname and last_name_et the given name.
		assertEquals("王", text(info, R.id.first_name_et));
		assertEquals("芳", text(info, R.id.last_name_et));
		assertEquals("自由职业", text(info, R.id.company_et));

		type(info, R.id.first_name_et, "赵");
		type(info, R.id.last_name_et, "敏");
		type(info, R.id.company_et, "云帆网络");
		String phone = "13600136002";
		type(info, R.id.telephone_et, phone);
		// Moving the focus off the phone field starts the check for whether the new number is
		// free.
		info.findViewById(R.id.telephone_et).requestFocus();
		info.findViewById(R.id.qq_et).requestFocus();
		View tick = info.findViewById(R.id.is_exist_iv);
		waitUntil("the free-number tick", () -> tick.getVisibility() == View.VISIBLE && tick.isSelected());
		click(info, R.id.update_get_btn);
		waitUntil("the code sms", () -> backend.lastSms(phone) != null);
		// The code is not typed by the test; the screen must read it from the delivered SMS.
		deliverSms(phone);
		waitUntil("the code filled from the sms", () -> text(info, R.id.update_code).length() == 6);
		settle(200);
		// 3456789012 is larger than the int maximum of 2147483647, so the QQ has to be kept as a
		// long.
		type(info, R.id.qq_et, "3456789012");
		click(info, R.id.save_btn_layout);
		waitUntil("the save", info::isFinishing);
		returnResult(main, info);
		settle(200);

		assertTrue(shows(main, phone));
		// The saved account in preferences must follow the new number.
		assertEquals(phone, main.getSharedPreferences("login", 0).getString("loginaccount", null));
		String[] arr = main.getResources().getStringArray(R.array.string_user_columns);
		@SuppressWarnings("unchecked")
		List<UserInfo> rows = (List<UserInfo>) new DataBaseDao(main).selectTab("userinfo", null, false, arr[arr.length - 1], arr[11],
				arr[9], arr[7], arr[0], arr[2], arr[3], arr[4], arr[5], arr[6], arr[8], arr[12], arr[13]);
		UserInfo row = rows.get(0);
		// The row's lastname holds the value typed into first_name_et and its firstname the value
		// typed into last_name_et.
		assertEquals(phone + " 赵 敏 云帆网络", row.getTelephone() + " " + row.getLastname() + " " + row.getFirstname() + " " + row.getCompany());
		assertEquals("赵", MainApplication.USER_INFO.getLastname());
		assertEquals(3456789012L, MainApplication.USER_INFO.getQq());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
