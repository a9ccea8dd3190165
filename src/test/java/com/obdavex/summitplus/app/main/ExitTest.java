/*
 * Checks the double-back exit on the main screen while an About screen is open above it. A keeper
 * activity is added to ACTIVITY_LIST so the list is still non-empty after exit. Back is then
 * pressed three times: the second press comes more than 3 seconds after the first, and the third
 * comes within the window.
 */
package com.obdavex.summitplus.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.KeyEvent;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AboutActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;

/**
 * 25 退出：返回键按一次只提示；3 秒内再按，exit() 结束 ACTIVITY_LIST 上的每个界面，再由
 * stopService() 在清单为空时停服务并 System.exit(0)。那一步会结束测试 JVM，所以清单上放一个
 * 留守项：它被 finish() 时重新登记自己，清单不空，stopService() 就什么也不做。
 */
public class ExitTest extends MainCase {

	@Test
	public void backTwiceWithinThreeSecondsFinishesEveryScreen() {
		MainActivity main = launch();
		// Opens the right menu and taps its first item to start the About screen, so two real
		// screens are on the list.
		click(main, R.id.right_btn);
		tap(menu(main), 0);
		AboutActivity about = next(main);
		Activity keeper = new Activity() {
			@Override
			public void finish() {
				MainApplication.ACTIVITY_LIST.add(this);
			}
		};
		MainApplication.ACTIVITY_LIST.add(keeper);

		back(main);
		assertEquals("再按一次退出程序", toast());
		// A single press only shows a toast; neither screen is finishing.
		assertFalse(main.isFinishing() || about.isFinishing());
		// 超过 3 秒再按，仍只是提示
		settle(3100);
		back(main);
		// Two toasts show that the late second press was treated as a first press again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing() || about.isFinishing());

		back(main);
		assertTrue(main.isFinishing() && about.isFinishing());
		// After exit the list holds only the keeper, which re-added itself.
		assertEquals(Arrays.asList(keeper), MainApplication.ACTIVITY_LIST);
	}

	private void back(MainActivity main) {
		// The key must be consumed, so dispatchKeyEvent must return true; the settle lets posted
		// work run.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle(50);
	}
}
