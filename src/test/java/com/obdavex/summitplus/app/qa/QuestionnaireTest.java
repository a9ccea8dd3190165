/*
 * Drives one questionnaire through the UI from the list screen to submission, then reads back what
 * the backend stored. All three pages are answered through the same options ListView, which is
 * looked up once and reused as the arrow flips pages. The taps fix the final expectations: B on
 * page one, A then C on page two, A on page three. Changing any tap means changing the prefix
 * lists asserted at the end.
 */
package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionnaireActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireInfoActivity;
import com.obdavex.summitplus.app.adapter.QuestionnairePageAdapter;
import com.obdavex.summitplus.app.model.Questionnaire;

/**
 * 问卷（任务 14）：一页一题，单选/多选，未选不能翻页，最后一页提交 → 完成页，列表标为已完成
 */
public class QuestionnaireTest extends QaCase {
	@Test
	public void answerPageByPageAndSubmit() {
		final QuestionnaireActivity papers = open("13800138000", "123456", 6);
		final ListView paperList = (ListView) papers.findViewById(R.id.questionnaire_page_listview);
		// Waits for the two list rows before checking that none is marked done yet.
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
		// On the last page the forward arrow is gone, so submitting goes through the option button
		// instead.
		assertEquals(View.GONE, paper.findViewById(R.id.right_arrow).getVisibility());

		// 最后一页提交
		tap(row(options, 0), R.id.check_iv);
		click(paper, R.id.option);
		waitUntil("setPaper", () -> shows(paper, "问卷已提交，感谢您的参与"));
		// The last question's text vanishing shows that the completion view replaced the page
		// rather than sitting beside it.
		assertFalse(shows(paper, "您明年是否还会参加本峰会？"));
		click(paper, R.id.back);
		returnResult(papers, paper);
		waitUntil("the paper marked done", () -> shows(papers, "已完成"));

		// 下拉刷新取回后台记下的答案
		final Questionnaire before = ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0);
		papers.onRefresh();
		// Items are compared by identity, so the wait ends only when the adapter holds a new
		// object from the refresh and a stale item cannot pass the checks below.
		waitUntil("the refreshed papers", () -> ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0) != before);
		Questionnaire saved = ((QuestionnairePageAdapter) paperList.getAdapter()).getItem(0);
		assertTrue(saved.isComplete());
		assertEquals(Arrays.asList("B"), saved.getTopiclist().get(0).getAnsweredoptionprefixVc());
		assertEquals(Arrays.asList("A", "C"), saved.getTopiclist().get(1).getAnsweredoptionprefixVc());
		assertEquals(Arrays.asList("A"), saved.getTopiclist().get(2).getAnsweredoptionprefixVc());
	}
}
