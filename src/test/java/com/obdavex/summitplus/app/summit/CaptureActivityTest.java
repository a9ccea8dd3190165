package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 扫码界面本身：没有二维码的帧继续取下一帧，带会议链接二维码的帧以 RESULT_OK 交回其文字 */
public class CaptureActivityTest extends AppTestCase {
	@Test
	public void previewFrameWithQrCodeGivesItsText() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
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

	/** 相机预览帧（NV21）：白底上居中一个二维码 */
	static byte[] frame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 0x80);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
