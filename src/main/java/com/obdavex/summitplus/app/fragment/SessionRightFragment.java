/*
 * Shows a summit's sessions one date at a time, with left and right arrows to page between dates
 * and a pull gesture to reload. Sessions come from the common cache when one is stored under
 * cacheName, or else from SessionHttpServer. Each result goes through initDate, which resets
 * paging to the first date. Work then runs as a chain of string messages matched in handleMessage:
 * "updateUi" picks the shown date's sessions, "updateUiImg" rebinds the adapter and marks the
 * session running now, and "update_listview" sets the arrows. A timer posts a fallback message if
 * a request has not answered in time.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The annotation silences the lint check that objects to a fragment constructor taking arguments;
 * only resid is also placed in the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class SessionRightFragment extends BaseFragment implements
		OnTimerListener, RefreshableView.PullToRefreshListener {
	protected final static String TAG = SessionRightFragment.class.getName();
	private SessionAdapter sessionAdapter = null;
	/**
	 * All sessions across every date, replaced in place on each successful load; dateList below
	 * holds only the shown date's subset, sorted.
	 */
	private List<Session> list = new ArrayList<Session>();
	private SessionHttpServer sessionHttpServer = null;
	private TextView agenda_date_tv = null;
	private BaseCacheServer cacheServer = null;
	private LinearLayout left_arrow_layout = null;
	private LinearLayout right_arrow_layout = null;
	/**
	 * minNum, maxNum and currentNum are indexes into dateVc, and currentNum picks the date shown
	 * in agenda_date_tv.
	 */
	private int minNum = 0;
	private int maxNum = 0;
	private int currentNum = 0;
	/**
	 * Taken from the first session in list by initDate, not collected from every session.
	 */
	private Vector<String> dateVc = new Vector<String>();
	private Map<String, Long> dateMap = new TreeMap<String, Long>();
	private List<Session> dateList = new ArrayList<Session>();

	public SessionRightFragment() {
		super();
	}

	public SessionRightFragment(int resourceId, boolean isListView, String className,
			int summituid, int useruid, String cacheName, String token) {
		super(resourceId, isListView, className, summituid, useruid, cacheName, token);
	}

	/**
	 * Builds the fragment with this class's layout, list mode on and TAG as class name; resid is
	 * stored under "value" in the arguments.
	 */
	public static SessionRightFragment newInstance(int resid, int summituid,
			int useruid, String cacheName, String token) {
		SessionRightFragment sessionRightFragment = new SessionRightFragment(
				R.layout.session_right_fragment, true, TAG, summituid, useruid,
				cacheName, token);
		Bundle args = new Bundle();
		args.putInt("value", resid);
		sessionRightFragment.setArguments(args);
		return sessionRightFragment;
	}

	@Override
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
		// Single choice mode lets at most one row be checked at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sessionHttpServer = SessionHttpServerImpl.init(getActivity());
		// executeData runs after the block below, so a fragment created without a cacheName
		// requests with the one derived here.
		if (cacheName == null
				&& MainApplication.USER_INFO != null
				&& MainApplication.USER_INFO.isValidate() == true) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			cacheName = "session" + useruid;
			if (summituid != -1) {
				cacheName = cacheName + summituid;
			}
		}
		// Runs before the refresh listener is attached, so the first load never overlaps a pull
		// refresh started by this fragment.
		executeData();

		refreshableView.setOnRefreshListener(this, R.layout.session_right_fragment);
	}

	/**
	 * Takes the cache path when a cached list exists for a validated user, and otherwise requests
	 * from the server when NET_TYPE is not 3 and the network is available. With no network it goes
	 * straight to the empty title.
	 */
	public void executeData() {
		refreshableView.setTouchPull(false);
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& (MainApplication.USER_INFO != null && MainApplication.USER_INFO
						.isValidate() == true)
				&& cacheServer.getCommonCache(cacheName) != null) {
			// The cached object is cast without a check, so anything stored under cacheName must
			// be a List of Session.
			list = (List<Session>) cacheServer.getCommonCache(cacheName);
			initDate();
			if (handler != null) {
				sendMessage("update_listview");
			}
		} else {
			if ((MainApplication.NET_TYPE != 3)
					&& MainApplication.IS_NET_AVAILABLE) {
				refreshableView.setTouchPull(false);
				visibilityProgress(View.VISIBLE);
				startProgressAnimation();
				setEmptyTitle(R.string.string_progress_message);
				setOnTimerListener(this, R.layout.session_right_fragment);
				// If no answer comes within 10000 ms, onTimer receives the layout id and posts
				// "update_title", which stops the spinner and shows the empty text.
				executeTimerTask(10000L);
				// When cacheName is still null, no request is sent and only the timer ends the
				// progress display.
				if (cacheName != null) {
					sessionHttpServer.requestSessionList(useruid, token,
							summituid, false,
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
													// The pair 1, 2 makes handleMessage show the empty
													// title rather than the server text; onRefresh
													// passes 1, 1 so the text is shown as a toast.
													sendMessage(1, 2, message);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
				}
			} else {
				if (handler != null) {
					sendMessage("update_title");
				}
			}
		}
	}

	/**
	 * Resets paging to the first date each time list changes, so a reload always lands on day 0.
	 * An empty or null list nulls dateVc, so "updateUi" takes its branch that clears the view.
	 */
	public void initDate() {
		if (list != null && list.size() > 0) {
			Session session = list.get(0);
			if (session != null) {
				dateVc = session.getDateVc();
				dateMap = session.getDateMap();
				minNum = 0;
				// Indices run 0..size-1. With 3 dates, maxNum is 2. With no dates, maxNum is -1.
				maxNum = dateVc.size() - 1;
				currentNum = 0;
				sendMessage("updateUi");
			}
		} else {
			dateVc = null;
			dateMap = null;
			minNum = 0;
			maxNum = 0;
			currentNum = 0;
			sendMessage("updateUi");
		}
	}

	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		if (params != null) {
			if (params.trim().equals("check_session")) {
				sendMessage("check_session");
			}
		}
	}

	/**
	 * Keeps sessions whose trimmed date equals the trimmed argument, so date must not be null. The
	 * local dateList shadows the field, which handleMessage assigns from the return value.
	 */
	public List<Session> getDateSessionList(String date) {
		List<Session> dateList = new ArrayList<Session>();
		if (list != null) {
			for (Session session : list) {
				if (session.getSessiondate() != null
						&& session.getSessiondate().trim()
								.equals(date.trim())) {
					dateList.add(session);
				}
			}
		}
		// Orders by date, then begin, then end, comparing strings. For zero-padded HH:mm values
		// this matches chronological order, e.g. "09:30" before "10:00"; a missing time compares
		// as "null" and sorts after the given ones.
		Collections.sort(dateList, new Comparator<Session>() {
			// After filtering, the date comparison is nonzero only when stored dates differ in
			// surrounding spaces, so begin and end decide the order.
			public int compare(Session session1, Session session2) {
				int value = session1.getSessiondate().compareTo(
						session2.getSessiondate());
				if (value == 0) {
					value = String.valueOf(session1.getBegin()).compareTo(String.valueOf(session2.getBegin()));
					if (value == 0) {
						value = String.valueOf(session1.getEnd()).compareTo(String.valueOf(session2.getEnd()));
					}
				}
				return value;
			}
		});
		return dateList;
	}

	/**
	 * Receives the new index from a what 1 message with no object. At minNum the left arrow hides
	 * and the right arrow returns. For example, with maxNum 2, going from 1 to 0 hides left and
	 * shows right. The index is not bounded here; "updateUi" shows the empty state if it falls
	 * outside dateVc.
	 */
	public void previou(int currentNum) {
		this.currentNum = currentNum;
		if (this.currentNum == minNum) {
			left_arrow_layout.setVisibility(View.INVISIBLE);
			if (right_arrow_layout.getVisibility() == View.INVISIBLE) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			}
		} else if (this.currentNum > minNum && this.currentNum < maxNum) {
			if (right_arrow_layout.getVisibility() == View.INVISIBLE) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			}
		}
		sendMessage("updateUi");
	}

	/**
	 * Mirror of previou, used by what 2 messages. minNum is 0 in every assignment, so the test
	 * against 0 matches previou's test against minNum.
	 */
	public void next(int currentNum) {
		this.currentNum = currentNum;
		if (this.currentNum == maxNum) {
			right_arrow_layout.setVisibility(View.INVISIBLE);
			if (left_arrow_layout.getVisibility() == View.INVISIBLE) {
				left_arrow_layout.setVisibility(View.VISIBLE);
			}
		} else if (this.currentNum < maxNum && this.currentNum > 0) {
			if (left_arrow_layout.getVisibility() == View.INVISIBLE) {
				left_arrow_layout.setVisibility(View.VISIBLE);
			}
		}
		sendMessage("updateUi");
	}

	/**
	 * Clears the highlight first, so no stale row stays marked. Rows are marked only when the
	 * shown date parses to today's date. Times are parsed with HH:mm alone, so both sides fall on
	 * the same base day and compare by clock time.
	 */
	public void setCurrentSession() {
		if (agenda_date_tv.getText() == null
				|| agenda_date_tv.getText().toString().trim().equals("")) {
			if (sessionAdapter != null) {
				sessionAdapter.setChooseItem(-1);
			}
		} else {
			String curDate = mainApplication.getCurrentTime("yyyy年MM月dd日"), curTime = mainApplication
					.getCurrentTime("HH:mm");
			Date paraDate = mainApplication.getCurrentDate(curDate,
					"yyyy年MM月dd日"), parTime = mainApplication.getCurrentDate(
					curTime, "HH:mm");
			if (sessionAdapter != null) {
				sessionAdapter.setChooseItem(-1);
			}
			if (mainApplication.getCurrentDate(
					agenda_date_tv.getText().toString().trim(), "yyyy年MM月dd日")
					.getTime() == paraDate.getTime()) {
				if (dateList != null) {
					for (int i = 0; i < dateList.size(); i++) {
						Session session = dateList.get(i);
						long begin = -1, end = -1;
						if (session.getBegin() != null) {
							begin = mainApplication.getCurrentDate(
									session.getBegin(), "HH:mm").getTime();
						}
						if (session.getEnd() != null) {
							end = mainApplication.getCurrentDate(
									session.getEnd(), "HH:mm").getTime();
						}
						// Example: at 10:15 a session from 10:00 to 11:00 is chosen, since begin ≤
						// now ≤ end. A session with only a begin time matches only in that exact
						// minute. The loop stops at the first match, and i is an adapter position
						// because the adapter is bound to dateList.
						if ((begin != -1 && end != -1)
								&& (parTime.getTime() >= begin && parTime
										.getTime() <= end)) {
							sessionAdapter.setChooseItem(i);
							break;
						} else if (begin != -1 && parTime.getTime() == begin) {
							sessionAdapter.setChooseItem(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The numeric branches are tested first: what 1 without an object pages back, and what 2 pages
	 * forward. A what 1 message carrying text is a request error. Every later branch matches the
	 * trimmed text of msg.obj.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG,
					"sessionRightFragment " + msg.obj.toString() + " is update");
		}
		if (msg != null && msg.what == 1 && msg.obj == null) {
			previou(msg.arg1);
		} else if (msg != null && msg.what == 2) {
			next(msg.arg1);
		} else if (msg != null && msg.arg1 == 1
				&& msg.what == 1 && msg.obj != null) {
			// Error from a pull refresh: the timer is stopped, the pull header is released and the
			// server text is shown.
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.arg1 == 2
				&& msg.what == 1 && msg.obj != null) {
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
			// Reached after new data. Zero or one date hides the right arrow; two or more show it.
			cancelTimer();
			stopProgressAnimation();
			visibilityProgress(View.GONE);
			// The left arrow is hidden because initDate has returned to day 0.
			left_arrow_layout.setVisibility(View.INVISIBLE);
			if (dateVc != null && dateVc.size() <= 1) {
				right_arrow_layout.setVisibility(View.INVISIBLE);
			} else if (dateVc != null && dateVc.size() != 0) {
				right_arrow_layout.setVisibility(View.VISIBLE);
			} else {
				right_arrow_layout.setVisibility(View.INVISIBLE);
			}
			refreshableView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("updateUiImg")) {
			// An empty day shows the empty text, but the adapter is still rebound so old rows
			// disappear.
			if (dateList != null && dateList.size() == 0) {
				visibilityProgress(View.GONE);
				setEmptyTitle(R.string.string_empty);
			}
			sessionAdapter = (SessionAdapter) updateAdapter(this,
					sessionAdapter, listView, dateList);
			// Runs after the rebind, so the highlight applies to the adapter now showing dateList.
			setCurrentSession();
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			// Example: with three dates and currentNum 1, the second date is shown and its
			// sessions are loaded. An index at or past the size, or a null dateVc, clears the text
			// and the rows and shows the empty title.
			if (dateVc != null && dateVc.size() > currentNum) {
				agenda_date_tv.setText(dateVc.get(currentNum));
				dateList = getDateSessionList(dateVc.get(currentNum));
				sendMessage("updateUiImg");
			} else {
				if (dateList == null) {
					dateList = new ArrayList<Session>();
				} else {
					dateList.clear();
				}
				agenda_date_tv.setText(null);
				sessionAdapter = (SessionAdapter) updateAdapter(this,
						sessionAdapter, listView, dateList);
				sendMessage("update_title");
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
			// The success banner appears only when the list is scrolled to its top, and it hides
			// itself after 1000 ms.
			if (listView.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000);
			}
			sendMessage("update_listview");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("operator_session")) {
			// Reloads list from the cache and returns to the first date, so the left arrow is
			// hidden up front.
			left_arrow_layout.setVisibility(View.INVISIBLE);
			operatorSession();
			sendMessage("update_listview");
		} else if (msg != null
				&& msg.obj.toString().trim().equals("check_session")) {
			executeData();
		} else if (msg != null
				&& msg.obj.toString().trim().equals("set_current_session")) {
			sendMessage("updateUiImg");
		}
	}

	public void operatorSession() {
		list = (List<Session>) cacheServer.getCommonCache(cacheName);
		initDate();
	}

	/**
	 * The resource id tells the two timers apart: the layout id comes from the first load in
	 * executeData, and the refreshable view's id comes from onRefresh.
	 */
	@Override
	public void onTimer(Timer timer, int resourceID) {
		switch (resourceID) {
		case R.layout.session_right_fragment:
			try {
				if (handler != null) {
					sendMessage("update_title");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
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

	/**
	 * Changes the index without posting "updateUi", so the shown date and rows stay as they are
	 * until a later update.
	 */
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
	 * Repeats the server request for a pull gesture with an 11000 ms timeout. It reports through
	 * "is_ok", "not_data" or a 1, 1 text message, and through "connected_no" when offline, so each
	 * outcome also releases the pull header.
	 */
	@Override
	public void onRefresh() {
		if ((MainApplication.NET_TYPE != 3)
				&& MainApplication.IS_NET_AVAILABLE) {
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);
			if (cacheName != null) {
				sessionHttpServer.requestSessionList(useruid, token,
						summituid, false, new SessionHttpServerImpl.HttpSessionListCallback() {
							@Override
							public void isSuccess(boolean isSuccess,
									List<Session> session, String message) {
								try {
									// The callback waits one second before handling the result, on
									// whatever thread delivers it.
									MainApplication.sleep(1000);
									if (isSuccess) {
										if (session != null
												&& session.size() > 0) {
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
			}
		} else {
			if (handler != null) {
				sendMessage("connected_no");
			}
		}
	}

}
