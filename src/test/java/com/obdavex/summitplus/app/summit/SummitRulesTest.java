/*
 * Walks the option branches for an account that has not joined: a blank code, a wrong code,
 * scanned plain text and a scanned session code. It ends with a refresh while the backend is
 * stopped. The scan helper skips the camera and feeds a result straight back to the detail
 * activity.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/**
 * 峰会详情右上角的分支：空峰会码只关对话框，错误峰会码显示后台的错误；
 * 扫到的普通文字原样显示，未加入时扫会议码显示后台的错误；
 * 后台无响应时下拉刷新，提示错误后收起下拉头。
 */
public class SummitRulesTest extends SummitCase {
	@Test
	public void optionBranches() {
		SummitInfoActivity info = openSummit(openMain("13700137000"), AI);
		waitUntil("the detail", () -> rows(info, SummitInfoAdapter.class) == 4 && shows(info, "加入"));

		Dialog input = inputCode(info, "  ");
		// A blank code closes the input dialog and opens no other dialog, so it stays the latest
		// one.
		assertFalse(input.isShowing());
		assertEquals(input, ShadowDialog.getLatestDialog());

		Dialog wrong = inputCode(info, "XX0000");
		waitUntil("the error", () -> ShadowDialog.getLatestDialog() != wrong);
		assertEquals("峰会码错误", alertText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		assertFalse(wrong.isShowing());

		scan(info, "欢迎参加中国人工智能产业峰会");
		assertEquals("欢迎参加中国人工智能产业峰会", alertText());
		scan(info, "http://127.0.0.1:8765/summitplus/session?suuid=ai101kx");
		waitUntil("the refusal", () -> "未加入该峰会".equals(toast()));

		backend.stop();
		pull(info.findViewById(R.id.refreshable_view));
		assertTrue(shows(info, "正在刷新…"));
		waitUntil("the refresh failure", () -> "服务器无响应，请稍后再试".equals(toast()));
		// The extra settle gives the pull header time to collapse before the check that it is
		// gone.
		settle(300);
		assertFalse(shows(info, "正在刷新…"));
	}

	/** 操作表“签到”打开扫码界面，扫码界面交回 text */
	private void scan(SummitInfoActivity info, String text) {
		click(info, R.id.option);
		sheetItem(0);
		// Taking the next started-for-result intent removes it, so each scan sees only its own
		// launch.
		Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(info).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", text));
		settle(100);
	}
}
