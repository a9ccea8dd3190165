/*
 * Shows the logged-in user's summit list, and a login prompt in its place when no valid user is
 * stored. The first load (executeData) and pull to refresh (onRefresh) each start a timeout timer
 * and request the list. A non-empty result replaces the list field, and setLogo then fills logos
 * and banners on a pool thread. Every outcome comes back as a string message to handleMessage,
 * which stops timers and animations; its "updateUiImg" step binds the list to the adapter and
 * writes it to the cache. Timeouts reach onTimer and become the same messages, and login and
 * logout also arrive as messages.
 */
package com.obdavex.summitplus.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.server.SummitHttpServer;
import com.obdavex.summitplus.app.server.impl.SummitHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressLint("ValidFragment")
public class MenuCenterFragment extends BaseFragment implements OnTimerListener, RefreshableView.PullToRefreshListener {

	/**
	 * Also passed to the base class as the fragment's class name in newInstance, besides tagging
	 * log lines.
	 */
	protected static final String TAG = MenuCenterFragment.class.getName();

	private SummitAdapter summitAdapter = null;

	/**
	 * Always holds a list, so the adapter and the cache never receive null from this field.
	 */
	private List<Summit> list = new ArrayList<Summit>();

	private RelativeLayout login_btn_layout = null;
	private RelativeLayout center_layout = null;

	/**
	 * Set in onCreateView and reused by onRefresh, so a refresh relies on the view having been
	 * created first.
	 */
	private SummitHttpServer summitHttpServer = null;

	public MenuCenterFragment() {
		super();
	}

	public MenuCenterFragment(int resourceId, boolean isListView, String className, int useruid, String cacheName,
			String token) {
		super(resourceId, isListView, className, useruid, cacheName, token);
	}

	/**
	 * Builds the fragment on the menu_center_fragment layout as a list view, and stores resid in
	 * its arguments under "value".
	 */
	public static MenuCenterFragment newInstance(int resid, int useruid, String cacheName, String token) {
		MenuCenterFragment menuCenterFragment = new MenuCenterFragment(R.layout.menu_center_fragment, true, TAG, useruid, cacheName, token);
		Bundle bundle = new Bundle();
		bundle.putInt("value", resid);
		menuCenterFragment.setArguments(bundle);
		return menuCenterFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a static reference to this instance in the application each time state is saved.
		MainApplication.CENTER_FRAGMENT = this;// 保存数据后将自己赋给application
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		center_layout = (RelativeLayout) rootView.findViewById(R.id.center_layout);
		login_btn_layout = (RelativeLayout) rootView.findViewById(R.id.login_btn_layout);
		summitHttpServer = SummitHttpServerImpl.init(getActivity());
		// Only a stored user that reports itself valid unlocks pull to refresh and the list area;
		// otherwise the login button shows, with a prompt as the empty title.
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
			refreshableView.setTouchPull(true);
			center_layout.setVisibility(View.VISIBLE);
			login_btn_layout.setVisibility(View.GONE);
		} else {
			refreshableView.setTouchPull(false);
			setEmptyTitle(R.string.string_please_login_title_message);

			visibilityProgress(View.GONE);

			center_layout.setVisibility(View.GONE);
			login_btn_layout.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	public void executeData() {
		// Requests data only when NET_TYPE is not 3 and the network flag is set; otherwise it just
		// resets the empty view through "update_title".
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			refreshableView.setTouchPull(false);
			// 显示进度条及文字
			visibilityProgress(View.VISIBLE);
			startProgressAnimation();// 执行动画
			setEmptyTitle(R.string.string_progress_message);

			// 设置监听
			setOnTimerListener(this, R.layout.menu_center_fragment);
			// The timer is keyed by the layout id, so if no reply stops it within 15000 ms,
			// onTimer turns it into "update_title".
			executeTimerTask(15000);

			summitHttpServer = SummitHttpServerImpl.init(getActivity());
			// Reads USER_INFO without a null check, so this runs only after a login, as in the
			// "login_success" branch.
			summitHttpServer.requestSummitList(MainApplication.USER_INFO.getUseruid(),
					MainApplication.USER_INFO.getToken(), true, new SummitHttpServerImpl.HttpSummitListCallback() {

						@Override
						public void isSuccess(boolean isSuccess, List<Summit> summit, String message) {
							try {
								if (isSuccess) {
									if (summit != null && summit.size() > 0) {
										// A new list replaces the one the adapter shows, which
										// changes only when "updateUiImg" hands it over on the UI
										// thread.
										list = new ArrayList<Summit>(summit);
										// Loads images for at most the first 15 summits; with
										// isTouch false the run ends in "update_listview" rather
										// than "updateUi".
										setLogo(0, 15, false);
									} else if (handler != null) {
										sendMessage("update_title");
									}
								} else {
									if (handler != null) {
										if (message == null) {
											sendMessage("update_title");
										} else {
											// A server failure with text is shown through the
											// handler, under a code distinct from the pull-refresh
											// failure code.
											sendMessage(1, 2, message);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else if (handler != null) {
			sendMessage("update_title");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshableView.setOnRefreshListener(this, R.layout.menu_center_fragment);
	}

	/**
	 * Fills the summit's logo or background only when no bitmap is already set. It tries the
	 * storage card cache first and falls back to the network. The cache key is the text after the
	 * last '=' in the image string, or the whole string if there is no '='. A missing or blank
	 * key loads nothing.
	 */
	public void readImage(Bitmap bm, String bitmapStr, String fileUrl, final Summit summit, int curPosition,
			InputStream is, boolean isLogo) {
		if (bm == null && bitmapStr != null) {
			MLog.logInfo(TAG, "优先从本地读取图片");
			// lastIndexOf returns -1 when there is no '=', so adding 1 starts the substring at 0;
			// for example "pic?id=42" gives "42".
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=") + 1);
			MLog.logInfo(TAG, "head:" + head);
			if (head != null && !head.trim().equals("")) {
				// 读取存储卡
				bm = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0, 0);
				if (bm != null) {
					if (isLogo) {
						summit.setLogo(bm);
					} else {
						summit.setBackground(bm);
					}
				} else {
					Log.i(TAG, (curPosition + 1) + "本地没有图片，从网络获取:" + head + ".png");
					// The network result is stored even if it is null, so a failed download leaves
					// the summit with no bitmap and a later pass tries again.
					bm = imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl, 0, 0);
					if (isLogo) {
						summit.setLogo(bm);
					} else {
						summit.setBackground(bm);
					}
				}
			}
		}
	}

	public void setLogo(final int currentPosition, final int totalItemSum, final boolean isTouch) {
		Runnable runnable = new Runnable() {
			private InputStream is = null;
			// The list as it is now; a later load replaces the fragment's list instead of changing
			// this one.
			private List<Summit> list = MenuCenterFragment.this.list;

			public void run() {
				try {
					int total = totalItemSum;
					// Caps the loop at the list size; for example with 8 summits and totalItemSum
					// 15, images load for indices 0 to 7.
					if (list != null && list.size() > 0 && total > list.size()) {
						total = list.size();
					}
					Summit summit = null;
					Bitmap bitmap = null;
					for (int i = currentPosition; i < total; i++) {
						summit = list.get(i);
						// 头像
						bitmap = summit.getLogo();
						readImage(bitmap, summit.getLogoStr(), "home_page", summit, i, is, true);

						// 背景
						bitmap = summit.getBackground();
						readImage(bitmap, summit.getBanner(), "home_banner", summit, i, is, false);
					}
					// A pull refresh goes through "updateUi", which also ends the refresh gesture;
					// a first load goes through "update_listview".
					if (isTouch && handler != null) {
						sendMessage("updateUi");
					} else {
						sendMessage("update_listview");
					}
					// Tells SummitInfoActivity after every pass, so an open detail screen can pick
					// up new banners.
					mainApplication.sendBroadcastToUi(SummitInfoActivity.class, "updateBlackground");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Nothing in run assigns is, so it stays null and the close is skipped.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		CachedThreadPool.execute(runnable);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "menuCenterFragment " + msg.obj.toString() + " is update");
		}
		// Each branch matches the trimmed text of msg.obj; the last two checks also use arg1 and
		// what to pick out server error texts.
		if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			cancelTimer();// 取消定时器
			stopProgressAnimation();// 停止旋转动画
			refreshableView.finishRefreshing();// 刷新结束

			// 如果存在第一行则设置加载成功提示信息
			if (listView.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000);
			}
			// The adapter is updated in a second message, after the refresh state has been reset.
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
			// The list field is handed to the adapter here on the UI thread, then saved under
			// cacheName so the same data can be restored later.
			summitAdapter = (SummitAdapter) updateAdapter(this, summitAdapter, listView, list);
			CacheUtil.init().setCommonCache(cacheName, list);
		} else if (msg != null && msg.obj.toString().trim().equals("connected_no")) {
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {
			cancelTimer();// 取消定时器
			refreshableView.setTouchPull(true);
			stopProgressAnimation();// 停止旋转动画
			setEmptyTitle(R.string.string_empty);

			visibilityProgress(View.GONE);
		} else if (msg != null && msg.obj.toString().trim().equals("login_success")) {
			// Login starts a fresh load and shows the list area at once, before any data arrives.
			executeData();
			center_layout.setVisibility(View.VISIBLE);
			login_btn_layout.setVisibility(View.GONE);
		} else if (msg != null && msg.obj.toString().trim().equals("logout_success")) {
			refreshableView.setTouchPull(false);
			setEmptyTitle(R.string.string_please_login_title_message);

			// Clears the current list in place and rebinds it, so the adapter shows an empty list
			// after logout.
			if (list == null) {
				list = new ArrayList<Summit>();
			} else {
				list.clear();// 清除原来缓存的数据
			}
			summitAdapter = (SummitAdapter) updateAdapter(this, summitAdapter, listView, list);
			empty_content.setVisibility(View.VISIBLE);
			visibilityProgress(View.GONE);

			center_layout.setVisibility(View.GONE);
			login_btn_layout.setVisibility(View.VISIBLE);
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
			cancelTimer();// 取消定时器
			stopProgressAnimation();// 停止旋转动画
			refreshableView.setTouchPull(true);
			visibilityProgress(View.GONE);
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("pull_notnet")) {
			cancelTimer();// 取消定时器
			stopProgressAnimation();
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_refresh)));
		} else if (msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
			cancelTimer();// 取消定时器
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.arg1 == 2 && msg.what == 1 && msg.obj != null) {
			MLog.makeLongText(msg.obj.toString());
			sendMessage("update_title");// 停止旋转动画
		} else if (msg != null && msg.obj.toString().trim().equals("not_data")) {
			cancelTimer();// 取消定时器
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
		}
	}

	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// Turns the "updateUi" broadcast into a handler message so the work runs on the handler's
		// thread.
		if (params != null && params.trim().equals("updateUi")) {
			sendMessage("updateUi");
		}
	}

	public SummitAdapter getSummitAdapter() {
		return summitAdapter;
	}

	public void setSummitAdapter(SummitAdapter summitAdapter) {
		this.summitAdapter = summitAdapter;
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		// The timer id tells which request timed out: the layout id belongs to the first load, and
		// the refreshable view id to pull to refresh.
		switch (timerId) {
		case R.layout.menu_center_fragment:
			try {
				if (handler != null) {
					sendMessage("update_title");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// onRefresh keys its timer by refreshableView.getId(), which this case catches when that
		// view carries R.id.refreshable_view.
		case R.id.refreshable_view:
			try {
				if (handler != null) {
					sendMessage("pull_notnet");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			// 设置监听
			setOnTimerListener(this, refreshableView.getId());
			// Allows 16000 ms before onTimer reports "pull_notnet", one second more than the first
			// load, matching the one-second pause in the callback.
			executeTimerTask(16000);
			summitHttpServer.requestSummitList(MainApplication.USER_INFO.getUseruid(),
					MainApplication.USER_INFO.getToken(), true, new SummitHttpServerImpl.HttpSummitListCallback() {

						@Override
						public void isSuccess(boolean isSuccess, List<Summit> summit, String message) {
							try {
								// Pauses the callback thread one second before handling the reply,
								// which holds the refresh animation for at least that long.
								MainApplication.sleep(1000);// 延时1秒
								if (isSuccess) {
									if (summit != null && summit.size() > 0) {
										list = new ArrayList<Summit>(summit);
										// With isTouch true, the image pass ends in "updateUi",
										// which finishes the refresh gesture and shows the success
										// banner.
										setLogo(0, 15, true);
									} else if (handler != null) {
										sendMessage("not_data");
									}
								} else {
									if (handler != null) {
										if (message == null) {
											// Failure without text is treated like an empty
											// result, and the current list stays.
											sendMessage("not_data");
										} else {
											sendMessage(1, 1, message);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} else if (handler != null) {
			// With no usable network, nothing is requested; the handler ends the refresh gesture
			// and shows a toast.
			sendMessage("connected_no");
		}
	}
}
