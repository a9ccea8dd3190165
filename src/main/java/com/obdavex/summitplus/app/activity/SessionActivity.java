/*
 * Shows a summit's sessions in a two-page pager, with the left page holding the full session list
 * and the right page holding the user's chosen sessions, which exists only for a validated user.
 * initViewPager builds the pages and the per-user, per-summit cache keys, and it runs again when a
 * login broadcast reaches handleMessage. Clicks go through curFragment, which says which page's
 * adapter and fragment a click acts on. Adding or removing a session sends an HTTP request, and
 * its callback edits the cached lists and tells the fragments by string messages to redraw.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.FragmentPagerAdapter;
import com.obdavex.summitplus.app.base.BaseFragmentActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.fragment.SessionLeftFragment;
import com.obdavex.summitplus.app.fragment.SessionRightFragment;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class SessionActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {
	protected static final String TAG = SessionActivity.class.getName();

	public static final int IS_OK = 100;
	private Button left_btn = null, right_btn = null;
	private CustomViewPager mPager = null;
	private ArrayList<Fragment> fragmentList = null;
	private SessionLeftFragment sessionLeftFragment = null;
	private SessionRightFragment sessionRightFragment = null;
	/**
	 * Page that click and item handlers act on, set by leftSelector, rightSelector and onCreate;
	 * the handlers test it with instanceof, so a null value makes most branches fall through to
	 * the right fragment or do nothing.
	 */
	private Fragment curFragment = null;

	private LinearLayout bottom_layout = null;
	/**
	 * summituid is replaced by the intent's "summit_key" extra, or -1 when it is absent; useruid
	 * stays -1 and token stays null unless initViewPager sees a validated user.
	 */
	private int summituid = 0, useruid = -1;
	private String cacheNameLeft = null, cacheNameRight = null, token = null;

	private SessionHttpServer sessionHttpServer = null;

	private int currIndex;
	private FragmentPagerAdapter fragmentPagerAdapter = null;

	/**
	 * Values of a Session's mState that the show-more click swaps between; any other value is left
	 * unchanged.
	 */
	private final int SHRINK_UP_STATE = 1, SPREAD_STATE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);

		// Views must be found before initViewPager reads bottom_layout and mPager, and setFragment
		// comes last because initViewPager creates sessionLeftFragment.
		initFindViewById();
		initViewPager();
		setFragment(sessionLeftFragment);
	}

	public void setFragment(Fragment fragment) {
		this.curFragment = fragment;
	}

	protected void initFindViewById() {
		this.mPager = (CustomViewPager) findViewById(R.id.viewpager);
		this.left_btn = (Button) findViewById(R.id.left_btn);
		this.right_btn = (Button) findViewById(R.id.right_btn);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

		// Helper that sends the add and remove requests for the agenda_add click.
		sessionHttpServer = SessionHttpServerImpl.init(this);

	}

	/**
	 * Runs from onCreate and again after login, so it reuses the fragment list, adapter and left
	 * fragment and pushes new user values into them instead of creating them again.
	 */
	public void initViewPager() {
		FragmentManager fm = this.getSupportFragmentManager();
		// This visibility later decides whether a right page is added and whether onPageSelected
		// reacts at all.
		if (MainApplication.USER_INFO != null
				&& MainApplication.USER_INFO.isValidate())
			this.bottom_layout.setVisibility(View.VISIBLE);
		else
			this.bottom_layout.setVisibility(View.GONE);

		summituid = this.getIntent().getIntExtra("summit_key", -1);

		// Cache keys are built per user and summit, e.g. useruid 7 and summit 12 give
		// "session7_12left" and "session7_12right"; without a valid user they are
		// "session_12left" and "session_12right".
		String cacheName = "session";
		if (MainApplication.USER_INFO != null
				&& MainApplication.USER_INFO.isValidate()) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			cacheName += useruid;
			if (summituid != -1)
				cacheName += "_" + summituid;
		} else {
			if (summituid != -1)
				cacheName += "_" + summituid;
		}

		cacheNameLeft = cacheName + "left";
		cacheNameRight = cacheName + "right";

		// The same list object is kept so the adapter built on the first call sees the pages added
		// on later calls.
		if (fragmentList == null)
			fragmentList = new ArrayList<Fragment>();
		else
			fragmentList.clear();

		if (this.sessionLeftFragment == null)
			this.sessionLeftFragment = SessionLeftFragment.newInstance(
					R.string.string_session_title, this.summituid,
					this.useruid, this.cacheNameLeft, this.token);
		else {
			sessionLeftFragment.setCacheName(cacheNameLeft);
			sessionLeftFragment.setSummituid(summituid);
			sessionLeftFragment.setUseruid(useruid);
			sessionLeftFragment.setToken(token);
		}
		fragmentList.add(this.sessionLeftFragment);

		// The pager holds one page without a validated user and two with one; the right fragment
		// is created anew on each call.
		if (this.bottom_layout != null
				&& this.bottom_layout.getVisibility() == View.VISIBLE) {
			this.sessionRightFragment = SessionRightFragment.newInstance(
					R.string.string_session_my_title, this.summituid,
					this.useruid, this.cacheNameRight, this.token);
			fragmentList.add(this.sessionRightFragment);
		}

		// On later calls the adapter already holds fragmentList, so notifying it is enough.
		if (fragmentPagerAdapter == null) {
			fragmentPagerAdapter = new FragmentPagerAdapter(fm, fragmentList);
			this.mPager.setAdapter(fragmentPagerAdapter);
		} else
			fragmentPagerAdapter.notifyDataSetChanged();

		// Each rebuild returns to the left page; an offscreen limit of 1 keeps the other page
		// alive, and the page listener is only registered when the pager allows scrolling.
		mPager.setCurrentItem(0);
		this.mPager.setOffscreenPageLimit(1);
		if (!mPager.isNoScroll())
			this.mPager.setOnPageChangeListener(this);
	}

	/**
	 * Both buttons get the same selected flag: false for the left page, true for the right.
	 */
	public void leftSelector() {
		setFragment(sessionLeftFragment);
		this.setSelected(left_btn, false);
		this.setSelected(right_btn, false);
	}

	/**
	 * Tapping the tab of the page already shown scrolls its list back to the first row; otherwise
	 * it only switches page.
	 */
	public void leftSelectorClick() {
		if (mPager.getCurrentItem() == 0)
			this.sessionLeftFragment.getListView().setSelection(0);
		mPager.setCurrentItem(0);
	}

	public void rightSelector() {
		this.setFragment(sessionRightFragment);
		this.setSelected(left_btn, true);
		this.setSelected(right_btn, true);
	}

	/**
	 * Same as leftSelectorClick for page index 1, which exists only when the right page was added.
	 */
	public void rightSelectorClick() {
		if (mPager.getCurrentItem() == 1)
			this.sessionRightFragment.getListView().setSelection(0);
		mPager.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			this.finish();
			break;
		// 左右切换
		case R.id.left_btn:
			leftSelector();
			leftSelectorClick();
			break;
		case R.id.right_btn:
			rightSelector();
			rightSelectorClick();
			break;
		// 向下展开 更多 向上收拢收
		case R.id.show_more_layout:

			// The clicked view's tag is read as the row position in the current page's adapter.
			int position = (Integer) v.getTag();
			Session sessionTemp = null;

			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				sessionTemp = sessionLeftFragment.getSessionAdapter().getItem(
						position);
			} else if (curFragment != null
					&& curFragment instanceof SessionRightFragment) {
				sessionTemp = sessionRightFragment.getSessionAdapter().getItem(
						position);
			}

			// Example: a session in state 2 becomes 1 and one in state 1 becomes 2, then the
			// current page redraws through "updateUiImg".
			if (sessionTemp.getmState() == SPREAD_STATE) {
				sessionTemp.setmState(SHRINK_UP_STATE);
			} else if (sessionTemp.getmState() == SHRINK_UP_STATE) {
				sessionTemp.setmState(SPREAD_STATE);
			}

			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				sessionLeftFragment.sendMessage("updateUiImg");
			} else if (curFragment != null
					&& curFragment instanceof SessionRightFragment) {
				sessionRightFragment.sendMessage("updateUiImg");
			}
			break;

		// 添加
		case R.id.agenda_add:
			// On the left page the click toggles whether the session is chosen; on the right page
			// it only removes it.
			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				int pos = (Integer) v.getTag();
				final Session session = sessionLeftFragment.getSessionAdapter()
						.getItem(pos);
				// The checked flag is flipped before the request, and enable follows the new
				// value: now checked gives 1 (add), now unchecked gives 0 (remove).
				session.setIschecked(!session.isIschecked());
				final int enable = session.isIschecked() ? 1 : 0;
				sessionHttpServer.requestSetSession(useruid, token,
						session.getSessionuid(), enable,
						new SessionHttpServerImpl.HttpSetSessionCallback() {

							@Override
							public void isSuccess(boolean isSuccess,
									String errorMessage) {
								if (isSuccess) {
									sessionLeftFragment
											.sendMessage("updateUiImg");

									// After an add, the session is appended to the cached right
									// list, whose first entry first takes the session's date
									// values; when no right cache exists, a new one-entry list is
									// stored under cacheNameRight.
									if (enable == 1) {
										if (CacheUtil.COMMON_LIST_CACHE_MAP != null
												&& MainApplication.USER_INFO != null
												&& MainApplication.USER_INFO
														.isValidate()
												&& cacheServer
														.getCommonCache(cacheNameRight) != null) {
											List<Session> tempList = (List<Session>) cacheServer
													.getCommonCache(cacheNameRight);
											if (null != tempList
													&& tempList.size() > 0) {
												tempList.get(0).setDateVc(
														session.getDateVc());
												tempList.get(0).setDateMap(
														session.getDateMap());
											}
											tempList.add(session);
										} else {
											List<Session> sessionList = new ArrayList<Session>();
											sessionList.add(session);
											CacheUtil
													.init()
													.setCommonCache(
															cacheNameRight,
															sessionList);
										}
									} else {
										// After a removal, only the first cached right entry with
										// the same sessionuid is dropped; breaking right after the
										// remove avoids reading on past the shifted indices.
										if (CacheUtil.COMMON_LIST_CACHE_MAP != null
												&& MainApplication.USER_INFO != null
												&& MainApplication.USER_INFO
														.isValidate()
												&& cacheServer
														.getCommonCache(cacheNameRight) != null) {
											List<Session> tempList = (List<Session>) cacheServer
													.getCommonCache(cacheNameRight);
											for (int i = 0; i < tempList.size(); i++) {
												if (tempList.get(i)
														.getSessionuid() == session
														.getSessionuid()) {
													tempList.remove(tempList
															.get(i));
													break;
												}
											}
										}
									}
									// The right page refreshes after both adds and removes.
									sessionRightFragment
											.sendMessage("operator_session");
								} else {
									// On failure the checked flag is flipped back and a message is
									// shown.
									session.setIschecked(enable != 1);
									if (enable == 1) {
										MLog.makeShortText(getString(R.string.string_add_session_error));
									} else {
										MLog.makeShortText(getString(R.string.string_remove_session_error));
									}
								}
							}
						});
			} else {
				// On the right page the request always sends enable 0, and no local flag changes
				// before the reply.
				int pos = (Integer) v.getTag();
				final Session session = sessionRightFragment
						.getSessionAdapter().getItem(pos);
				sessionHttpServer.requestSetSession(useruid, token,
						session.getSessionuid(), 0,
						new SessionHttpServerImpl.HttpSetSessionCallback() {

							@Override
							public void isSuccess(boolean isSuccess,
									String errorMessage) {
								if (isSuccess) {
									// After success, the matching left-cache entry is unchecked
									// and the left page redrawn, but only when the left cache
									// exists.
									if (CacheUtil.COMMON_LIST_CACHE_MAP != null
											&& MainApplication.USER_INFO != null
											&& MainApplication.USER_INFO
													.isValidate()
											&& cacheServer
													.getCommonCache(cacheNameLeft) != null) {
										List<Session> tempList = (List<Session>) cacheServer
												.getCommonCache(cacheNameLeft);
										for (int i = 0; i < tempList.size(); i++) {
											if (tempList.get(i).getSessionuid() == session
													.getSessionuid()) {
												tempList.get(i).setIschecked(
														false);
												break;
											}
										}
										sessionLeftFragment
												.sendMessage("updateUiImg");
									}
									// The session is then dropped from the cached right list, and
									// the right page refreshes only when that cache exists.
									if (CacheUtil.COMMON_LIST_CACHE_MAP != null
											&& MainApplication.USER_INFO != null
											&& MainApplication.USER_INFO
													.isValidate()
											&& cacheServer
													.getCommonCache(cacheNameRight) != null) {
										List<Session> tempList = (List<Session>) cacheServer
												.getCommonCache(cacheNameRight);
										for (int i = 0; i < tempList.size(); i++) {
											if (tempList.get(i).getSessionuid() == session
													.getSessionuid()) {
												tempList.remove(tempList.get(i));
												break;
											}
										}
										sessionRightFragment
												.sendMessage("operator_session");
									}
								} else {
									// On failure nothing was changed locally, so only the message
									// is shown.
									MLog.makeShortText(getString(R.string.string_remove_session_error));
								}
							}
						});
			}

			break;

		// session向左箭头
		case R.id.left_arrow_layout:
			// Arrows send what 1 for back and 2 for forward with the neighbouring number, e.g.
			// current number 3 gives (1, 2) on the left arrow and (2, 4) on the right arrow.
			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				sessionLeftFragment.sendMessage(1,
						(sessionLeftFragment.getCurrentNum() - 1));
			} else {
				sessionRightFragment.sendMessage(1,
						(sessionRightFragment.getCurrentNum() - 1));
			}

			break;

		// session向右箭头
		case R.id.right_arrow_layout:
			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				sessionLeftFragment.sendMessage(2,
						(sessionLeftFragment.getCurrentNum() + 1));
			} else {

				sessionRightFragment.sendMessage(2,
						(sessionRightFragment.getCurrentNum() + 1));
			}
			break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only reacts when the right page exists; position 0 maps to case 1 (left page) and
		// position 1 to case 2 (right page).
		if (this.bottom_layout != null
				&& this.bottom_layout.getVisibility() == View.VISIBLE) {
			currIndex = position;

			switch (currIndex + 1) {
			case 1:
				leftSelector();
				break;
			case 2:
				rightSelector();
				break;
			}
			mPager.setCurrentItem(position);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks from a list with id android.R.id.list open details; the detail screen gets
		// the current page's cache key, the summit uid and the session uid.
		int viewId = parent.getId();
		Session session = null;
		Bundle bundle = new Bundle();
		switch (viewId) {
		case android.R.id.list:

			if (curFragment != null
					&& curFragment instanceof SessionLeftFragment) {
				session = sessionLeftFragment.getSessionAdapter().getItem(
						position);
				bundle.putString("cache_key", cacheNameLeft);

			} else if (curFragment != null
					&& curFragment instanceof SessionRightFragment) {
				session = sessionRightFragment.getSessionAdapter().getItem(
						position);
				bundle.putString("cache_key", cacheNameRight);
			}
			bundle.putInt("summit_key", summituid);
			bundle.putInt("session_key", session.getSessionuid());
			startActivityForResult(SessionInfoActivity.class, bundle);

			break;
		}
	}

	/**
	 * 广播统一处理，登录成功时转交 handler
	 */
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// The parameter string is trimmed before it is compared, and the rebuild is handed to
		// handleMessage rather than run here.
		if (null != params && params.trim().equals("login_success")) {
			sendMessage("login_success");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// handler统一处理
		if (msg != null && msg.obj.toString().trim().equals("login_success")) {
			this.initViewPager();
			sessionLeftFragment.sendMessage("check_session");
		}
	}

	public SessionRightFragment getSessionRightFragment() {
		return sessionRightFragment;
	}

	public void setSessionRightFragment(
			SessionRightFragment sessionRightFragment) {
		this.sessionRightFragment = sessionRightFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen must return IS_OK (100) to trigger a refresh.
		if (resultCode == SessionActivity.IS_OK) {
			this.sessionLeftFragment.sendMessage("set_current_session");
			// The right fragment is null when no validated user has been seen, so it is only told
			// to refresh when it exists.
			if (this.sessionRightFragment != null)
				this.sessionRightFragment.sendMessage("set_current_session");
		}
	}
}
