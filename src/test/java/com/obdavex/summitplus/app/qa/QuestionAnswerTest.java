/*
 * Takes one question through its whole life, asked, edited and deleted, then votes on and replies
 * to an existing question. Each editor is opened with next, submitted, waited on until it
 * finishes, and its result returned with returnResult so the list reloads; the waits after each
 * return poll the left fragment's adapter through find. Votes are checked on the left row's text
 * and icon and on the right fragment's copy of question 503. Reply votes, edits and deletion run
 * on the all-replies screen before it returns to the question list.
 */
package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionAnswerActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAddActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAllCommentActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerSendActivity;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAllCommentAdapter;
import com.obdavex.summitplus.app.model.QuestionAnswer;

/**
 * 问答（任务 11）：提问、修改和删除自己没有回复的问题、点赞与取消、回复、全部回复页
 * （给回复点赞、修改和删除自己的回复）
 */
public class QuestionAnswerTest extends QaCase {
	@Test
	public void askEditDeleteVoteAndReply() {
		final QuestionAnswerActivity qa = open("13800138000", "123456", 3);
		final ListView left = qa.questionAnswerLeftFragment.getListView();
		waitUntil("the questions", () -> rows(qa, QuestionAnswerAdapter.class) == 3);

		// 提问
		click(qa, R.id.option);
		final QuestionAnswerAddActivity add = nextEditor(qa);
		type(add, R.id.edit_text, "茶歇在几点？");
		click(add, R.id.option);
		waitUntil("addQuestion", () -> add.isFinishing());
		assertEquals("提问成功", toast());
		returnResult(qa, add);
		// find gives -1 until the adapter lists the text, so this wait covers the reload after the
		// result.
		waitUntil("the new question", () -> find(qa, "茶歇在几点？") >= 0);

		// 修改自己的问题
		tap(row(left, find(qa, "茶歇在几点？")), R.id.question_edit);
		// The add activity also serves editing; its edit-question title shows which mode it opened
		// in.
		final QuestionAnswerAddActivity edit = next(qa);
		assertTrue(shows(edit, "修改问题"));
		type(edit, R.id.edit_text, "茶歇在几点开始？");
		click(edit, R.id.option);
		waitUntil("modifyQuestion", () -> edit.isFinishing());
		returnResult(qa, edit);
		// Requires the new text to be present and the old one absent, so a list still holding the
		// old row does not pass.
		waitUntil("the changed question", () -> find(qa, "茶歇在几点开始？") >= 0 && find(qa, "茶歇在几点？") < 0);

		// 删除自己的问题
		tap(row(left, find(qa, "茶歇在几点开始？")), R.id.question_edit);
		final QuestionAnswerAddActivity delete = next(qa);
		click(delete, R.id.delete_btn_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitUntil("deleteQuestion", () -> delete.isFinishing());
		returnResult(qa, delete);
		// Three rows again means the list is back to its size before the question was asked.
		waitUntil("the question gone", () -> rows(qa, QuestionAnswerAdapter.class) == 3 && find(qa, "茶歇在几点开始？") < 0);

		// 点赞：先显示 +1，再显示新的赞数；右页重新取回的列表带着后台记下的赞
		final int asked = find(qa, "自动驾驶圆桌在哪个会场？");
		// watch records every text the count view shows, catching the passing +1 that the final
		// value alone would not show.
		final List<String> shown = watch((TextView) row(left, asked).findViewById(R.id.right_tv));
		tap(row(left, asked), R.id.right_menu_layout);
		// Polls the right fragment's copy of question 503, so the wait ends only once a reloaded
		// list carries the vote.
		waitUntil("setQuestionVote", () -> right(qa, 503) != null && right(qa, 503).isIsvoted());
		assertTrue(shown.contains("+1"));
		assertEquals("1", text(row(left, asked), R.id.right_tv));
		assertTrue(row(left, asked).findViewById(R.id.right_iv).isSelected());
		// A second tap on the same row takes the vote back; the pause keeps it from being dropped
		// as too soon after the first.
		settle(1100);
		tap(row(left, asked), R.id.right_menu_layout);
		// The undo is confirmed on the right copy by both the flag and a vote amount of 0, while
		// the watched texts must include -1.
		waitUntil("the vote taken back", () -> !right(qa, 503).isIsvoted() && right(qa, 503).getVoteamount() == 0);
		assertTrue(shown.contains("-1"));
		assertEquals("0", text(row(left, asked), R.id.right_tv));

		// 回复
		tap(row(left, asked), R.id.left_menu_layout);
		final QuestionAnswerSendActivity send = nextEditor(qa);
		type(send, R.id.edit_text, "在B2会场。");
		click(send, R.id.option);
		waitUntil("addReply", () -> send.isFinishing());
		returnResult(qa, send);
		// The row's center text is its reply count, which must read 1 after the reply.
		waitUntil("one reply counted", () -> text(row(left, asked), R.id.center_tv).equals("1"));

		// 全部回复：给回复点赞，修改（重新取回的列表带着赞），删除
		tap(row(left, asked), R.id.center_menu_layout);
		final QuestionAnswerAllCommentActivity all = next(qa);
		final ListView replies = (ListView) all.findViewById(R.id.comment_all_listview);
		waitUntil("getReplyList", () -> rows(all, QuestionAnswerAllCommentAdapter.class) == 1);
		assertTrue(shows(all, "在B2会场。"));
		// 应用丢弃距上一次点赞不到 1 秒的点击
		settle(1100);
		tap(row(replies, 0), R.id.right_menu_linearlayout);
		waitUntil("setAnswerVote", () -> row(replies, 0).findViewById(R.id.praise_iv).isSelected());
		tap(row(replies, 0), R.id.comment_edit);
		final QuestionAnswerSendActivity change = next(all);
		type(change, R.id.edit_text, "在B2会场，下午两点。");
		click(change, R.id.option);
		waitUntil("modifyReply", () -> change.isFinishing());
		returnResult(all, change);
		waitUntil("the changed reply", () -> shows(all, "在B2会场，下午两点。"));
		// The reply's vote must still show on the row reloaded after the edit.
		assertTrue(row(replies, 0).findViewById(R.id.praise_iv).isSelected());
		tap(row(replies, 0), R.id.comment_edit);
		final QuestionAnswerSendActivity remove = next(all);
		click(remove, R.id.delete_btn_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitUntil("deleteReply", () -> remove.isFinishing());
		returnResult(all, remove);
		// The text 回复(0) on the screen marks that no replies are left.
		waitUntil("no replies", () -> shows(all, "回复(0)"));
		click(all, R.id.back);
		// The reply count on the question row is only awaited after this result is returned.
		returnResult(qa, all);
		waitUntil("no reply counted", () -> text(row(left, asked), R.id.center_tv).equals("0"));
		assertFalse(shows(qa, "在B2会场"));
	}

	/**
	 * Scans the left adapter for an exact content match; a null adapter or no match gives -1,
	 * which the waits treat as not present.
	 */
	private int find(QuestionAnswerActivity qa, String content) {
		QuestionAnswerAdapter adapter = qa.questionAnswerLeftFragment.getQuestionAnswerAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the right adapter by questionuid and returns the item or null; the adapter is read
	 * without a null check, so the right list must already exist.
	 */
	private QuestionAnswer right(QuestionAnswerActivity qa, int questionuid) {
		QuestionAnswerAdapter adapter = qa.questionAnswerRightFragment.getQuestionAnswerAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getQuestionuid() == questionuid) {
				return adapter.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Only afterTextChanged records, adding the full text after each change, so the returned list
	 * keeps filling as the view changes later.
	 */
	private List<String> watch(TextView view) {
		final List<String> shown = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) { shown.add(s.toString()); }
		});
		return shown;
	}
}
