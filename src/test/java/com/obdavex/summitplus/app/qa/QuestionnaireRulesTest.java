/*
 * Opens the questionnaire list, summit menu item 6, as the second account, where the first paper
 * is marked done and the second is not. The done paper shows its stored choices page by page,
 * ignores taps on options and hides the submit button on its last page. The open paper refuses a
 * submit made with nothing selected.
 */
package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionnaireActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireInfoActivity;
import com.obdavex.summitplus.app.adapter.QuestionnairePageAdapter;

/**
 * 问卷的规则：答过的问卷（种子里 15800158000 答过 701）显示已完成与原答案，不能再改也不能再提交；
 * 没选任何选项不能提交
 */
public class QuestionnaireRulesTest extends QaCase {
	@Test
	public void answeredPaperIsLockedAndEmptyAnswerRefused() {
		final QuestionnaireActivity papers = open("15800158000", "654321", 6);
		ListView paperList = (ListView) papers.findViewById(R.id.questionnaire_page_listview);
		waitUntil("getPaperList", () -> rows(papers, QuestionnairePageAdapter.class) == 2);
		assertEquals("已完成", text(row(paperList, 0), R.id.paper_complete_tv));
		assertEquals("", text(row(paperList, 1), R.id.paper_complete_tv));

		// 701：显示原答案 A / A,C / A，点选项不变，最后一页没有提交
		paperList.performItemClick(null, 0, 0);
		QuestionnaireInfoActivity answered = next(papers);
		ListView options = (ListView) answered.findViewById(R.id.questionnaire_listview);
		// One digit per option: page 1 has four options with the first chosen, page 2 four with
		// the first and third, page 3 three with the first.
		assertEquals("1000", checks(options));
		// Tapping option 2 leaves the string at 1000, so the answered paper ignores changes.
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
		// Gives the submit handling time to show its toast before it is read.
		settle(500);
		assertEquals("请至少选择一个选项", toast());
		assertFalse(shows(open, "问卷已提交，感谢您的参与"));
	}

	/** 每个选项是否选中，如 "1010" */
	private String checks(ListView options) {
		// Builds one character per adapter item from check_iv's selected state; the first and
		// third of four selected gives 1010.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			out.append(row(options, i).findViewById(R.id.check_iv).isSelected() ? "1" : "0");
		}
		return out.toString();
	}
}
