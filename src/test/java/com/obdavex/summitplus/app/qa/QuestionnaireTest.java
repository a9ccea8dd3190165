package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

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
import com.obdavex.summitplus.app.model.Questionnaire;

/**
 * 问卷（任务 14）：一页一题，单选/多选，未选不能翻页，最后一页提交 → 完成页，列表标为已完成
 */
public class QuestionnaireTest extends AppTestCase {
	@Test
	public void answerPageByPageAndSubmit() {
		SummitInfoActivity info = summit("13800138000", "123456");
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 6, 6);
		final QuestionnaireActivity papers = next(info);
		final ListView paperList = (ListView) papers.findViewById(R.id.questionnaire_page_listview);
		waitUntil("getPaperList", () -> rows(papers, QuestionnairePageAdapter.class) == 2);
		assertFalse(shows(papers, "已完成"));
		paperList.performItemClick(null, 0, 0);
		QuestionnaireInfoActivity paper = next(papers);
		ListView options = (ListView) paper.findViewById(R.id.questionnaire_listview);
		assertTrue(shows(paper, "1/3") && shows(paper, "您对本次大会的总体评价？"));

		// 没选就翻页：拒绝
		click(paper, R.id.right_arrow);
		assertEquals("请至少选择一个选项", toast());
		assertTrue(shows(paper, "1/3"));

		// 单选：后选的 B 取代 A
		tap(row(options, 0), R.id.check_iv);
		tap(row(options, 1), R.id.check_iv);
		assertFalse(row(options, 0).findViewById(R.id.check_iv).isSelected());
		assertTrue(row(options, 1).findViewById(R.id.check_iv).isSelected());
		click(paper, R.id.right_arrow);
		assertTrue(shows(paper, "2/3"));

		// 多选：A 与 C 都保留
		tap(row(options, 0), R.id.check_iv);
		tap(row(options, 2), R.id.check_iv);
		assertTrue(row(options, 0).findViewById(R.id.check_iv).isSelected() && row(options, 2).findViewById(R.id.check_iv).isSelected());
		click(paper, R.id.right_arrow);
		assertTrue(shows(paper, "3/3"));
		assertEquals(View.GONE, paper.findViewById(R.id.right_arrow).getVisibility());

		// 最后一页提交
		tap(row(options, 0), R.id.check_iv);
		click(paper, R.id.option);
		waitUntil("setPaper", () -> shows(paper, "问卷已提交，感谢您的参与"));
		assertFalse(shows(paper, "您明年是否还会参加本峰会？"));
		click(paper, R.id.back);
		returnResult(papers, paper);
		waitUntil("the paper marked done", () -> shows(papers, "已完成"));

		// 下拉刷新取回后台记下的答案
		final Questionnaire before = ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0);
		papers.onRefresh();
		waitUntil("the refreshed papers", () -> ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0) != before);
		Questionnaire saved = ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0);
		assertTrue(saved.isComplete());
		assertEquals(Arrays.asList("B"), saved.getTopiclist().get(0).getAnsweredoptionprefixVc());
		assertEquals(Arrays.asList("A", "C"), saved.getTopiclist().get(1).getAnsweredoptionprefixVc());
		assertEquals(Arrays.asList("A"), saved.getTopiclist().get(2).getAnsweredoptionprefixVc());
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
