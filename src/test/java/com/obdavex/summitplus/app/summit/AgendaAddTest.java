/*
 * Checks adding and removing sessions for the joined account, which starts with three sessions and
 * only the first one on its agenda. An add on the all-sessions page must show up on the my-agenda
 * page. A removal there must clear the same session's toggle on the first page, and a
 * pull-to-refresh must return the same list. The last part adds a session from a speaker's page
 * while the first page shows the next day, and expects that page to reload back to the first day.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SessionInfoActivity;
import com.obdavex.summitplus.app.activity.SpeakerInfoActivity;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;

/** 7：在全部议程里把会议加入我的议程，在我的议程里移除；两页与后台一致；从讲者详情加入后全部议程重新载入 */
public class AgendaAddTest extends SummitCase {
	@Test
	public void addAndRemoveInMyAgenda() {
		SessionActivity agenda = openMyAgenda();
		ViewGroup left = page(agenda, 0);
		ViewGroup right = page(agenda, 1);
		assertTrue(row(left, 0).findViewById(R.id.agenda_add).isSelected());
		assertFalse(row(left, 1).findViewById(R.id.agenda_add).isSelected());

		// A selected agenda_add toggle marks a session already on my agenda, so clicking the
		// unselected second row adds it.
		row(left, 1).findViewById(R.id.agenda_add).performClick();
		waitUntil("the added session", () -> subjects(right).equals(Arrays.asList("开幕式暨主旨演讲", "大模型技术前沿")));
		assertTrue(row(left, 1).findViewById(R.id.agenda_add).isSelected());

		click(agenda, R.id.right_btn);
		row(right, 0).findViewById(R.id.agenda_add).performClick();
		waitUntil("the removed session", () -> subjects(right).equals(Arrays.asList("大模型技术前沿")));
		// Both pages share agenda state, so removing on the right page deselects the matching
		// toggle on the left.
		assertFalse(row(left, 0).findViewById(R.id.agenda_add).isSelected());

		pull(right.findViewById(R.id.refreshable_view));
		waitUntil("the refreshed agenda", () -> right.findViewById(R.id.load_success_layout).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("大模型技术前沿"), subjects(right));

		// 看着第二天时从讲者详情加入：全部议程重新载入回到第一天，左箭头随之隐藏
		click(agenda, R.id.left_btn);
		click(agenda, R.id.right_arrow_layout);
		((ListView) left.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		SessionInfoActivity info = next(agenda);
		waitUntil("the presenters", () -> rows(info, SpeakerAdapter.class) > 0);
		((ListView) info.findViewById(R.id.presenter_listview)).performItemClick(null, 0, 0);
		SpeakerInfoActivity speaker = next(info);
		waitUntil("the speaker's sessions", () -> rows(speaker, SessionAdapter.class) > 0);
		ListView sessions = (ListView) speaker.findViewById(R.id.session_listview);
		// The row is built through the adapter's getView instead of being taken from the list's
		// children, and the add toggle is clicked on that detached view.
		sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.agenda_add).performClick();
		waitUntil("the reloaded agenda", () -> day(-1).equals(date(left)));
		assertEquals(View.INVISIBLE, left.findViewById(R.id.left_arrow_layout).getVisibility());
	}
}
