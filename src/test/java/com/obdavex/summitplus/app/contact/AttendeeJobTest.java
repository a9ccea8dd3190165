/*
 * Drives the attendee screen of a joined summit end to end against the test backend, checking the
 * list order, the search filter, both chat buttons and the read-only profile. The single test
 * walks one screen through a fixed sequence. The filter text typed at each step decides which rows
 * exist, so every later click relies on the row positions the previous step left behind.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AttendeeActivity;
import com.obdavex.summitplus.app.activity.MessageActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;
import com.obdavex.summitplus.app.adapter.AttendeeAdapter;

/** 13 参会者：已加入峰会的用户看参会者列表（拼音排序、搜索；陈静的 QQ 是十位数）→ 只读资料；私聊，不能和自己聊 */
public class AttendeeJobTest extends ContactScreens {
	@Test
	public void attendeesOfAJoinedSummit() {
		AttendeeActivity attendees = openJoined(5);
		// Rows load asynchronously, so the test polls until the adapter holds all four seed
		// attendees before reading the order.
		waitUntil("the attendee list", () -> rows(attendees, AttendeeAdapter.class) == 4);
		// Joining the surnames exposes the pinyin order in one comparison; four rows give four
		// characters.
		assertEquals("陈李杨张", lastnames(attendees));

		type(attendees, R.id.filter_edit, "zh");
		waitUntil("the search", () -> rows(attendees, AttendeeAdapter.class) == 1);
		// After filtering by "zh", row 0 is the logged-in account itself, so its talk button must
		// raise the refusal dialog instead of starting a chat.
		clickInRow(attendees, R.id.head_listview, 0, R.id.talk_btn); // 自己
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused.isShowing());
		assertTrue(((TextView) refused.findViewById(R.id.view_alert_msg)).getText().toString().contains("不能和自己聊天"));
		refused.findViewById(R.id.btn_neg).performClick();
		// Dismissing the dialog with the negative button must leave no pending activity, so any
		// chat started by mistake fails here.
		assertNull(shadowOf(attendees).getNextStartedActivity());

		// Clearing the filter restores all rows, so row 1 again refers to the second attendee in
		// sorted order.
		type(attendees, R.id.filter_edit, "");
		waitUntil("the whole list back", () -> rows(attendees, AttendeeAdapter.class) == 4);
		clickInRow(attendees, R.id.head_listview, 1, R.id.talk_btn); // 李娜
		Intent chat = shadowOf(attendees).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the attendee key under "ATTENDEE_KEY"; the default -1 would mean
		// the extra was absent.
		assertEquals(2, chat.getIntExtra("ATTENDEE_KEY", -1));

		clickRow(attendees, R.id.head_listview, 1);
		UserInfoActivity profile = next(attendees);
		assertTrue(shows(profile, "lina_data"));
		// A disabled name field shows that the profile is opened read-only.
		assertFalse(profile.findViewById(R.id.first_name_et).isEnabled());
	}

	/**
	 * Reads surnames straight from the adapter rather than from row views, so only the adapter's
	 * current order and count matter.
	 */
	private String lastnames(AttendeeActivity attendees) {
		AttendeeAdapter adapter = (AttendeeAdapter) ((ListView) attendees.findViewById(R.id.head_listview)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(adapter.getItem(i).getLastname());
		}
		return names.toString();
	}
}
