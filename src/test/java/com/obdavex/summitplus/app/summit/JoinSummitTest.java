package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.Summit;

/** 4：未加入的用户在峰会详情中输入峰会码加入，详情与首页“我的峰会”随之刷新 */
public class JoinSummitTest extends AppTestCase {
	@Test
	public void userJoinsSummitByCode() {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		login(main, "13700137000", "123456");
		SummitInfoActivity info = openSummit(main, "中国人工智能产业峰会");
		waitUntil("the detail", () -> rows(info, SummitInfoAdapter.class) == 4 && option(info).equals("加入"));

		Dialog input = inputCode(info, "AI8888");
		waitUntil("the reply", () -> ShadowDialog.getLatestDialog() != input);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("中国人工智能产业峰会:加入峰会成功", ((TextView) alert.findViewById(R.id.view_alert_msg)).getText().toString());
		alert.findViewById(R.id.btn_neg).performClick();

		assertFalse(input.isShowing());
		waitUntil("the joined sections", () -> rows(info, SummitInfoAdapter.class) == 8 && option(info).equals("签到"));
		waitUntil("my summits on the main page", () -> myRows(main) == 1);
	}

	/** 右上角“加入” → 操作表“输入峰会码加入” → 输入对话框，填码后点确定 */
	private Dialog inputCode(SummitInfoActivity info, String code) {
		click(info, R.id.option);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_sheet_content)).getChildAt(2).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.summit_code)).setText(code);
		input.findViewById(R.id.confirm_btn_layout).performClick();
		return input;
	}

	private static String option(SummitInfoActivity info) {
		return ((TextView) info.findViewById(R.id.option)).getText().toString();
	}

	/** 首页中间页（我的峰会）的行数 */
	private static int myRows(MainActivity main) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.main_viewpager);
		ListView center = (ListView) pager.getChildAt(1).findViewById(android.R.id.list);
		return center.getCount();
	}

	private SummitInfoActivity openSummit(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Summit) list.getItemAtPosition(i)).getName())) {
				list.performItemClick(null, i, i);
				return next(main);
			}
		}
		throw new AssertionError("no summit " + name);
	}
}
