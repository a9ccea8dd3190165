package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Summit;

/** 议程的出错路径：后台无响应时加入议程失败给出提示；两页下拉刷新失败给出提示且停在当天 */
public class SessionRulesTest extends AppTestCase {
	@Test
	public void agendaFailuresAreToasted() {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		login(main, "13800138000", "123456");
		SessionActivity agenda = openAgenda(main);
		ViewGroup left = page(agenda, 0);
		ViewGroup right = page(agenda, 1);
		waitUntil("the sessions", () -> subjects(left).size() == 3 && subjects(right).size() == 1);
		backend.stop();

		row(left, 1).findViewById(R.id.agenda_add).performClick();
		waitUntil("the add failure", () -> "添加到我的议程失败".equals(toast()));

		pull(left.findViewById(R.id.refreshable_view));
		waitUntil("the refresh failure", () -> "服务器无响应，请稍后再试".equals(toast()));
		assertEquals(day(-1), date(left));

		click(agenda, R.id.right_btn);
		ShadowToast.reset();
		pull(right.findViewById(R.id.refreshable_view));
		waitUntil("the refresh failure on my agenda", () -> "服务器无响应，请稍后再试".equals(toast()));
		assertEquals(day(-1), date(right));
	}

	private static String day(int offset) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	private static ViewGroup page(SessionActivity agenda, int index) {
		return (ViewGroup) ((ViewGroup) agenda.findViewById(R.id.viewpager)).getChildAt(index);
	}

	private static String date(View page) {
		return ((TextView) page.findViewById(R.id.agenda_date_tv)).getText().toString();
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
