/*
 * Checks how contact screens behave once the backend stops answering. While the server is still
 * up, the test opens the document list and a speaker's session list, so those screens already hold
 * rows. Only after backend.stop() does it open the sponsor list and press the agenda and download
 * buttons, so every failure path runs against screens that loaded successfully.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.DocumentActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.activity.SpeakerActivity;
import com.obdavex.summitplus.app.activity.SpeakerInfoActivity;
import com.obdavex.summitplus.app.activity.SponsorActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.DocumentAdapter;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.base.MainApplication;

/** 后台不再应答时：列表显示“暂无数据”，加入议程（失败后再点仍是加入）与下载资料各自提示失败，不留下半个文件 */
public class ContactFailuresTest extends ContactScreens {
	@Test
	public void whenTheServerStopsAnswering() {
		MainActivity main = launch();
		login(main, ACCOUNT, "123456");
		SummitInfoActivity summit = openSummit(main, 1, true);
		DocumentActivity documents = openMenu(summit, 4, true);
		waitUntil("the document list", () -> rows(documents, DocumentAdapter.class) == 4);
		SpeakerActivity speakers = openMenu(summit, 1, true);
		waitUntil("the speaker list", () -> rows(speakers, SpeakerAdapter.class) == 6);
		clickRow(speakers, R.id.head_listview, 0);
		SpeakerInfoActivity info = next(speakers);
		waitUntil("the speaker's sessions", () -> rows(info, SessionAdapter.class) == 2);

		// Everything from here runs with the backend down; screens opened before this point keep
		// the rows they already loaded.
		backend.stop();
		SponsorActivity sponsors = openMenu(summit, 2, true);
		// The sponsor screen opens only after the stop, so its first load fails and it must show
		// the empty-state text.
		waitUntil("the empty sponsor list", () -> shows(sponsors, "暂无数据"));
		assertEquals(View.VISIBLE, sponsors.findViewById(R.id.fragment_empty_layout).getVisibility());
		// The progress spinner must be hidden once the load has failed.
		assertEquals(View.GONE, sponsors.findViewById(R.id.progress).getVisibility());

		clickInRow(info, R.id.session_listview, 0, R.id.agenda_add);
		waitUntil("the agenda failure", () -> "添加到我的议程失败".equals(toast()));
		// Clearing the recorded toasts makes the second wait depend only on the second click.
		ShadowToast.reset();
		// Clicking the same add button again must try the add again and fail the same way, which
		// shows the first failure did not mark the session as added.
		clickInRow(info, R.id.session_listview, 0, R.id.agenda_add);
		waitUntil("the second agenda failure", () -> toast() != null);
		assertEquals("添加到我的议程失败", toast());

		clickInRow(documents, R.id.head_listview, 0, R.id.download_btn);
		waitUntil("the download failure", () -> "资料下载失败".equals(toast()));
		// Gives any late callback time to run before checking that no viewer was opened.
		settle(200);
		assertNull(shadowOf(documents).getNextStartedActivity());
		assertTrue(shows(documents, "下载"));
		// The failed download must leave no partial file at the path a successful download writes
		// to.
		assertFalse(new File(MainApplication.FILE_PATH + "/" + ACCOUNT + "/document_page/参会指南.txt").exists());
	}
}
