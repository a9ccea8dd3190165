package com.obdavex.summitplus.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AboutActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.MyQrCodeCardActivity;
import com.obdavex.summitplus.app.adapter.PartnerAdapter;

/** 23 关于：版权与版本、合作伙伴、公司网址；版本一行打开网址的二维码名片 */
public class AboutTest extends AccountCase {
	@Test
	public void aboutAndItsQrCard() throws Exception {
		MainActivity main = launch();
		// With nobody logged in, row 0 leads to the about screen. QrCardTest taps the same row
		// after logging in and reaches the personal card instead.
		menuRow(main, 0);
		AboutActivity about = next(main);
		assertTrue(shows(about, "版权所有 © SummitPlus 开发团队"));
		assertTrue(shows(about, "当前版本：1.0"));
		assertEquals(3, rows(about, PartnerAdapter.class));
		assertTrue(shows(about, "上海国际会议中心"));
		assertTrue(shows(about, "http://www.company.example"));

		click(about, R.id.version_name_layout);
		MyQrCodeCardActivity card = next(about);
		assertTrue(shows(card, "SummitPlus"));
		assertEquals("http://www.company.example", decodeQr((ImageView) card.findViewById(R.id.qr_code_iv)));
	}
}
