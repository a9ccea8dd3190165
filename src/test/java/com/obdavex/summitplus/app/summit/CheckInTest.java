/*
 * Checks scanning to check in with the joined account. A uniform preview frame must leave the
 * capture screen open, and a frame carrying the session QR code must close it and lead to a
 * success alert.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.hardware.Camera;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 5：已加入的用户点“签到”，没有二维码的帧让扫码界面继续取帧，扫到会议二维码后签到成功 */
public class CheckInTest extends SummitCase {
	@Test
	public void joinedUserChecksInByScan() throws Exception {
		SummitInfoActivity info = openSummit(openMain("13800138000"), AI);
		waitUntil("the joined detail", () -> rows(info, SummitInfoAdapter.class) == 8);
		assertEquals("签到", text(info, R.id.option));

		click(info, R.id.option);
		CaptureActivity capture = next(info);
		Camera camera = camera(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 preview buffer is width*height*3/2 bytes; filled with one value it holds no
		// code, so capture must not finish.
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0x80);
		shadowOf(camera).invokePreviewCallback(blank);
		settle(1000);
		assertFalse(capture.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1:8765/summitplus/session?suuid=ai105jl", size.width, size.height));
		waitUntil("the scan", capture::isFinishing);
		// Handing the capture result back to the detail screen is what leads to the sign-in alert
		// awaited below.
		returnResult(info, capture);

		waitUntil("the sign-in alert", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_msg) != null);
		assertEquals("签到成功", alertText());
	}
}
