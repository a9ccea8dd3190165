/*
 * Shared steps for the summit and agenda tests, built on AppTestCase. The open methods chain:
 * openMain launches and may log in, and openSummit clicks a summit by name and returns the started
 * activity. openAgenda waits for the section count and clicks the first section, and openMyAgenda
 * fixes the joined account and waits for both pages. The other helpers read pager pages and rows,
 * and build camera frames for the scan screen.
 */
package com.obdavex.summitplus.app.summit;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SessionActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

/** 峰会与议程各测试共用的走法：打开首页、点开峰会、进议程、读议程两页、扫码 */
abstract class SummitCase extends AppTestCase {
	static final String AI = "中国人工智能产业峰会";

	/** 打开首页，等峰会列表出来；account 不为空时用它登录（密码 123456） */
	MainActivity openMain(String account) {
		MainActivity main = launch();
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) > 0);
		if (account != null) {
			login(main, account, "123456");
		}
		return main;
	}

	/** 首页点开名为 name 的峰会 */
	SummitInfoActivity openSummit(MainActivity main, String name) {
		ListView list = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Every list item is cast to Summit; a name that is not found fails with an
			// AssertionError instead of returning null.
			if (name.equals(((Summit) list.getItemAtPosition(i)).getName())) {
				list.performItemClick(null, i, i);
				return next(main);
			}
		}
		throw new AssertionError("no summit " + name);
	}

	/** 首页点开“中国人工智能产业峰会”，等 sections 个栏目出来后点“议程” */
	SessionActivity openAgenda(MainActivity main, int sections) {
		SummitInfoActivity info = openSummit(main, AI);
		waitUntil("the detail", () -> rows(info, SummitInfoAdapter.class) == sections);
		((ListView) info.findViewById(R.id.summit_info_listview)).performItemClick(null, 0, 0);
		return next(info);
	}

	/** 13800138000 登录后进议程，等两页都出来：全部议程 3 场、我的议程 1 场 */
	SessionActivity openMyAgenda() {
		SessionActivity agenda = openAgenda(openMain("13800138000"), 8);
		waitUntil("the sessions", () -> subjects(page(agenda, 0)).size() == 3 && subjects(page(agenda, 1)).size() == 1);
		return agenda;
	}

	/** 右上角 → 操作表“输入峰会码加入” → 输入对话框，填码后点确定 */
	Dialog inputCode(SummitInfoActivity info, String code) {
		click(info, R.id.option);
		sheetItem(2);
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.summit_code)).setText(code);
		input.findViewById(R.id.confirm_btn_layout).performClick();
		return input;
	}

	static void sheetItem(int index) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_sheet_content)).getChildAt(index).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 议程的第 index 页（0 全部议程，1 我的议程） */
	static ViewGroup page(SessionActivity agenda, int index) {
		return (ViewGroup) ((ViewGroup) agenda.findViewById(R.id.viewpager)).getChildAt(index);
	}

	/** 议程页当前那天的会议主题 */
	List<String> subjects(View page) {
		// Settles briefly before reading, and a list with no adapter yet gives an empty result.
		settle(50);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			out.add(((Session) list.getItemAtPosition(i)).getSubject());
		}
		return out;
	}

	static View row(View page, int position) {
		// getChildAt counts only rows currently laid out, so position is relative to the first
		// visible row and past the end gives null.
		return ((ListView) page.findViewById(android.R.id.list)).getChildAt(position);
	}

	/** 议程页显示的日期 */
	static String date(View page) {
		return ((TextView) page.findViewById(R.id.agenda_date_tv)).getText().toString();
	}

	/** 今天前后 offset 天，按议程页的格式 */
	static String day(int offset) {
		// offset counts whole 24-hour spans of 86400000 ms from now, so day(-1) is the date one
		// day earlier in the default time zone.
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** 扫码界面打开的相机 */
	static Camera camera(CaptureActivity capture) throws Exception {
		// Reads CaptureActivity's private camera field by reflection, so renaming that field
		// breaks the check-in test.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(capture);
	}

	/** 相机预览帧（NV21）：白底上居中一个二维码 */
	static byte[] frame(String text, int width, int height) throws Exception {
		// For a 640×480 preview, side is 360, left is 140 and top is 60, so the code sits centered
		// with those margins.
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full luma plane followed by half as many chroma bytes; only the first
		// width*height luma bytes are overwritten below.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 0x80);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
				// Luma 0 for dark modules and 255 elsewhere draws a black code on white, and dark
				// is false outside the square.
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}
}
