/*
 * As a guest, opens the sponsor list of summit 1 and checks its pinyin order and the first
 * sponsor's detail fields. It also checks that the side letter bar still scrolls the list after a
 * refresh fails. The touch helper turns a letter into a y coordinate on the bar by splitting its
 * height into 27 equal bands.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SponsorActivity;
import com.obdavex.summitplus.app.activity.SponsorInfoActivity;
import com.obdavex.summitplus.app.adapter.SponsorAdapter;

/** 10 赞助商：游客打开峰会 1 的赞助商列表（按拼音排序，蓝海通信没有标志）→ 赞助商详情；刷新失败后字母栏照常 */
public class SponsorJobTest extends ContactScreens {
	@Test
	public void sponsorsOfTheSummit() {
		// joined is false in both calls because no login happens in this test.
		SponsorActivity sponsors = openMenu(openSummit(launch(), 1, false), 2, false);
		waitUntil("the sponsor list", () -> rows(sponsors, SponsorAdapter.class) == 4);
		SponsorAdapter adapter = (SponsorAdapter) ((ListView) sponsors.findViewById(R.id.head_listview)).getAdapter();
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = adapter.getItem(i).getName();
		}
		// The order follows the pinyin initials of the names: B, H, L, X.
		assertEquals("[北辰资本, 华云科技, 蓝海通信, 星辰数据]", Arrays.toString(names));

		clickRow(sponsors, R.id.head_listview, 0);
		SponsorInfoActivity info = next(sponsors);
		// Waits on the email because the detail loads after the screen opens.
		waitUntil("the sponsor detail", () -> shows(info, "ir@beichen.example.com"));
		for (String text : new String[] { "北辰资本", "关注硬科技领域的早期投资机构。", "陈经理", "北京市东城区东长安街8号",
				"010-62000003", "http://beichen.example.com" }) {
			assertTrue(text, shows(info, text));
		}

		// 下拉刷新失败后，右侧字母栏仍能跳到字母所在的行
		backend.stop();
		pull(sponsors.findViewById(R.id.refreshable_view));
		waitUntil("the refresh failure", () -> "服务器无响应，请稍后再试".equals(toast()));
		touch(sponsors.findViewById(R.id.sidrbar), "X");
		// "X" selects index 3, the only sponsor filed under X.
		assertEquals(3, ((ListView) sponsors.findViewById(R.id.head_listview)).getSelectedItemPosition());
	}

	/** 在字母栏上按下再松开字母 letter */
	private void touch(View bar, String letter) {
		// Aims at the centre of the letter's band, (index + 0.5) × height / 27; for "X", index 23
		// gives 23.5/27 of the bar height.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		// Down and up are sent at the same point 20 ms apart, which acts as a tap on one letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, y, 0));
	}
}
