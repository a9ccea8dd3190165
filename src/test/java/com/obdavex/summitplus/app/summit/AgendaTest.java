/*
 * Checks the all-sessions page day by day and then the my-agenda page with its own date and list.
 * The first page opens on yesterday with the left arrow hidden. Moving right shows today's three
 * sessions, and only the live one is marked in progress. Expanding a title lifts its line limit. A
 * pull-to-refresh started while today is shown must return the page to yesterday with three
 * sessions.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;

/** 6：议程按天分组，箭头换天，今天正在进行的会议高亮，可展开标题；右页是我的议程；下拉刷新；各用户、各峰会的议程分开缓存 */
public class AgendaTest extends SummitCase {
	/**
	 * The only session today expected to carry the in-progress suffix.
	 */
	private static final String LIVE = "现场交流：人工智能与产业融合";

	@Test
	public void agendaByDay() {
		// 游客先看过峰会 11 的议程；用户 1 登录后看峰会 1 的议程，不会拿到游客那份
		MainActivity main = openMain(null);
		SummitInfoActivity other = openSummit(main, "粤港澳数字经济大会");
		waitUntil("the detail", () -> rows(other, SummitInfoAdapter.class) == 4);
		((ListView) other.findViewById(R.id.summit_info_listview)).performItemClick(null, 0, 0);
		SessionActivity guest = next(other);
		waitUntil("the guest's sessions", () -> subjects(page(guest, 0)).size() > 0);
		login(main, "13800138000", "123456");

		SessionActivity agenda = openAgenda(main, 8);
		ViewGroup left = page(agenda, 0);
		waitUntil("the sessions", () -> subjects(left).size() > 0);
		assertEquals(day(-1), date(left));
		assertEquals(Arrays.asList("开幕式暨主旨演讲", "大模型技术前沿", "智能制造专题论坛"), subjects(left));
		assertEquals(View.INVISIBLE, left.findViewById(R.id.left_arrow_layout).getVisibility());

		click(agenda, R.id.right_arrow_layout);
		assertEquals(day(0), date(left));
		List<String> today = subjects(left);
		assertEquals(3, today.size());
		assertTrue(today.containsAll(Arrays.asList("医疗人工智能应用", "自动驾驶圆桌讨论", LIVE)));
		for (int i = 0; i < today.size(); i++) {
			// The time text must end with the suffix exactly when the subject is LIVE; the subject
			// is passed as the failure message so a failing row is named.
			assertEquals(today.get(i), today.get(i).equals(LIVE), rowText(left, i, R.id.agenda_time).endsWith("（进行中）"));
		}
		click(agenda, R.id.left_arrow_layout);
		assertEquals(day(-1), date(left));

		row(left, 0).findViewById(R.id.show_more_layout).performClick();
		settle(100);
		// A max line count of Integer.MAX_VALUE means the title is fully expanded.
		assertEquals(Integer.MAX_VALUE, ((TextView) row(left, 0).findViewById(R.id.agenda_title)).getMaxLines());
		assertEquals("收起", rowText(left, 0, R.id.show_more));

		click(agenda, R.id.right_btn);
		ViewGroup right = page(agenda, 1);
		waitUntil("my agenda", () -> subjects(right).size() > 0);
		assertEquals(day(-1), date(right));
		assertEquals(Arrays.asList("开幕式暨主旨演讲"), subjects(right));
		click(agenda, R.id.right_arrow_layout);
		assertEquals(day(0), date(right));
		assertEquals(Arrays.asList("医疗人工智能应用"), subjects(right));

		click(agenda, R.id.left_btn);
		click(agenda, R.id.right_arrow_layout);
		// Pulled while the page shows today, so the date check below proves that refreshing resets
		// the page to the first day.
		pull(left.findViewById(R.id.refreshable_view));
		waitUntil("the refresh", () -> left.findViewById(R.id.load_success_layout).getVisibility() == View.VISIBLE);
		assertEquals(day(-1), date(left));
		assertEquals(3, subjects(left).size());
	}

	/**
	 * Relies on row(), which gives null for a row that is not laid out, so position must be a
	 * visible row.
	 */
	private static String rowText(View page, int position, int id) {
		return ((TextView) row(page, position).findViewById(id)).getText().toString();
	}
}
