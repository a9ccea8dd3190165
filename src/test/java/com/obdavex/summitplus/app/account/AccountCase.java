/*
 * Holds the steps the account tests share. It opens the login page or a right-menu row, fakes an
 * incoming SMS as a raw GSM PDU broadcast, clicks dialog buttons or items, and decodes QR bitmaps.
 * deliverSms reads the message text from the test backend and passes it through pdu. Dialog
 * helpers use Robolectric's latest-dialog record, so they act only on the most recently created
 * dialog.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;

/**
 * 账户各项功能测试的共同步骤：从右页打开登录页、点右页菜单行、收短信、点对话框按钮、读二维码
 */
abstract class AccountCase extends AppTestCase {

	/** 从右页的登录入口打开登录页 */
	protected LoginActivity openLogin(MainActivity main) {
		// The login entry sits inside the right page, so that page is opened before login_tv is
		// clicked.
		click(main, R.id.right_menu_layout);
		click(main, R.id.login_tv);
		return next(main);
	}

	/** 点右页菜单的第 position 行 */
	protected void menuRow(MainActivity main, int position) {
		click(main, R.id.right_menu_layout);
		ListView list = findList(main.getWindow().getDecorView());
		// getChildAt counts visible children, so position must be a row currently on screen. The
		// position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		settle(100);
	}

	/**
	 * Depth-first search of the view tree. It returns the first ListView backed by
	 * SummitInfoAdapter, or null if there is none, in which case menuRow fails when it touches the
	 * list.
	 */
	private ListView findList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof SummitInfoAdapter) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** 后台发给 telephone 的短信，以 SMS-DELIVER PDU 送到手机（平台的 SMS_RECEIVED 广播） */
	protected void deliverSms(String telephone) {
		sms(backend.lastSms(telephone));
	}

	/** 手机收到一条正文为 body 的短信 */
	protected void sms(String body) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The platform reads "pdus" as an array of raw PDUs and "format" as 3gpp. The sender
		// number is fixed because only the body matters to these tests.
		intent.putExtra("pdus", new Object[] { pdu("1069000", body) });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		settle(100);
	}

	/** GSM SMS-DELIVER：无短信中心地址、发送号码、UCS2 正文 */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // 短信中心地址长度 0
		out.write(0x04); // SMS-DELIVER，没有后续短信
		// The address length counts digits, not bytes. For "1069000" it is 7.
		out.write(from.length());
		out.write(0x81); // 号码类型：未知/ISDN
		// Digits are packed two per byte, so an odd count is padded with F. "1069000" becomes
		// "1069000F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low nibble first. "10" becomes 0x01 and "69" becomes 0x96, so
			// the swapped order is what the decoder expects.
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		out.write(0x00); // 协议标识
		out.write(0x08); // 编码 UCS2
		out.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x23 }); // 时间戳
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The length is the UTF-16 byte count written as one byte, so body must stay within 127
		// UTF-16 units to fit.
		out.write(text.length);
		out.writeBytes(text);
		return out.toByteArray();
	}

	/** 等有这个按钮的提示框出现（加载中的进度框没有）并点它 */
	protected void dialogButton(int id) {
		// Waiting until the dialog holds the button skips a progress dialog shown first, which has
		// no such button.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle(100);
	}

	/** 点当前对话框中写着 text 的一项 */
	protected void dialogItem(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This step does not wait, so the dialog must already be showing. If no dialog exists,
		// getLatestDialog returns null and this line throws.
		TextView item = findText(dialog.getWindow().getDecorView(), text);
		if (item == null) {
			fail("no item " + text);
		}
		item.performClick();
		settle(100);
	}

	private TextView findText(View view, String text) {
		// The match is on the whole text exactly, so a partial label finds nothing.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 用 zxing 读出图片中的二维码 */
	protected static String decodeQr(ImageView view) throws Exception {
		// This assumes the ImageView holds a BitmapDrawable. The pixels are copied row by row with
		// the bitmap width as the stride.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// HybridBinarizer turns the luminance into black and white. decode throws if no QR code is
		// found, which fails the calling test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
