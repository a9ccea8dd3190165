package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SessionActivity;

/** 7：在全部议程里把会议加入我的议程，在我的议程里移除；两页与后台一致 */
public class AgendaAddTest extends SummitCase {
	@Test
	public void addAndRemoveInMyAgenda() {
		SessionActivity agenda = openMyAgenda();
		ViewGroup left = page(agenda, 0);
		ViewGroup right = page(agenda, 1);
		assertTrue(row(left, 0).findViewById(R.id.agenda_add).isSelected());
		assertFalse(row(left, 1).findViewById(R.id.agenda_add).isSelected());

		row(left, 1).findViewById(R.id.agenda_add).performClick();
		waitUntil("the added session", () -> subjects(right).equals(Arrays.asList("开幕式暨主旨演讲", "大模型技术前沿")));
		assertTrue(row(left, 1).findViewById(R.id.agenda_add).isSelected());

		click(agenda, R.id.right_btn);
		row(right, 0).findViewById(R.id.agenda_add).performClick();
		waitUntil("the removed session", () -> subjects(right).equals(Arrays.asList("大模型技术前沿")));
		assertFalse(row(left, 0).findViewById(R.id.agenda_add).isSelected());

		pull(right.findViewById(R.id.refreshable_view));
		waitUntil("the refreshed agenda", () -> right.findViewById(R.id.load_success_layout).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("大模型技术前沿"), subjects(right));
	}
}
