package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SponsorActivity;
import com.obdavex.summitplus.app.activity.SponsorInfoActivity;
import com.obdavex.summitplus.app.adapter.SponsorAdapter;

/** 10 赞助商：游客打开峰会 1 的赞助商列表（按拼音排序）→ 赞助商详情 */
public class SponsorJobTest extends ContactScreens {
	@Test
	public void sponsorsOfTheSummit() {
		SponsorActivity sponsors = openMenu(openSummit(launch(), 1, false), 2, false);
		waitUntil("the sponsor list", () -> rows(sponsors, SponsorAdapter.class) == 4);
		SponsorAdapter adapter = (SponsorAdapter) ((ListView) sponsors.findViewById(R.id.head_listview)).getAdapter();
		String[] names = new String[4];
		for (int i = 0; i < 4; i++) {
			names[i] = adapter.getItem(i).getName();
		}
		assertEquals("[北辰资本, 华云科技, 蓝海通信, 星辰数据]", Arrays.toString(names));

		clickRow(sponsors, R.id.head_listview, 0);
		SponsorInfoActivity info = next(sponsors);
		waitUntil("the sponsor detail", () -> shows(info, "ir@beichen.example.com"));
		for (String text : new String[] { "北辰资本", "关注硬科技领域的早期投资机构。", "陈经理", "北京市东城区东长安街8号",
				"010-62000003", "http://beichen.example.com" }) {
			assertTrue(text, shows(info, text));
		}
	}
}
