/*
 * Checks a guest's view of a summit detail: title, date pattern, venue, hidden option button, the
 * four section titles in order, logo and banner. It also checks that the description toggles
 * between full length and three lines. Native graphics mode makes text measurement use real glyph
 * widths, which decides whether the more bar appears at all.
 */
package com.obdavex.summitplus.app.summit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.model.SummitInfo;

/** 3b：游客从首页点开峰会，看到详情、四个栏目，简介可展开收起（按真实字宽折行） */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SummitDetailTest extends SummitCase {
	@Test
	public void guestOpensSummitDetail() {
		SummitInfoActivity info = openSummit(openMain(null), AI);
		waitUntil("the detail", () -> shows(info, "智能融合"));

		assertEquals("中国人工智能产业峰会", text(info, R.id.summit_title));
		// The time must be four digits, a space, a two-digit month, a space and a two-digit day
		// range; the actual text is the failure message.
		assertTrue(text(info, R.id.summit_time), text(info, R.id.summit_time).matches("\\d{4} \\d{2}月 \\d{2}-\\d{2}日"));
		assertEquals("国家会议中心", text(info, R.id.summit_summary));
		assertEquals(View.GONE, info.findViewById(R.id.option).getVisibility());
		ListView menu = (ListView) info.findViewById(R.id.summit_info_listview);
		assertEquals(4, rows(info, SummitInfoAdapter.class));
		String[] titles = { "议程", "讲者", "赞助商", "会场地图" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((SummitInfo) menu.getItemAtPosition(i)).getTitle());
		}
		assertNotNull(((ImageView) info.findViewById(R.id.summit_logo)).getDrawable());
		waitUntil("the banner", () -> info.findViewById(R.id.summit_blackground_layout).getVisibility() == View.VISIBLE);

		// The more bar is awaited rather than asserted at once because it becomes visible later
		// than the detail text.
		waitUntil("the more bar", () -> info.findViewById(R.id.show_more_layout).getVisibility() == View.VISIBLE);
		TextView content = (TextView) info.findViewById(R.id.summit_content);
		click(info, R.id.show_more_layout);
		assertEquals("收起", text(info, R.id.show_more));
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		click(info, R.id.show_more_layout);
		assertEquals("更多", text(info, R.id.show_more));
		assertEquals(3, content.getMaxLines());
	}
}
