/*
 * Opens a chat from the speaker list and checks its title, its sample history and how sending
 * works. The send button is enabled only while the input holds text, and a sent message is
 * appended as the last adapter row.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;

import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MessageActivity;
import com.obdavex.summitplus.app.activity.SpeakerActivity;
import com.obdavex.summitplus.app.adapter.MessageAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;

/** 16 私聊：在讲者列表点“私聊”，标题是讲者姓名，示例消息，发送的消息加在末尾 */
public class ChatJobTest extends ContactScreens {
	@Test
	public void chatWithASpeaker() {
		SpeakerActivity speakers = openJoined(1);
		waitUntil("the speaker list", () -> rows(speakers, SpeakerAdapter.class) == 6);
		clickInRow(speakers, R.id.head_listview, 2, R.id.talk_btn); // 刘晓燕
		MessageActivity chat = next(speakers);
		// The title joins surname and given name with a backspace character, so the expected
		// string includes it.
		assertEquals("刘\b晓燕", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		// The ten rows are the sample messages present before anything is sent.
		assertEquals(10, rows(chat, MessageAdapter.class));
		assertFalse(chat.findViewById(R.id.send_btn).isEnabled());

		type(chat, R.id.send_et, "会后可以交流一下吗？");
		assertTrue(chat.findViewById(R.id.send_btn).isEnabled());
		click(chat, R.id.send_btn);
		assertEquals(11, rows(chat, MessageAdapter.class));
		MessageAdapter adapter = (MessageAdapter) ((ListView) chat.findViewById(R.id.message_listview)).getAdapter();
		// The new message sits at index 10, directly after the ten samples.
		assertEquals("会后可以交流一下吗？", adapter.getItem(10).getContent());
		// isFrom false marks the message as outgoing.
		assertFalse(adapter.getItem(10).isFrom());
		// Sending clears the input, and with the input empty the button is disabled again.
		assertEquals("", ((TextView) chat.findViewById(R.id.send_et)).getText().toString());
		assertFalse(chat.findViewById(R.id.send_btn).isEnabled());
	}
}
