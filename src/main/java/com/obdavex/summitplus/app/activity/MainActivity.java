/*
 * Hosts a three-page ViewPager (left, center and right menu fragments) with a tab bar whose
 * layouts and buttons are kept in step with the current page. It also restores a stored user from
 * the local database on a worker thread and, when a stored login exists, drives a repeating timer
 * that logs in and then fetches the profile. Tab clicks and page swipes both go through the
 * *Selector methods, which set curFragment. That field then decides which fragment's adapter,
 * cache key and logo loading are used. Login state lives in static MainApplication fields, and
 * login or logout results are fanned out to the fragments as string messages.
 */
package com.obdavex.summitplus.app.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdavex.http.api.HttpUtil;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.base.BaseFragmentActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;
import com.obdavex.summitplus.app.fragment.MenuLeftFragment;
import com.obdavex.summitplus.app.fragment.MenuRightFragment;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, OnTimerListener,
		AbsListView.OnScrollListener, HttpUtil.OnLogoutListener
{

	protected static final String TAG = MainActivity.class.getName();

	/**
	 * Compared against the resultCode, not the requestCode, of finished child activities in
	 * onActivityResult.
	 */
	public static final int IS_LOGIN_OK = 100;

	public static final int IS_USERINFO_OK = 101;

	public static final int IS_MODIFY_PWD_OK = 102;

	private LinearLayout left_menu_layout = null;

	private LinearLayout center_menu_layout = null;

	private LinearLayout right_menu_layout = null;

	private Button left_btn = null;

	private Button center_btn = null;

	private Button right_btn = null;

	private CustomViewPager mPager = null;

	/**
	 * Insertion order fixes the page indices: 0 is left, 1 is center and 2 is right, which the
	 * selector methods and onPageSelected rely on.
	 */
	private ArrayList<Fragment> fragmentList = null;

	private MenuLeftFragment menuLeftFragment = null;

	private MenuCenterFragment menuCenterFragment = null;

	private MenuRightFragment menuRightFragment = null;

	/**
	 * Changed only through setFragment. Wherever the code tests only for the left fragment, any
	 * other value, including the right fragment, routes to the center fragment.
	 */
	private Fragment curFragment = null;

	/**
	 * Holds the Timer handed to onTimer so that closeResource can cancel it.
	 */
	public Timer loginTimer = null;

	private UserHttpServer userHttpServer = null;

	/**
	 * The scroll window is recorded by onScroll and consumed by onScrollStateChanged once
	 * scrolling goes idle.
	 */
	private int currentPosition = 0;

	private int visibleItemCount = 0;

	private int totalItemSum = 0;

	private int scrollState = -1;

	private int currIndex;

	/**
	 * Stays -1 unless a validated user exists when initViewPager runs; the cache names then carry
	 * no uid.
	 */
	private int useruid = -1;

	/**
	 * Starts at 0, so the first back press is always further than EXIT_TIME from it and only shows
	 * the warning.
	 */
	private long lastTime;

	private String cacheNameLeft = null;

	private String cacheNameRight = null;

	private String token = null;

	private HttpUtil httpUtil = null;

	/**
	 * Window in milliseconds within which a second back press exits the application.
	 */
	private static final long EXIT_TIME = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views must be bound first, because initViewPager calls methods on mPager.
		initFindViewById();
		initViewPager();
		// Runs after the pager is built, because the worker thread reads menuRightFragment and its
		// photo view.
		validateUserIsLogin();
		// Matches page 0, which initViewPager selects.
		setFragment(menuLeftFragment);
	}

	/**
	 * Reads the first userinfo row on a pooled thread, publishes it as MainApplication.USER_INFO
	 * and tries to attach a logo bitmap. Outside the network the user is marked temporary and
	 * reported as logged in. Separately, the timer is started when a stored login exists.
	 */
	public void validateUserIsLogin()
	{
		CachedThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The column names come from the resource array and are passed in this exact
				// order, last entry first, to selectTab.
				String[] arr = getResources().getStringArray(R.array.string_user_columns);
				if (dbDao == null)
				{
					dbDao = new DataBaseDao(MainActivity.this);
				}
				List<UserInfo> userInfoList = (List<UserInfo>) dbDao.selectTab("userinfo", null, false, arr[arr.length - 1], arr[11],
						arr[9], arr[7], arr[0], arr[2], arr[3], arr[4], arr[5], arr[6], arr[8], arr[12], arr[13]);
				// When several rows exist, only the first one is used.
				if (userInfoList != null && userInfoList.size() > 0)
				{
					MainApplication.USER_INFO = userInfoList.get(0);
					// Pauses the worker thread for one second before the photo view's width and
					// height are read below.
					MainApplication.sleep(1000);
					if (MainApplication.USER_INFO.getLogo() != null && menuRightFragment != null && menuRightFragment.getMy_photo() != null)
					{
						Bitmap bitmap = null;
						String logo = MainApplication.USER_INFO.getLogo();
						// Keeps the text after the last '=', so "x?id=abc" gives "abc"; with no
						// '=' the index is -1 and the whole string is kept.
						logo = logo.substring(logo.lastIndexOf("=") + 1);
						// Tries three sources in order: the cache keyed by the logo name, a .png
						// file on disk and then the cache keyed by the telephone.
						bitmap = imageCacheTools.readBitmapForSDCard(logo, "user_logo",
								menuRightFragment.getMy_photo().getWidth(), menuRightFragment.getMy_photo().getHeight());
						if (bitmap != null)
						{
							MainApplication.USER_INFO.setBitmap(bitmap);
						}
						else
						{
							String path = MainApplication.FILE_PATH + "/" + null + "/" + "user_logo" + "/" + logo + ".png";
							File file = new File(path);
							// A file hit is decoded and scaled to the photo view's current size; a
							// decode that fails leaves the bitmap null.
							if (file.exists())
							{
								bitmap = BitmapFactory.decodeFile(path);
								if (bitmap != null)
								{
									bitmap = Bitmap.createScaledBitmap(bitmap, menuRightFragment.getMy_photo().getWidth(),
											menuRightFragment.getMy_photo().getHeight(), true);
								}
							}
							if (bitmap != null)
							{
								MainApplication.USER_INFO.setBitmap(bitmap);
							}
							else
							{
								// The last fallback uses the telephone number as the cache key.
								bitmap = imageCacheTools.readBitmapForSDCard(MainApplication.USER_INFO.getTelephone(), "user_logo", menuRightFragment
										.getMy_photo().getWidth(), menuRightFragment.getMy_photo().getHeight());
								if (bitmap != null)
								{
									MainApplication.USER_INFO.setBitmap(bitmap);
								}
							}
						}
					}
					// When the network type is 3 or no network is available, no server login
					// happens. The stored user is flagged temporary and the fragment and
					// activities are told "login_success" directly.
					if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE)
					{
						MainApplication.USER_INFO.setTemp(true);
						if (menuRightFragment != null)
						{
							menuRightFragment.sendMessage("login_success");
						}
						mainApplication.sendBroadcastToUi(UserInfoActivity.class, "login_success");
						mainApplication.sendBroadcastToUi(LoginActivity.class, "login_success");
					}
				}
			}
		});
		// The timer is armed only for a stored login and is independent of the database thread
		// above.
		if (mainApplication.isUserLogin("login", "loginaccount", "password"))
		{
			setOnTimerListener(this, R.layout.activity_main);
			executeTimerTask(1000, 5000);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		closeResource();
	}

	/**
	 * Cancelling and then nulling makes repeated calls harmless. It is also called from the
	 * profile success path and from the timer's give-up branches.
	 */
	public void closeResource()
	{
		if (loginTimer != null)
		{
			loginTimer.cancel();
		}
		loginTimer = null;
	}

	public void setFragment(Fragment fragment)
	{
		curFragment = fragment;
	}

	public void initViewPager()
	{
		String cacheName = "summit";
		// Example: a validated user with uid 42 gives the cache names "summit42left" and
		// "summit42right"; otherwise they are "summitleft" and "summitright".
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate())
		{
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			cacheName += useruid;
		}
		cacheNameLeft = cacheName + "left";
		cacheNameRight = cacheName + "right";
		fragmentList = new ArrayList<Fragment>();
		menuLeftFragment = MenuLeftFragment.newInstance(R.string.string_menu_left, useruid, cacheNameLeft, token);
		// The center fragment is given the "right" cache name, and itemClick uses that same name
		// for center items.
		menuCenterFragment = MenuCenterFragment.newInstance(R.string.string_menu_center, useruid, cacheNameRight, token);
		menuRightFragment = MenuRightFragment.newInstance(R.string.string_menu_right);
		fragmentList.add(menuLeftFragment);
		fragmentList.add(menuCenterFragment);
		fragmentList.add(menuRightFragment);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// With three pages, a limit of 2 keeps all fragments alive while any page is shown, so
		// they can receive sendMessage calls.
		mPager.setOffscreenPageLimit(2);
		// When the pager's scrolling is disabled, no page listener is attached and tab state
		// changes only through onClick.
		if (!mPager.isNoScroll())
			mPager.setOnPageChangeListener(this);
	}

	protected void initFindViewById()
	{
		mPager = (CustomViewPager) findViewById(R.id.main_viewpager);
		left_menu_layout = (LinearLayout) findViewById(R.id.left_menu_layout);
		center_menu_layout = (LinearLayout) findViewById(R.id.center_menu_layout);
		right_menu_layout = (LinearLayout) findViewById(R.id.right_menu_layout);
		left_btn = (Button) findViewById(R.id.left_btn);
		center_btn = (Button) findViewById(R.id.center_btn);
		right_btn = (Button) findViewById(R.id.right_btn);
		// The initial highlight matches page 0.
		left_btn.setSelected(true);
		center_btn.setSelected(false);
		right_btn.setSelected(false);
		left_menu_layout.setSelected(true);
		center_menu_layout.setSelected(false);
		right_menu_layout.setSelected(false);
		userHttpServer = UserHttpServerImpl.init(this);
		httpUtil = HttpUtil.init(this);
		httpUtil.setOnLogoutListener(this);
		// Also created lazily by validateUserIsLogin if it is still null there.
		dbDao = new DataBaseDao(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest one.
		setIntent(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Only updates the highlight and curFragment; the page itself is changed in leftSelectorClick.
	 */
	public void leftSelector()
	{
		setFragment(menuLeftFragment);
		left_menu_layout.setSelected(true);
		center_menu_layout.setSelected(false);
		right_menu_layout.setSelected(false);
		left_btn.setSelected(true);
		center_btn.setSelected(false);
		right_btn.setSelected(false);
	}

	public void leftSelectorClick()
	{
		// Tapping the tab of the page already shown scrolls that list back to the top.
		if (mPager.getCurrentItem() == 0)
		{
			menuLeftFragment.getListView().setSelection(0);
		}
		mPager.setCurrentItem(0);
	}

	public void centerSelector()
	{
		setFragment(menuCenterFragment);
		left_menu_layout.setSelected(false);
		center_menu_layout.setSelected(true);
		right_menu_layout.setSelected(false);
		left_btn.setSelected(false);
		center_btn.setSelected(true);
		right_btn.setSelected(false);
	}

	public void centerSelectorClick()
	{
		if (mPager.getCurrentItem() == 1)
		{
			menuCenterFragment.getListView().setSelection(0);
		}
		mPager.setCurrentItem(1);
	}

	public void rightSelector()
	{
		setFragment(menuRightFragment);
		left_menu_layout.setSelected(false);
		center_menu_layout.setSelected(false);
		right_menu_layout.setSelected(true);
		left_btn.setSelected(false);
		center_btn.setSelected(false);
		right_btn.setSelected(true);
		// Unlike the left and center selectors, this one moves the pager itself, so the right tab
		// has no *Click companion.
		mPager.setCurrentItem(2);
	}

	/**
	 * Clears the saved password and the static login fields, then notifies every fragment. It does
	 * not cancel the timer or touch the database; the btn_pos case does the table cleanup.
	 */
	public void logout()
	{
		mainApplication.saveString("login", "password", null);
		MainApplication.USER_INFO = null;
		MainApplication.LOGIN_ACCOUNT = null;
		MainApplication.LOGIN_PASSWORD = null;
		menuLeftFragment.sendMessage("logout_success");
		menuRightFragment.sendMessage("logout_success");
		menuCenterFragment.sendMessage("logout_success");
	}

	@Override
	public void onClick(View view)
	{
		// Each tab has both a layout and a button id, and both lead to the same handling.
		int id = view.getId();
		switch (id)
		{
			case R.id.left_menu_layout: // 左侧
			{
				leftSelector();
				leftSelectorClick();
			}
				break;
			case R.id.right_menu_layout: // 右侧
			{
				rightSelector();
			}
				break;
			case R.id.login_btn_layout: // 点击用户名登录
			{
				// Opens login only while the center page is current and no validated user exists.
				if (curFragment != null && curFragment instanceof MenuCenterFragment && (MainApplication.USER_INFO == null || !MainApplication.USER_INFO.isValidate()))
				{
					startActivityForResult(LoginActivity.class);
				}
			}
				break;
			case R.id.left_btn:
			{
				leftSelector();
				leftSelectorClick();
			}
				break;
			case R.id.center_menu_layout:
			{
				centerSelector();
				centerSelectorClick();
			}
				break;
			case R.id.center_btn:
			{
				centerSelector();
				centerSelectorClick();
			}
				break;
			case R.id.right_btn:
			{
				rightSelector();
			}
				break;
			case R.id.right_center_layout: // 用户个人中心
			{
				// A temporary user, as set offline by validateUserIsLogin, may also open the user
				// page; the login_tv case below does not allow this.
				if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate())
				{
					startActivityForResult(UserInfoActivity.class);
				}
				else if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isTemp())
				{
					startActivityForResult(UserInfoActivity.class);
				}
				else
				{
					startActivityForResult(LoginActivity.class);
				}
			}
				break;
			case R.id.login_tv:
			{
				if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate())
				{
					startActivityForResult(UserInfoActivity.class);
				}
				else
				{
					startActivityForResult(LoginActivity.class);
				}
			}
				break;
			case R.id.logout_btn_layout: // 注销用户
			{
				// The dialog gets this activity as its listener, and its confirm button arrives as
				// btn_pos below.
				confirmAlertDialog(getString(R.string.string_prompt), getString(R.string.string_prompt_content),
						getString(R.string.string_ok), getString(R.string.string_cancel), true, this);
			}
				break;
			case R.id.not_net_layout:
			{
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
				break;
			case R.id.summit_blackground_layout:
			{
				// The row view must carry an Integer tag holding its adapter position; the cast
				// unboxes it.
				int index = (Integer) view.getTag();
				itemClick(index);
			}
				break;
			case R.id.btn_pos:
			{
				// Besides the in-memory logout, the userinfo table is emptied so the next start
				// restores no user. The last summit column is then set to 0 on every row, because
				// the where clause is null.
				logout();
				dbDao.cleanTableData("userinfo");
				ContentValues cv = new ContentValues();
				String[] arr = getResources().getStringArray(R.array.string_summit_columns);
				cv.put(arr[arr.length - 1], 0);
				dbDao.updateTab("summit", cv, null, null);
			}
				break;
		}
	}

	/**
	 * Chooses the adapter and cache key from curFragment, with every non-left fragment treated as
	 * center. The item at index must be non-null, because its uid is read right away.
	 */
	public void itemClick(int index)
	{
		Bundle bundle = new Bundle();
		Summit summit = null;
		if (curFragment instanceof MenuLeftFragment)
		{
			bundle.putString("cache_key", cacheNameLeft);
			summit = menuLeftFragment.getSummitAdapter().getItem(index);
		}
		else
		{
			bundle.putString("cache_key", cacheNameRight);
			summit = menuCenterFragment.getSummitAdapter().getItem(index);
		}
		bundle.putInt("summit_key", summit.getSummituid());
		startActivityByParam(SummitInfoActivity.class, bundle);
	}

	@Override
	public void updateUI(Context context, String params, Intent intent)
	{
		super.updateUI(context, params, intent);
		// Both messages are matched after trimming; a null params is ignored.
		if (params != null && params.trim().equals("updateUi"))
		{
			sendMessage("updateUi");
		}
		else if (params != null && params.trim().equals("login_success"))
		{
			menuLeftFragment.sendMessage("login_success");
			menuCenterFragment.sendMessage("login_success");
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int index)
	{
		currIndex = index;
		// Shifts the index by one so that 0, 1 and 2 map to cases 1, 2 and 3; for example, a swipe
		// to page 1 calls centerSelector.
		switch (currIndex + 1)
		{
			case 1:
				leftSelector();
				break;
			case 2:
				centerSelector();
				break;
			case 3:
				rightSelector();
				break;
		}
		mPager.setCurrentItem(index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only lists with the id android.R.id.list are handled.
		int viewId = parent.getId();
		switch (viewId)
		{
			case android.R.id.list:
			{
				if (curFragment != null && (curFragment instanceof MenuLeftFragment || curFragment instanceof MenuCenterFragment))
				{
					itemClick(position);
				}
				else if (curFragment != null && curFragment instanceof MenuRightFragment)
				{
					String[] arr = getResources().getStringArray(R.array.string_login_columns);
					SummitInfo summitInfo = menuRightFragment.getSummitInfoAdapter().getItem(position);
					// Right-menu rows are matched by title against entries 0, 1 and 2 of the login
					// columns array; titles that match none are ignored.
					if (summitInfo != null && summitInfo.getTitle().trim().equals(arr[0]))
					{
						Bundle bundle = new Bundle();
						bundle.putString("title", getString(R.string.string_my_qrcode_title));
						// Encodes uid and token with a comma, so uid 42 and token "abc" give
						// "42,abc". This requires USER_INFO to be non-null.
						bundle.putString("link", MainApplication.USER_INFO.getUseruid() + "," + MainApplication.USER_INFO.getToken());
						startActivityByParam(MyQrCodeCardActivity.class, bundle);
					}
					else if (summitInfo != null && summitInfo.getTitle().trim().equals(arr[1]))
					{
						startActivityForResult(ModifyPasswordActivity.class);
					}
					else if (summitInfo != null && summitInfo.getTitle().trim().equals(arr[2]))
					{
						startActivity(AboutActivity.class);
					}
				}
			}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				// Auto-repeated events from a held key fall through to the default handling.
				// Example: a press at 10000 ms stores lastTime; a press at 12000 ms is 2000 < 3000
				// and exits, while a press at 14000 ms would warn again and restart the window.
				if (event.getRepeatCount() == 0)
				{
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastTime < EXIT_TIME)
					{
						mainApplication.exit();
					}
					else
					{
						lastTime = currentTime;
						MLog.makeLongText(getString(R.string.string_again_touch_exit_message));
					}
					return true;
				}
			}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode only. A successful password change forces a local logout and a
		// fresh login.
		if (resultCode == IS_LOGIN_OK)
		{
			menuLeftFragment.sendMessage("login_success");
			menuRightFragment.sendMessage("login_success");
			menuCenterFragment.sendMessage("login_success");
		}
		else if (resultCode == IS_USERINFO_OK)
		{
			menuRightFragment.sendMessage("is_userinfo_ok");
		}
		else if (resultCode == IS_MODIFY_PWD_OK)
		{
			logout();
			startActivityForResult(LoginActivity.class);
		}
	}

	/**
	 * Requires a non-null USER_INFO. On success, UserInfoActivity is notified and the timer stops.
	 * A failure raises the static counter that onTimer caps at 10.
	 */
	public void executeUserProFileData()
	{
		userHttpServer.requestUserProfile(MainApplication.USER_INFO.getUseruid(), MainApplication.USER_INFO.getToken(),
				new UserHttpServerImpl.HttpUserInfoCallback()
				{
					@Override
					public void isUserInfo(boolean isUserInfo, UserInfo userInfo, String errorMsg)
					{
						if (isUserInfo)
						{
							mainApplication.sendBroadcastToUi(UserInfoActivity.class, "user_info_success");
							closeResource();
						}
						else
						{
							RequestHttpCallback.requestHttpUserProFileFail++;
						}
					}
				});
	}

	/**
	 * Runs on every tick, and only when the network type is not 3 and a network is available. A
	 * validated user without a profile gets a profile request; without a validated user, the
	 * stored account is logged in. Each request is retried until its counter reaches 10. Then the
	 * counter is reset, the user is logged out, the timer is stopped and login is opened. Example:
	 * a counter at 9 that fails once more becomes 10, and the next tick takes the give-up branch.
	 */
	@Override
	public void onTimer(Timer timer, int timerId)
	{
		loginTimer = timer;
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE)
		{
			if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate())
			{
				// 执行个人数据
				if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate() && !MainApplication.USER_INFO.isProfile())
				{
					if (RequestHttpCallback.requestHttpUserProFileFail < 10)
					{
						executeUserProFileData();
					}
					else
					{
						RequestHttpCallback.requestHttpUserProFileFail = 0;
						logout();
						MLog.makeLongText(getString(R.string.string_error_code_1000));
						closeResource();
						startActivityForResult(LoginActivity.class);
					}
				}
			}
			else
			{
				if (RequestHttpCallback.requestHttpUserLoginFail < 10)
				{
					userHttpServer.requestLogin(MainApplication.LOGIN_ACCOUNT, MainApplication.LOGIN_PASSWORD, new UserHttpServerImpl.HttpLoginCallback()
					{
						@Override
						public void isLogin(boolean isLogin, UserInfo userInfo, String errorMsg)
						{
							if (isLogin)
							{
								// On success the logo is fetched and the telephone is set to the
								// login account. Fragments and activities then hear
								// "login_success", and the profile request is chained.
								getUserLogo(userInfo.getLogo());
								userInfo.setTelephone(MainApplication.LOGIN_ACCOUNT);
								if (menuLeftFragment != null)
								{
									menuLeftFragment.sendMessage("login_success");
								}
								if (menuRightFragment != null)
								{
									menuRightFragment.sendMessage("login_success");
								}
								if (menuCenterFragment != null)
								{
									menuCenterFragment.sendMessage("login_success");
								}
								mainApplication.sendBroadcastToUi(UserInfoActivity.class, "login_success");
								mainApplication.sendBroadcastToUi(SummitInfoActivity.class, "login_success");
								mainApplication.sendBroadcastToUi(LoginActivity.class, "login_success");
								mainApplication.sendBroadcastToUi(SessionActivity.class, "login_success");
								executeUserProFileData();
							}
							else
							{
								RequestHttpCallback.requestHttpUserLoginFail++;
							}
						}
					});
				}
				else
				{
					RequestHttpCallback.requestHttpUserLoginFail = 0;
					logout();
					MLog.makeLongText(getString(R.string.string_error_code_1000));
					closeResource();
					startActivityForResult(LoginActivity.class);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItem, int totalItem)
	{
		this.currentPosition = firstVisibleItem;
		if (visibleItem == 0)
		{
			// A visible count of zero falls back to a 15-row window.
			this.visibleItemCount = 15;
		}
		else
		{
			this.visibleItemCount = visibleItem;
		}
		// Example: first visible row 20 with 8 rows visible gives 28; a zero count with first row
		// 20 gives 35.
		this.totalItemSum = this.currentPosition + this.visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.scrollState = scrollState;
		// Logos are requested only once scrolling stops, for rows from currentPosition up to
		// totalItemSum.
		if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if (curFragment != null && curFragment instanceof MenuLeftFragment)
			{
				menuLeftFragment.setLogo(currentPosition, totalItemSum, false);
			}
			else
			{
				menuCenterFragment.setLogo(currentPosition, totalItemSum, false);
			}
		}
	}

	/**
	 * Logout callback from HttpUtil. It finishes every tracked activity except MainActivity
	 * instances, then logs out locally and opens login.
	 */
	@Override
	public void logout(int code, String message)
	{
		if (MainApplication.ACTIVITY_LIST != null)
		{
			for (Activity activity : MainApplication.ACTIVITY_LIST)
			{
				if (!(activity instanceof MainActivity))
				{
					MainApplication.ACTIVITY_LIST.remove(activity);
					activity.finish();
				}
			}
			MLog.logInfo(TAG, "all activity is finish >>> current activity.size:" + MainApplication.ACTIVITY_LIST.size());
		}
		logout();
		startActivityForResult(LoginActivity.class);
	}
}
