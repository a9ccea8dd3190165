/*
 * Opens the question-answer screen, summit menu item 3, as the first account and checks the
 * refusals. A blank question or reply keeps its editor open with a toast; editing a question that
 * has replies, or one by another user, shows an alert and starts nothing; a reply by another user
 * has its edit icon hidden and shows an alert when clicked. With the backend stopped, a vote
 * leaves the count and selected state unchanged, and a failing reply closes its progress dialog.
 */
package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionAnswerActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAddActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAllCommentActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerSendActivity;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAllCommentAdapter;

/**
 * 问答的规则：空内容不发送；有回复的问题、别人的问题、别人的回复不能修改（对话框说明原因）；
 * 后台无响应时点赞不改变赞数与状态，回复失败关掉进度框
 */
public class QuestionAnswerRulesTest extends QaCase {
	@Test
	public void refusals() {
		final QuestionAnswerActivity qa = open("13800138000", "123456", 3);
		ListView left = qa.questionAnswerLeftFragment.getListView();
		waitUntil("the questions", () -> rows(qa, QuestionAnswerAdapter.class) == 3);

		// 空白的问题不提交
		click(qa, R.id.option);
		QuestionAnswerAddActivity add = nextEditor(qa);
		// Content of only spaces is refused like empty content.
		type(add, R.id.edit_text, "  ");
		click(add, R.id.option);
		assertEquals("问题内容不能为空", toast());
		assertFalse(add.isFinishing());

		// 自己的问题 502 已有回复：不能修改；别人的问题 501：不能修改
		tap(row(left, 1), R.id.question_edit);
		assertEquals("该问题已有回复，不能修改", alertText());
		// Checking that no activity was started after each alert shows that the refusal did not
		// also open an editor.
		assertNull(shadowOf(qa).getNextStartedActivity());
		// The other user's question is tried through an item click rather than its edit icon.
		left.performItemClick(row(left, 2), 2, 2);
		assertEquals("只能修改自己提出的问题", alertText());
		assertNull(shadowOf(qa).getNextStartedActivity());

		// 空白的回复不发送
		tap(row(left, 2), R.id.left_menu_layout);
		QuestionAnswerSendActivity send = nextEditor(qa);
		click(send, R.id.option);
		assertEquals("回复内容不能为空", toast());
		assertFalse(send.isFinishing());

		// 501 的回复：自己的 601 可编辑，别人的 602 不能修改
		tap(row(left, 2), R.id.center_menu_layout);
		final QuestionAnswerAllCommentActivity all = next(qa);
		ListView replies = (ListView) all.findViewById(R.id.comment_all_listview);
		waitUntil("getReplyList", () -> rows(all, QuestionAnswerAllCommentAdapter.class) == 2);
		assertEquals(View.VISIBLE, row(replies, 0).findViewById(R.id.comment_edit).getVisibility());
		assertEquals(View.GONE, row(replies, 1).findViewById(R.id.comment_edit).getVisibility());
		replies.performItemClick(row(replies, 1), 1, 1);
		assertEquals("只能修改自己的回复", alertText());
		assertNull(shadowOf(all).getNextStartedActivity());

		// 后台无响应：点赞不改变赞数与状态，回复失败后进度框关掉
		String votes = text(row(left, 0), R.id.right_tv);
		boolean voted = row(left, 0).findViewById(R.id.right_iv).isSelected();
		backend.stop();
		tap(row(left, 0), R.id.right_menu_layout);
		// Waits for the failed request and its toast; the count is not polled, since it should
		// never change.
		settle(1000);
		assertEquals("服务器无响应，请稍后再试", toast());
		assertEquals(votes, text(row(left, 0), R.id.right_tv));
		assertEquals(voted, row(left, 0).findViewById(R.id.right_iv).isSelected());
		tap(row(left, 0), R.id.left_menu_layout);
		QuestionAnswerSendActivity reply = nextEditor(qa);
		type(reply, R.id.edit_text, "几点开始？");
		click(reply, R.id.option);
		// The progress dialog is taken right after submit, before the request fails, so its
		// closing can be checked.
		Dialog progress = ShadowDialog.getLatestDialog();
		settle(1000);
		assertFalse(progress.isShowing());
	}
}
