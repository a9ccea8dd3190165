package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.hardware.Camera;

import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 扫码界面本身：没有二维码的帧继续取下一帧，带会议链接二维码的帧以 RESULT_OK 交回其文字 */
public class CaptureActivityTest extends SummitCase {
	@Test
	public void previewFrameWithQrCodeGivesItsText() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = camera(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();

		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 0x80);
		shadowOf(camera).invokePreviewCallback(blank);
		settle(1000);
		assertFalse(capture.isFinishing());

		String link = "http://127.0.0.1:8765/summitplus/session?suuid=ai101kx";
		shadowOf(camera).invokePreviewCallback(frame(link, size.width, size.height));
		waitUntil("the decoded frame", capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(link, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}
}
