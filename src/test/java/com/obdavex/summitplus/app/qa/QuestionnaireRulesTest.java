package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireInfoActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionnairePageAdapter;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;

/**
 * 问卷的规则：答过的问卷（种子里 15800158000 答过 701）显示已完成与原答案，不能再改也不能再提交；
 * 没选任何选项不能提交
 */
public class QuestionnaireRulesTest extends AppTestCase {
	@Test
	public void answeredPaperIsLockedAndEmptyAnswerRefused() {
		SummitInfoActivity info = summit("15800158000", "654321");
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 6, 6);
		final QuestionnaireActivity papers = next(info);
		ListView paperList = (ListView) papers.findViewById(R.id.questionnaire_page_listview);
		waitUntil("getPaperList", () -> rows(papers, QuestionnairePageAdapter.class) == 2);
		assertEquals("已完成", text(row(paperList, 0), R.id.paper_complete_tv));
		assertEquals("", text(row(paperList, 1), R.id.paper_complete_tv));

		// 701：显示原答案 A / A,C / A，点选项不变，最后一页没有提交
		paperList.performItemClick(null, 0, 0);
		QuestionnaireInfoActivity answered = next(papers);
		ListView options = (ListView) answered.findViewById(R.id.questionnaire_listview);
		assertEquals("1000", checks(options));
		tap(row(options, 1), R.id.check_iv);
		assertEquals("1000", checks(options));
		click(answered, R.id.right_arrow);
		assertEquals("1010", checks(options));
		click(answered, R.id.right_arrow);
		assertEquals("100", checks(options));
		assertTrue(shows(answered, "3/3"));
		assertEquals(View.GONE, answered.findViewById(R.id.option).getVisibility());
		click(answered, R.id.back);

		// 702：只有一题，什么也没选就提交：拒绝
		paperList.performItemClick(null, 1, 1);
		QuestionnaireInfoActivity open = next(papers);
		assertEquals(View.VISIBLE, open.findViewById(R.id.option).getVisibility());
		click(open, R.id.option);
		settle(500);
		assertEquals("请至少选择一个选项", toast());
		assertFalse(shows(open, "问卷已提交，感谢您的参与"));
	}

	/** 每个选项是否选中，如 "1010" */
	private String checks(ListView options) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			out.append(row(options, i).findViewById(R.id.check_iv).isSelected() ? "1" : "0");
		}
		return out.toString();
	}

	private String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private void tap(View row, int id) {
		row.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 启动页 → “我的峰会”页 → 登录 → 点加入的峰会 1 → 峰会菜单 */
	private SummitInfoActivity summit(String account, String password) {
		MainActivity main = launch();
		click(main, R.id.center_btn);
		login(main, account, password);
		final MenuCenterFragment center = (MenuCenterFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter()).getItem(1);
		waitUntil("my summits", () -> center.getContactAdapter() != null && center.getContactAdapter().getCount() > 0);
		SummitAdapter summits = center.getContactAdapter();
		int position = 0;
		while (summits.getItem(position).getSummituid() != 1) {
			position++;
		}
		center.getListView().performItemClick(null, position, position);
		final SummitInfoActivity info = next(main);
		waitUntil("the summit menu", () -> rows(info, SummitInfoAdapter.class) == 8);
		return info;
	}
}
