package com.obdavex.summitplus.app.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAddActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAllCommentActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerSendActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAllCommentAdapter;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;

/**
 * 问答的规则：空内容不发送；有回复的问题、别人的问题、别人的回复不能修改（对话框说明原因）
 */
public class QuestionAnswerRulesTest extends AppTestCase {
	@Test
	public void refusals() {
		SummitInfoActivity info = summit("13800138000", "123456");
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 3, 3);
		final QuestionAnswerActivity qa = next(info);
		ListView left = qa.questionAnswerLeftFragment.getListView();
		waitUntil("the questions", () -> rows(qa, QuestionAnswerAdapter.class) == 3);

		// 空白的问题不提交
		click(qa, R.id.option);
		QuestionAnswerAddActivity add = next(qa);
		type(add, R.id.edit_text, "  ");
		click(add, R.id.option);
		assertEquals("问题内容不能为空", toast());
		assertFalse(add.isFinishing());

		// 自己的问题 502 已有回复：不能修改；别人的问题 501：不能修改
		tap(row(left, 1), R.id.question_edit);
		assertEquals("该问题已有回复，不能修改", alertText());
		assertNull(shadowOf(qa).getNextStartedActivity());
		left.performItemClick(row(left, 2), 2, 2);
		assertEquals("只能修改自己提出的问题", alertText());
		assertNull(shadowOf(qa).getNextStartedActivity());

		// 空白的回复不发送
		tap(row(left, 2), R.id.left_menu_layout);
		QuestionAnswerSendActivity send = next(qa);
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
