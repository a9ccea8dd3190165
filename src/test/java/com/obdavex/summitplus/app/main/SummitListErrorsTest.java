/*
 * Stops the backend before launch and expects the no-response toast and the empty title; then
 * restarts the backend and pulls to refresh until the summit list holds three rows. Finally it
 * logs in with an account that has joined no summits and expects the my-summits empty title.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.server.BackendServer;

/**
 * 峰会列表的出错与空分支：服务器连不上时提示并显示空标题，恢复后下拉刷新取回列表；
 * 没加入任何峰会的用户，“我的峰会”是空标题。
 */
public class SummitListErrorsTest extends MainCase {

	@Test
	public void unreachableServerThenPullThenEmptyMySummits() throws Exception {
		backend.stop();
		MainActivity main = launch();
		waitUntil("the error text", () -> "服务器无响应，请稍后再试".equals(toast()));
		TextView empty = (TextView) main.findViewById(R.id.empty_content);
		waitUntil("the empty title", () -> "暂无数据".equals(empty.getText().toString()));

		// start returns a new server, so the inherited backend field is reassigned.
		backend = BackendServer.start();
		pull(main.findViewById(R.id.refreshable_view));
		waitUntil("the summit list", () -> rows(main, SummitAdapter.class) == 3);

		login(main, "13700137000", "123456");
		waitUntil("the empty title of my summits", () -> "暂无数据".equals(centerEmpty(main).getText().toString()));
		// count gives -1 with no adapter and 0 with an empty one; either passes.
		assertTrue(count(mine(main)) <= 0);
	}

	private TextView centerEmpty(MainActivity main) {
		// The my-summits empty title is the empty_content view next to center_layout, reached
		// through its parent rather than the first match in the activity.
		return (TextView) ((View) main.findViewById(R.id.center_layout).getParent()).findViewById(R.id.empty_content);
	}
}
