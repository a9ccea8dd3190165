/*
 * Downloads the first document of summit 1 and checks that the file is saved under the account's
 * document folder and opened with a view intent. It then deletes the file. The downloadtype of the
 * first adapter item tracks the local state: 1 after the download and 0 after the delete.
 */
package com.obdavex.summitplus.app.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.DocumentActivity;
import com.obdavex.summitplus.app.adapter.DocumentAdapter;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Document;

/** 12 资料：已加入峰会的用户看资料列表，下载后打开，删除本地文件 */
public class DocumentJobTest extends ContactScreens {
	@Test
	public void downloadOpenAndDelete() throws Exception {
		// Registers the txt extension on the shadow MIME map so that the text/plain type asserted
		// below can be resolved.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		DocumentActivity documents = openJoined(4);
		waitUntil("the document list", () -> rows(documents, DocumentAdapter.class) == 4);
		assertEquals("参会指南.txt", document(documents).getFilename());

		clickInRow(documents, R.id.head_listview, 0, R.id.download_btn);
		// The download runs in the background, and the viewer intent appearing marks its end.
		waitUntil("the downloaded document opened", () -> shadowOf(documents).peekNextStartedActivity() != null);
		Intent open = shadowOf(documents).getNextStartedActivity();
		File file = new File(MainApplication.FILE_PATH + "/" + ACCOUNT + "/document_page/参会指南.txt");
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getAbsolutePath(), open.getData().getPath());
		assertEquals("text/plain", open.getType());
		// Checks the file's content, not just its existence, so an empty or truncated save fails.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("凭手机号登录后扫描会场二维码签到"));
		assertEquals(1, document(documents).getDownloadtype());

		clickInRow(documents, R.id.head_listview, 0, R.id.delete);
		assertFalse(file.exists());
		// Deleting resets downloadtype right away, before the toast is awaited.
		assertEquals(0, document(documents).getDownloadtype());
		assertTrue(shows(documents, "下载"));
		waitUntil("the delete toast", () -> "资料删除成功".equals(toast()));
	}

	/**
	 * Always returns the first adapter item, which here is the guide document.
	 */
	private Document document(DocumentActivity documents) {
		return ((DocumentAdapter) ((ListView) documents.findViewById(R.id.head_listview)).getAdapter()).getItem(0);
	}
}
