/*
 * Walks the speaker screen of summit 1: the sorted list with sort letters, pinyin search, the
 * speaker detail with sessions, adding a session to the agenda, the photo viewer and the chat
 * button. The agenda check is indirect. After the click, the detail screen is pull-refreshed, and
 * the new adapter item from the backend must carry the checked state.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MessageActivity;
import com.obdavex.summitplus.app.activity.SpaceImageDetailActivity;
import com.obdavex.summitplus.app.activity.SpeakerActivity;
import com.obdavex.summitplus.app.activity.SpeakerInfoActivity;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

/** 9 讲者（周明远没有头像；含 7：在讲者详情里把议程加入我的议程） */
public class SpeakerJobTest extends ContactScreens {
	@Test
	public void speakersOfTheSummit() {
		SpeakerActivity speakers = openJoined(1);
		waitUntil("the speaker list", () -> rows(speakers, SpeakerAdapter.class) == 6);
		// Each entry is surname followed by sort letter, so one string checks the order and the
		// letters together.
		assertEquals("[陈C, 黄H, 刘L, 吴W, 周Z, 赵Z]", names(speakers).toString());

		// "liu" matches by pinyin prefix and leaves a single row.
		type(speakers, R.id.filter_edit, "liu");
		waitUntil("the search by pinyin", () -> rows(speakers, SpeakerAdapter.class) == 1);
		assertEquals("[刘L]", names(speakers).toString());
		// Clearing restores the full list, so row 0 below is the first speaker in sorted order.
		type(speakers, R.id.filter_edit, "");
		waitUntil("the whole list back", () -> rows(speakers, SpeakerAdapter.class) == 6);

		clickRow(speakers, R.id.head_listview, 0);
		SpeakerInfoActivity info = next(speakers);
		waitUntil("the speaker's sessions", () -> rows(info, SessionAdapter.class) == 2);
		// The biography and the session title come from the loaded detail.
		assertTrue(shows(info, "研究方向为大模型推理优化与高效训练。"));
		assertTrue(shows(info, "大模型技术前沿"));

		// 7：加入我的议程，下拉刷新后由后台给出的状态已是“已加入”
		assertFalse(session(info).isIschecked());
		clickInRow(info, R.id.session_listview, 0, R.id.agenda_add);
		// Gives the add request time to finish before the refresh.
		settle(500);
		// The current item is kept to detect when the refresh has replaced it.
		Object before = session(info);
		info.onRefresh((PullDownScrollView) info.findViewById(R.id.refreshable_view));
		// Compares identity, because a refreshed list yields new item objects even when the data
		// is unchanged.
		waitUntil("the refreshed sessions", () -> session(info) != before);
		assertTrue(session(info).isIschecked());

		click(info, R.id.speaker_photo);
		SpaceImageDetailActivity photo = next(info);
		// The check fails if the image view holds no drawable or one of another type.
		assertTrue(((ImageView) photo.findViewById(R.id.space_image)).getDrawable() instanceof BitmapDrawable);

		click(info, R.id.talk_btn);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		// -1 is returned when the extra is missing, so an absent key fails here as well as a wrong
		// one.
		assertEquals(203, chat.getIntExtra("speaker_key", -1));
	}

	/**
	 * Always the first session in the detail screen's adapter.
	 */
	private com.obdavex.summitplus.app.model.Session session(SpeakerInfoActivity info) {
		return ((SessionAdapter) ((ListView) info.findViewById(R.id.session_listview)).getAdapter()).getItem(0);
	}

	private List<String> names(SpeakerActivity speakers) {
		SpeakerAdapter adapter = (SpeakerAdapter) ((ListView) speakers.findViewById(R.id.head_listview)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getLastname() + adapter.getItem(i).getSortLetters());
		}
		return names;
	}
}
