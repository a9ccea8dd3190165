/*
 * Checks a guest opening the first session from the agenda: subject, time with duration,
 * description, and two presenters in order. Clicking the second presenter and the first
 * presenter's talk button must start the speaker and message screens with the matching
 * speaker_key. Going back must leave the agenda with its three sessions.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MessageActivity;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SessionInfoActivity;
import com.obdavex.summitplus.app.activity.SpeakerInfoActivity;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.model.Speaker;

/** 8：游客从议程点开一场会议，看到主题、时间、时长、介绍和演讲者（周明远没有头像）；演讲者可点开、可私聊；返回议程 */
public class SessionDetailTest extends SummitCase {
	@Test
	public void guestOpensSessionDetail() {
		SessionActivity agenda = openAgenda(openMain(null), 4);
		waitUntil("the sessions", () -> rows(agenda, SessionAdapter.class) > 0);
		ListView sessions = (ListView) agenda.findViewById(android.R.id.list);
		sessions.performItemClick(null, 0, 0);
		SessionInfoActivity info = next(agenda);
		waitUntil("the presenters", () -> rows(info, SpeakerAdapter.class) == 2);

		assertEquals("开幕式暨主旨演讲", text(info, R.id.session_info_tv));
		// The time and the duration are joined by a backspace character in the displayed text.
		assertEquals("上午9点-上午10点30分\b时长：1小时30分钟", text(info, R.id.session_time_tv));
		assertTrue(text(info, R.id.session_content).startsWith("大会开幕，联盟理事长致辞"));
		ListView presenters = (ListView) info.findViewById(R.id.presenter_listview);
		assertEquals("周", ((Speaker) presenters.getItemAtPosition(0)).getLastname());
		assertEquals("刘", ((Speaker) presenters.getItemAtPosition(1)).getLastname());

		presenters.performItemClick(null, 1, 1);
		// Each assertOpened consumes the next started intent, so these two checks must stay in
		// this order.
		assertOpened(info, SpeakerInfoActivity.class, 202);
		presenters.getChildAt(0).findViewById(R.id.talk_btn).performClick();
		assertOpened(info, MessageActivity.class, 201);

		click(info, R.id.back);
		returnResult(agenda, info);
		settle(200);
		assertEquals(3, rows(agenda, SessionAdapter.class));
	}

	/**
	 * Pops the next started intent and checks its target class and its speaker_key extra; -1
	 * stands for a missing extra.
	 */
	private static void assertOpened(SessionInfoActivity info, Class<?> screen, int speaker) {
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(speaker, intent.getIntExtra("speaker_key", -1));
	}
}
