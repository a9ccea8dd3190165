/*
 * Creates LocalService, waits for its first poll to set NET_TYPE to a nonzero value, then destroys
 * it and resets NET_TYPE to 0. After 1200 ms, more than two 500 ms periods, NET_TYPE must still be
 * 0, so no poll ran after destroy.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.obdavex.summitplus.app.AppTestCase;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.service.LocalService;

/** B1 本地服务：每 500 毫秒检测一次网络，服务销毁后不再检测 */
public class NetworkServiceTest extends AppTestCase {

	@Test
	public void pollsUntilDestroyed() {
		ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
		waitUntil("the first poll", () -> MainApplication.NET_TYPE != 0);
		service.destroy();
		// Lets a poll already queued before destroy run before NET_TYPE is reset, so it cannot
		// spoil the final check.
		settle(100);
		MainApplication.NET_TYPE = 0;
		settle(1200);
		assertEquals(0, MainApplication.NET_TYPE);
	}
}
