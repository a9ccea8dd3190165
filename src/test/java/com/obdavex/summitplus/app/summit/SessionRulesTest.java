/*
 * Checks the agenda's failure paths with the backend stopped. Adding a session toasts a failure
 * twice, which shows the first attempt left it unadded. A pull-to-refresh on either page toasts a
 * no-response message and keeps the date on yesterday.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.ViewGroup;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SessionActivity;

/** 议程的出错路径：后台无响应时加入议程失败给出提示、那场仍未加入；两页下拉刷新失败给出提示且停在当天 */
public class SessionRulesTest extends SummitCase {
	@Test
	public void agendaFailuresAreToasted() {
		SessionActivity agenda = openMyAgenda();
		ViewGroup left = page(agenda, 0);
		ViewGroup right = page(agenda, 1);
		backend.stop();

		row(left, 1).findViewById(R.id.agenda_add).performClick();
		waitUntil("the add failure", () -> "添加到我的议程失败".equals(toast()));
		// 失败后那场仍未加入：再点还是加入
		ShadowToast.reset();
		row(left, 1).findViewById(R.id.agenda_add).performClick();
		waitUntil("the second failure", () -> toast() != null);
		assertEquals("添加到我的议程失败", toast());

		pull(left.findViewById(R.id.refreshable_view));
		waitUntil("the refresh failure", () -> "服务器无响应，请稍后再试".equals(toast()));
		assertEquals(day(-1), date(left));

		click(agenda, R.id.right_btn);
		ShadowToast.reset();
		pull(right.findViewById(R.id.refreshable_view));
		waitUntil("the refresh failure on my agenda", () -> "服务器无响应，请稍后再试".equals(toast()));
		assertEquals(day(-1), date(right));
	}
}
