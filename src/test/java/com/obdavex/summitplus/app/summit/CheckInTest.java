package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.hardware.Camera;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 5：已加入的用户点“签到”，相机扫到会议二维码，签到成功 */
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
		shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1:8765/summitplus/session?suuid=ai105jl", size.width, size.height));
		waitUntil("the scan", capture::isFinishing);
		returnResult(info, capture);

		waitUntil("the sign-in alert", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_msg) != null);
		assertEquals("签到成功", alertText());
	}
}
