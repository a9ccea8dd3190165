/*
 * Shows the session list one date at a time, with left and right arrows that page through the
 * dates carried by the first loaded session. Data comes from the common cache when it is present,
 * otherwise from requestSessionList, both in executeData and in the pull-to-refresh path
 * onRefresh. Each path fills list and calls initDate to reset paging to the first date, then
 * drives the UI with string-keyed messages that handleMessage dispatches. The updateUi message
 * filters list into dateList for the shown date, and updateUiImg rebinds the adapter and
 * highlights the session running now. Every network request starts a timer, and onTimer turns its
 * expiry into a timeout message; the success messages cancel that timer.
 */
package com.obdavex.summitplus.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 取出日程左边特定日期的日程记录表
 * 
 */
@SuppressLint("ValidFragment")
public class SessionLeftFragment extends BaseFragment implements
		OnTimerListener, RefreshableView.PullToRefreshListener {

	protected static final String TAG = SessionLeftFragment.class.getName();

	private SessionAdapter sessionAdapter = null;

	/**
	 * Every loaded session for all dates; the callbacks clear and refill it in place rather than
	 * replacing it, except when it is null.
	 */
	private List<Session> list = new ArrayList<Session>();

	private SessionHttpServer sessionHttpServer = null;

	/** 日程时间栏 **/
	private TextView agenda_date_tv = null;

	/** 缓存类 */
	private BaseCacheServer cacheServer = null;

	/** 左右箭头 */
	private LinearLayout left_arrow_layout, right_arrow_layout;

	/** 最小值 */
	private int minNum = 0;

	/** 最大值 */
	private int maxNum = 0;

	/** 当前值 */
	private int currentNum = 0;

	/**
	 * Date labels for paging, indexed by currentNum from minNum to maxNum; taken from the first
	 * session in list by initDate.
	 */
	private Vector<String> dateVc = new Vector<String>();

	private Map<String, Long> dateMap = new TreeMap<String, Long>();

	/**
	 * Sessions of list whose date equals the label at currentNum; this is the list the adapter
	 * shows and that setCurrentSession scans by position.
	 */
	private List<Session> dateList = new ArrayList<Session>();

	public SessionLeftFragment() {
		super();
	}

	/**
	 * Passes the layout, list flag, class name, ids, cache key and token to BaseFragment, which
	 * keeps them for the cache lookup and the requests.
	 */
	public SessionLeftFragment(int resourceId, boolean isListView,
			String className, int summituid, int useruid, String cacheName,
			String token) {
		super(resourceId, isListView, className, summituid, useruid, cacheName,
				token);
	}

	/**
	 * 创建新实例
	 * 
	 * @param resid
	 * @return
	 */
	public static SessionLeftFragment newInstance(int resid, int summituid,
			int useruid, String cacheName, String token) {
		// Uses the fixed session_left_fragment layout and TAG as the class name, so callers only
		// choose the ids, cache name and token.
		SessionLeftFragment sessionLeftFragment = new SessionLeftFragment(
				R.layout.session_left_fragment, true, TAG, summituid, useruid,
				cacheName, token);
		Bundle bundle = new Bundle();
		// The title id is stored under "value" so it survives re-creation through the no-argument
		// constructor.
		bundle.putInt("value", resid);
		sessionLeftFragment.setArguments(bundle);
		return sessionLeftFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		agenda_date_tv = (TextView) rootView.findViewById(R.id.agenda_date_tv);
		left_arrow_layout = (LinearLayout) rootView
				.findViewById(R.id.left_arrow_layout);
		right_arrow_layout = (LinearLayout) rootView
				.findViewById(R.id.right_arrow_layout);
		visibilityMenuLeft(View.VISIBLE);
		cacheServer = CacheUtil.init();

		// Single choice lets the adapter mark one row as the current session.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sessionHttpServer = SessionHttpServerImpl.init(this.getActivity());
		executeData();
		// The layout id given here is the same id onTimer uses for the initial-load timeout.
		refreshableView.setOnRefreshListener(this, R.layout.session_left_fragment);
	}

	public void executeData() {
		refreshableView.setTouchPull(false);
		// A cache hit skips the network entirely, and no timer is started, so the update_listview
		// branch cancels nothing of its own.
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& cacheServer.getCommonCache(cacheName) != null) {
			list = (List<Session>) cacheServer.getCommonCache(cacheName);
			initDate();
			if (handler != null) {
				sendMessage("update_listview");
			}
		} else {
			// NET_TYPE 3 is treated like no connection: the request is skipped and the empty title
			// is shown.
			if (MainApplication.NET_TYPE != 3
					&& MainApplication.IS_NET_AVAILABLE) {
				visibilityProgress(View.VISIBLE);
				startProgressAnimation();
				setEmptyTitle(R.string.string_progress_message);
				setOnTimerListener(this, R.layout.session_left_fragment);
				// If no answer arrives within 10 seconds, onTimer sends update_title, which stops
				// the progress and shows the empty text.
				executeTimerTask(10000L);
				sessionHttpServer.requestSessionList(useruid, token, summituid,
						true,
						new SessionHttpServerImpl.HttpSessionListCallback() {
							@Override
							public void isSuccess(boolean isSuccess,
									List<Session> session, String message) {
								try {
									if (isSuccess) {
										if (session != null
												&& session.size() > 0) {
											if (list == null) {
												list = new ArrayList<Session>();
											} else {
												list.clear();
											}
											// initDate must follow the refill, because it reads
											// the date labels from the new first element.
											list.addAll(session);
											initDate();
											if (handler != null) {
												sendMessage("update_listview");
											}
										} else {
											if (handler != null) {
												sendMessage("update_title");
											}
										}
									} else {
										if (handler != null) {
											if (message == null) {
												sendMessage("update_title");
											} else {
												// A failure that carries a message goes out with
												// what 1 and arg1 2, which handleMessage routes to
												// update_title rather than to a toast.
												sendMessage(1, 2, message);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} else {
				if (handler != null) {
					sendMessage("update_title");
				}
			}
		}
	}

	/**
	 * Resets paging to the first date: with 4 labels, minNum 0, maxNum 3, currentNum 0. It sends
	 * updateUi itself, so the label and dateList are set before the caller's update_listview; an
	 * empty list leaves the previous labels in place.
	 */
	public void initDate() {
		if (list != null && list.size() > 0) {
			Session session = list.get(0);
			if (session != null) {
				dateVc = session.getDateVc();
				dateMap = session.getDateMap();
				minNum = 0;
				// An empty label vector gives maxNum -1, so no page equals it and the right arrow
				// is handled only by update_listview.
				maxNum = dateVc.size() - 1;
				currentNum = 0;
				sendMessage("updateUi");
			}
		}
	}

	/**
	 * Returns a new list each time, empty when list is null or nothing matches; both sides are
	 * trimmed, so "2014年05月01日 " matches "2014年05月01日".
	 */
	public List<Session> getDateSessionList(String key) {
		List<Session> dateList = new ArrayList<Session>();
		if (list != null) {
			for (Session session : list) {
				if (session.getSessiondate() != null
						&& session.getSessiondate().trim().equals(key.trim())) {
					dateList.add(session);
				}
			}
			return dateList;
		} else {
			return dateList;
		}
	}

	/**
	 * Moves back to page and fixes the arrows: reaching minNum hides the left arrow, and any page
	 * before maxNum restores the right one. The left arrow is shown again only by next.
	 */
	public void previou(int page) {
		currentNum = page;
		if (currentNum == minNum) {
			left_arrow_layout.setVisibility(View.INVISIBLE);
			if (right_arrow_layout.getVisibility() == View.INVISIBLE) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			}
		} else if (currentNum > minNum && currentNum < maxNum) {
			if (right_arrow_layout.getVisibility() == View.INVISIBLE) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			}
		}
		sendMessage("updateUi");
	}

	/**
	 * Mirror of previou: with maxNum 3, next(3) hides the right arrow and shows the left; next(1)
	 * only restores the left arrow.
	 */
	public void next(int page) {
		currentNum = page;
		if (currentNum == maxNum) {
			right_arrow_layout.setVisibility(View.INVISIBLE);
			if (left_arrow_layout.getVisibility() == View.INVISIBLE) {
				left_arrow_layout.setVisibility(View.VISIBLE);
			}
		} else if (currentNum < maxNum && currentNum > 0) {
			if (left_arrow_layout.getVisibility() == View.INVISIBLE) {
				left_arrow_layout.setVisibility(View.VISIBLE);
			}
		}
		sendMessage("updateUi");
	}

	/**
	 * 动态更新其它Fragment
	 */
	public void updateUI(Context context, String params, Intent intent) {
		// A check_session broadcast reloads the data through the handler, so executeData runs on
		// the handler's thread.
		super.updateUI(context, params, intent);
		if (params != null && params.trim().equals("check_session")) {
			sendMessage("check_session");
		}
	}
	
	/**
	 * Highlights the session running now, but only when the shown date label parses to today's
	 * date. The selection is cleared first, so paging to another day leaves no row chosen.
	 */
	public void setCurrentSession() {
		if (agenda_date_tv.getText() != null
				&& !agenda_date_tv.getText().toString().trim().equals("")) {
			String currentDay = mainApplication
					.getCurrentTime("yyyy年MM月dd日");
			String currentTime = mainApplication.getCurrentTime("HH:mm");
			Date date = mainApplication.getCurrentDate(currentDay,
					"yyyy年MM月dd日");
			// Current time and session times are all parsed with the same "HH:mm" pattern, so only
			// hours and minutes are compared.
			Date hourDate = mainApplication.getCurrentDate(currentTime, "HH:mm");
			
			if (sessionAdapter != null) {
				sessionAdapter.setChooseItem(-1);
			}

			// 如果是当天日期
			if (mainApplication
					.getCurrentDate(agenda_date_tv.getText().toString().trim(),
							"yyyy年MM月dd日").getTime() == date.getTime()) {
				// Rows are matched by index, so dateList must be the list last bound to the
				// adapter; updateUiImg keeps that order.
				if (dateList != null) {
					for (int i = 0; i < dateList.size(); i++) {
						Session session = dateList.get(i);
						long begin = -1;
						long end = -1;
						if (session.getBegin() != null) {
							begin = mainApplication.getCurrentDate(
									session.getBegin(), "HH:mm").getTime();
						}
						if (session.getEnd() != null) {
							end = mainApplication.getCurrentDate(
									session.getEnd(), "HH:mm").getTime();
						}
						// The first match wins: at 10:30 a session 10:00–11:00 is chosen, both
						// ends inclusive. A session with no end time is chosen only at exactly its
						// begin time.
						if (begin != -1
								&& end != -1
								&& (hourDate.getTime() >= begin && hourDate
										.getTime() <= end)) {
							sessionAdapter.setChooseItem(i);
							break;
						} else if (begin != -1
								&& hourDate.getTime() == begin) {
							sessionAdapter.setChooseItem(i);
							break;
						}
					}
				}
			}
		} else {
			if (sessionAdapter != null) {
				sessionAdapter.setChooseItem(-1);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG,
					"sessionLeftFragment " + msg.obj.toString() + " is update");
		}
		// Numeric messages come first: what 1 with no object pages back, what 2 pages forward,
		// each to arg1. What 1 with an object is a failure text: arg1 1 (refresh) shows it as a
		// toast, arg1 2 (initial load) falls back to the empty title. Later branches dispatch on
		// the trimmed object text.
		if (msg != null && msg.what == 1 && msg.obj == null) {
			previou(msg.arg1);
		} else if (msg != null && msg.what == 2) {
			next(msg.arg1);
		} else if (msg != null && msg.arg1 == 1 && msg.what == 1
				&& msg.obj != null) {
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.arg1 == 2 && msg.what == 1
				&& msg.obj != null) {
			sendMessage("update_title");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("connected_no")) {
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if (msg != null
				&& msg.obj.toString().trim().equals("update_title")) {
			cancelTimer();
			refreshableView.setTouchPull(true);
			stopProgressAnimation();
			visibilityProgress(View.GONE);
			setEmptyTitle(R.string.string_empty);
		} else if (msg != null
				&& msg.obj.toString().trim().equals("update_listview")) {
			cancelTimer();
			stopProgressAnimation();
			visibilityProgress(View.GONE);
			// The left arrow is hidden because initDate has reset the view to the first date.
			left_arrow_layout.setVisibility(View.INVISIBLE);
			if (dateVc != null && dateVc.size() <= 1) {
				right_arrow_layout.setVisibility(View.INVISIBLE);
			} else if (dateVc != null && dateVc.size() != 0) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			} else {
				right_arrow_layout.setVisibility(View.INVISIBLE);
			}
			// Pull-to-refresh is disabled during the initial load in executeData and enabled again
			// here or on update_title.
			refreshableView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("updateUiImg")) {
			// The adapter is rebuilt or refreshed with dateList before setCurrentSession picks a
			// row by index in it.
			sessionAdapter = (SessionAdapter) updateAdapter(
					this, sessionAdapter, listView, dateList);
			setCurrentSession();
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			// The bounds check skips the update when currentNum is past the labels, for example
			// after a reload with fewer dates.
			if (dateVc != null && dateVc.size() > currentNum) {
				agenda_date_tv.setText(dateVc.get(currentNum));
				dateList = getDateSessionList(dateVc.get(currentNum));
				sendMessage("updateUiImg");
			}
		} else if (msg != null
				&& msg.obj.toString().trim().equals("pull_notnet")) {
			cancelTimer();
			stopProgressAnimation();
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_refresh)));
		} else if (msg != null && msg.obj.toString().trim().equals("not_data")) {
			cancelTimer();
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
		} else if (msg != null && msg.obj.toString().trim().equals("is_ok")) {
			cancelTimer();
			stopProgressAnimation();
			refreshableView.finishRefreshing();
			// The success banner shows for one second only when the list is scrolled to the top;
			// update_listview then resets the arrows and rebinds.
			if (listView.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000);
			}
			sendMessage("update_listview");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("check_session")) {
			executeData();
		} else if (msg != null && msg.obj.toString().trim().equals("set_current_session")) {
			sendMessage("updateUiImg");
		}
	}

	/**
	 * Each timer id names one pending request: the layout id for the initial load, the refreshable
	 * view id for a pull-to-refresh.
	 */
	public void onTimer(Timer timer, int timerId) {
		switch (timerId) {
		case R.layout.session_left_fragment:
			try {
				if (handler != null) {
					sendMessage("update_title");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Matches the id onRefresh registers with refreshableView.getId().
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

	public int getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
	}

	public SessionAdapter getSessionAdapter() {
		return sessionAdapter;
	}

	public void setSessionAdapter(SessionAdapter sessionAdapter) {
		this.sessionAdapter = sessionAdapter;
	}

	/**
	 * Same request as executeData, but it reports is_ok, not_data or a failure with arg1 1, so the
	 * outcome ends the pull gesture instead of the first-load progress.
	 */
	public void onRefresh() {
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			setOnTimerListener(this, refreshableView.getId());
			// 11 seconds without an answer makes onTimer send pull_notnet, which ends the refresh
			// and shows the network error toast.
			executeTimerTask(11000L);
			sessionHttpServer.requestSessionList(useruid, token, summituid,
					true,
					new SessionHttpServerImpl.HttpSessionListCallback() {
						@Override
						public void isSuccess(boolean isSuccess,
								List<Session> session, String message) {
							try {
								// Runs inside the callback before any result is handled, so every
								// outcome is reported at least one second after the answer
								// arrives.
								MainApplication.sleep(1000);
								if (isSuccess) {
									if (session != null && session.size() > 0) {
										if (list == null) {
											list = new ArrayList<Session>();
										} else {
											list.clear();
										}
										list.addAll(session);
										initDate();
										if (handler != null) {
											sendMessage("is_ok");
										}
									} else {
										if (handler != null) {
											sendMessage("not_data");
										}
									}
								} else {
									if (handler != null) {
										if (message == null) {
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
			// With no connection no timer is started; connected_no only ends the refresh and shows
			// a toast.
			sendMessage("connected_no");
		}
	}
}
