/*
 * Helpers fall into three groups: running the main looper (waitUntil, settle, click), moving
 * between screens (launch, next, returnResult, login), and inspecting the screen (texts, shows,
 * rows, toast, alertText). Tests begin with launch, which returns the main activity the other
 * helpers start from. The backend field is started and reset before every test.
 */
package com.obdavex.summitplus.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.obdavex.summitplus.app.activity.LoginActivity;
import com.obdavex.summitplus.app.activity.MainActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.service.LocalService;
import com.obdavex.summitplus.server.BackendServer;

/**
 * 各项功能测试的共同做法：本机替代后台按种子数据重置，从启动页打开应用，
 * 替 Robolectric 完成宿主的那部分（创建应用启动的服务、打开应用请求的下一个界面），
 * 让主线程在请求进行时继续运行。每个测试类在自己的 JVM 中运行（应用有许多静态状态）。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Upper bound, in milliseconds, for each waitUntil call.
	 */
	protected static final long WAIT_MS = 20000;
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start();
		// Reset before every test, so each test starts from the seed data.
		backend.reset();
	}

	/** 打开启动页：创建它启动的本地服务，等网络检测过一次，再让页面显示出来 */
	protected MainActivity launch() {
		// Only create runs first, so the service started from onCreate can be created and the
		// network check can pass before start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		startServices();
		// Waits until MainApplication.NET_TYPE is no longer 0.
		waitUntil("the network check", () -> MainApplication.NET_TYPE != 0);
		controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/** 创建应用请求启动的服务 */
	protected void startServices() {
		Intent intent;
		// Every queued service intent is taken; only those whose action equals the LocalService
		// class name are created and started, and the rest are dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (LocalService.class.getName().equals(intent.getAction())) {
				Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/** 让主线程运行，直到条件成立 */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + WAIT_MS;
		try {
			while (System.currentTimeMillis() < end) {
				// Each pass runs all tasks posted to the main looper, then checks the condition.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The sleep gives background request threads time to make progress before the next
				// pass.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails with the waited-for description; a timeout
			// fails through fail below.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for: " + what);
	}

	/** 让主线程运行一段时间 */
	protected void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends settling early instead of throwing.
				return;
			}
		}
	}

	/** 打开 from 请求启动的下一个界面 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			fail("no screen was started from " + from.getClass().getSimpleName() + ": " + intent);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup drives the new activity through create, start, resume and visible, using the
			// started intent so its extras reach it.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 把 child 以 setResult 交回的结果送给 parent */
	protected void returnResult(Activity parent, Activity child) {
		// Takes the next intent started for a result, so the result is matched to that request's
		// code.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** 从首页（“我的”页）的登录入口经登录页登录，把结果交回首页，等到用户已通过验证 */
	protected void login(MainActivity main, String account, String password) {
		click(main, R.id.login_tv);
		LoginActivity login = next(main);
		type(login, R.id.account_et, account);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn_layout);
		// The result is read only after the login screen is finishing, when setResult has already
		// been called.
		waitUntil("the login screen to close", login::isFinishing);
		returnResult(main, login);
		waitUntil("the user", () -> MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate());
	}

	/** 在可下拉刷新的控件顶部向下拉再松手 */
	protected void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// The drag goes from y 10 to 1600, 1590 px in total, with every event sharing the down
		// time t and later events 20 ms apart.
		int[] ys = { 10, 60, 400, 1600 };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
		// A short settle lets the work started by the release run.
		settle(50);
	}

	/** 最近一个提示框的文字 */
	protected String alertText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_msg)).getText().toString();
	}

	/** 点击界面上的某个 id */
	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			// The failure names the id by its resource entry name.
			fail("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity.getClass().getSimpleName());
		}
		view.performClick();
		// Idling runs work posted by the click handler before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 界面上所有可见文字 */
	protected List<String> texts(Activity activity) {
		// Texts are collected depth-first from the decor view, in child order.
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	protected boolean shows(Activity activity, String part) {
		for (String text : texts(activity)) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** 界面上以 adapterType 为适配器的列表的行数（没有这样的列表为 -1） */
	protected int rows(Activity activity, Class<?> adapterType) {
		return rows(activity.getWindow().getDecorView(), adapterType);
	}

	private int rows(View view, Class<?> adapterType) {
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// ListView wraps its adapter in HeaderViewListAdapter when headers or footers are
			// added, so the wrapped one is checked.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapterType.isInstance(adapter)) {
				return adapter.getCount();
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				int count = rows(group.getChildAt(i), adapterType);
				// The first match in depth-first order wins; a matching empty list returns 0,
				// which differs from -1 for no match.
				if (count >= 0) {
					return count;
				}
			}
		}
		return -1;
	}

	private void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree from the result.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
