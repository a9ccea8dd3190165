/*
 * Logs in, opens the first right-menu row and checks that the card's QR image decodes to the
 * user's uid and token joined by a comma.
 */
package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.MyQrCodeCardActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/** 21 我的二维码：右页第 0 行 → 名片，二维码内容为 "useruid,token" */
public class QrCardTest extends AccountCase {
	@Test
	public void myQrCardHoldsUidAndToken() throws Exception {
		MainActivity main = launch();
		login(main, "13800138000", "123456");
		menuRow(main, 0);
		MyQrCodeCardActivity card = next(main);
		assertTrue(shows(card, "我的二维码"));
		String link = decodeQr((ImageView) card.findViewById(R.id.qr_code_iv));
		assertEquals(MainApplication.USER_INFO.getUseruid() + "," + MainApplication.USER_INFO.getToken(), link);
		// The text must be digits, a comma, then at least eight word characters.
		assertTrue(link.matches("\\d+,\\w{8,}"));
	}
}
