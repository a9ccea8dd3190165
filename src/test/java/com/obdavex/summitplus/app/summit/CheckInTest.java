package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 5：已加入的用户点“签到”，相机扫到会议二维码，签到成功 */
public class CheckInTest extends AppTestCase {
	@Test
	public void joinedUserChecksInByScan() throws Exception {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		login(main, "13800138000", "123456");
		SummitInfoActivity info = openSummit(main, "中国人工智能产业峰会");
		waitUntil("the joined detail", () -> rows(info, SummitInfoAdapter.class) == 8);
		assertEquals("签到", ((TextView) info.findViewById(R.id.option)).getText().toString());

		click(info, R.id.option);
		CaptureActivity capture = next(info);
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(CaptureActivityTest.frame("http://127.0.0.1:8765/summitplus/session?suuid=ai105jl", size.width, size.height));
		waitUntil("the scan", capture::isFinishing);
		returnResult(info, capture);

		waitUntil("the sign-in alert", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_msg) != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("签到成功", ((TextView) alert.findViewById(R.id.view_alert_msg)).getText().toString());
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
