/*
 * Checks that an account which has not joined sees four sections and a join button. After entering
 * a summit code and dismissing the success alert, it must see eight sections, the check-in button
 * and one summit on the main page's middle page.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;

/** 4：未加入的用户在峰会详情中输入峰会码加入，详情与首页“我的峰会”随之刷新 */
public class JoinSummitTest extends SummitCase {
	@Test
	public void userJoinsSummitByCode() {
		MainActivity main = openMain("13700137000");
		SummitInfoActivity info = openSummit(main, AI);
		waitUntil("the detail", () -> rows(info, SummitInfoAdapter.class) == 4 && text(info, R.id.option).equals("加入"));

		Dialog input = inputCode(info, "AI8888");
		// The reply is detected as a newer dialog taking the input dialog's place as the latest
		// one.
		waitUntil("the reply", () -> ShadowDialog.getLatestDialog() != input);
		assertEquals("中国人工智能产业峰会:加入峰会成功", alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();

		assertFalse(input.isShowing());
		waitUntil("the joined sections", () -> rows(info, SummitInfoAdapter.class) == 8 && text(info, R.id.option).equals("签到"));
		waitUntil("my summits on the main page", () -> myRows(main) == 1);
	}

	/** 首页中间页（我的峰会）的行数 */
	private static int myRows(MainActivity main) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_viewpager);
		// The middle page is the pager's child 1, so the count depends on that child having been
		// created.
		ListView center = (ListView) pager.getChildAt(1).findViewById(android.R.id.list);
		return center.getCount();
	}
}
