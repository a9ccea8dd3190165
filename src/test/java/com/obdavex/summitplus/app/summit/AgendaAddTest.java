package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Summit;

/** 7：在全部议程里把会议加入我的议程，在我的议程里移除；两页与后台一致 */
public class AgendaAddTest extends AppTestCase {
	@Test
	public void addAndRemoveInMyAgenda() {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		login(main, "13800138000", "123456");
		SessionActivity agenda = openAgenda(main);
		ViewGroup left = page(agenda, 0);
		ViewGroup right = page(agenda, 1);
		waitUntil("the sessions", () -> subjects(left).size() == 3 && subjects(right).size() == 1);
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

	private static ViewGroup page(SessionActivity agenda, int index) {
		return (ViewGroup) ((ViewGroup) agenda.findViewById(R.id.viewpager)).getChildAt(index);
	}

	private List<String> subjects(View page) {
		settle(50);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			out.add(((Session) list.getItemAtPosition(i)).getSubject());
		}
		return out;
	}

	private static View row(View page, int position) {
		return ((ListView) page.findViewById(android.R.id.list)).getChildAt(position);
	}

	/** 首页点开“中国人工智能产业峰会”，等栏目出来后点“议程” */
	private SessionActivity openAgenda(MainActivity main) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if ("中国人工智能产业峰会".equals(((Summit) list.getItemAtPosition(i)).getName())) {
				list.performItemClick(null, i, i);
			}
		}
		SummitInfoActivity info = next(main);
		waitUntil("the joined detail", () -> rows(info, SummitInfoAdapter.class) == 8);
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 0, 0);
		return next(info);
	}
}
