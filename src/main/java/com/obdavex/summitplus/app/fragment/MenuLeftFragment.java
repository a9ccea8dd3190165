/*
 * Shows the summit list in a pull-to-refresh list view and keeps it current. The data comes from
 * SummitHttpServer when NET_TYPE is not 3 and the network is available, and from the local summit
 * table otherwise. Each load ends in setLogo, which reads logo and banner bitmaps on a pool thread
 * and then posts a string message. handleMessage turns those strings into UI work: it stops the
 * timeout timer and progress, toggles pulling, and rebinds the adapter and cache. Timeouts come
 * from timers keyed by id that reach onTimer, and login or logout messages request the list again
 * through execute.
 */
package com.obdavex.summitplus.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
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
public class MenuLeftFragment extends BaseFragment implements OnTimerListener
		,RefreshableView.PullToRefreshListener {
	protected static final String TAG = MenuLeftFragment.class.getName();
	/**
	 * Assigned in the updateUiImg branch of handleMessage, so it stays null until the first image
	 * pass has finished.
	 */
	private SummitAdapter summitAdapter = null;
	/**
	 * Shared by the network callbacks, setLogo's worker and handleMessage. Initial loads refill it
	 * in place, while a pull refresh swaps in a new list.
	 */
	private List<Summit> list = new ArrayList<Summit>();
	/**
	 * Set in onActivityCreated before any request is made; executeData, execute and onRefresh all
	 * call it.
	 */
	private SummitHttpServer summitHttpServer = null;
	
	public MenuLeftFragment() {
		super();
	}
	
	public MenuLeftFragment(int resourceId, boolean isListView, String className, int useruid, String cacheName,
			String token) {
		super(resourceId, isListView, className, useruid, cacheName, token);
	}

	/**
	 * The resid is only stored under the "value" argument key. The layout is always
	 * menu_left_fragment, with the list view enabled and TAG as the class name.
	 */
	public static MenuLeftFragment newInstance(int resid, int useruid, String cacheName, String token) {
		 MenuLeftFragment menuLeftFragment = new MenuLeftFragment(R.layout.menu_left_fragment, true, TAG, useruid, cacheName, token);
	     Bundle bundle = new Bundle();
	     bundle.putInt("value", resid);
	     menuLeftFragment.setArguments(bundle);
	     
	     return menuLeftFragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Publishes this instance through MainApplication's static field each time state is saved.
		MainApplication.LEFT_FRAGMENT = this;
	}
	
	public void executeData() {
		// On the online path, pulling is blocked and progress is shown. A 15 second timer is then
		// armed, and its onTimer case sends update_title unless a result cancels the timer first.
		if(MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			refreshableView.setTouchPull(false);
			visibilityProgress(View.VISIBLE);
			startProgressAnimation();
			setEmptyTitle(R.string.string_progress_message);
			setOnTimerListener(this, R.layout.menu_left_fragment);
			executeTimerTask(15000L);
			// Guests and sessions that fail isValidate request with uid -1 and a null token.
			int use_uid = -1;
			String token = null;
			if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
				use_uid = MainApplication.USER_INFO.getUseruid();
				token = MainApplication.USER_INFO.getToken();
			}
			summitHttpServer.requestSummitList(use_uid, token, false, new SummitHttpServerImpl.HttpSummitListCallback() {
				@Override
				public void isSuccess(boolean isSuccess, List<Summit> summit,
						String message) {
					try {
						if (isSuccess) {
							if (summit != null && summit.size() > 0) {
								// Refilling the existing list, instead of replacing it, keeps the
								// object an adapter may already hold. The first 15 entries then
								// get their images.
								if (list == null) {
									list = new ArrayList<Summit>();
								} else {
									list.clear();
								}
								list.addAll(summit);
								setLogo(0, 15, false);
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
									// The 1, 2 pair corresponds to handleMessage's branch for what
									// 1 and arg1 2, which toasts the server message and then falls
									// back to update_title.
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
			// On the offline path, the whole list is replaced by the rows of the local summit
			// table, read with the column names from string_summit_columns.
			String[] columns = getResources().getStringArray(R.array.string_summit_columns);
			if(dbDao == null) {
				dbDao = new DataBaseDao(getActivity());
			}
			list = (List<Summit>)dbDao.selectTab("summit", null, true, columns);
			if(list != null && list.size() > 0) {
				Log.i(TAG, "summitList.size():" + list.size());
				setLogo(0, 15, false);
			} else {
				if (handler != null) {
					sendMessage("update_title");
				}
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The server must exist before executeData runs, because the online path uses it. The
		// refresh listener is registered only after the first load has started.
		summitHttpServer = SummitHttpServerImpl.init(getActivity());
		executeData();
		refreshableView.setOnRefreshListener(this, R.layout.menu_left_fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setNetWorkType();
	}
	
	/**
	 * Does nothing when bm already holds an image or bitmapStr is missing. The key is whatever
	 * follows the last "=" in bitmapStr, or the whole string if there is none.
	 */
	public void readImage(Bitmap bm, String bitmapStr, String fileUrl, Summit summit, int curPosition, InputStream is, boolean isLogo) {
		if(bm == null && bitmapStr != null) {
			MLog.logInfo(TAG, "优先从本地读取图片");
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=") + 1);
			MLog.logInfo(TAG, "head:" + head);
			if(head != null && !head.trim().equals("")) {
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0, 0);
				if(bitmap != null) {
					if(isLogo) summit.setLogo(bitmap);
					else summit.setBackground(bitmap);
				} else {
					Log.i(TAG, (curPosition + 1) + "本地没有图片，从网络获取:" + head + ".png");
					bitmap = imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl, 0, 0);
					if(isLogo) summit.setLogo(bitmap);
					else summit.setBackground(bitmap);
				}
			}
		}
	}
	
	public void setLogo(final int currentPosition, final int totalItemSum, final boolean isTouch) {
		CachedThreadPool.execute(new Runnable() {
			private InputStream is = null;
			// The list as it is now; a pull refresh replaces the fragment's list instead of
			// changing this one.
			private List<Summit> list = MenuLeftFragment.this.list;
			@Override
			public void run() {
				try {
					// Load logo and banner images for the requested range, then refresh the list
					int sum = totalItemSum;
					// The range is clipped to the list size. With 8 summits and totalItemSum 15,
					// indices 0 to 7 are loaded; with 20 summits, only 0 to 14 get images.
					if(list != null && list.size() > 0 && sum > list.size()) {
						sum = list.size();
					}
					for(int i = currentPosition; i < sum; i++) {
						Summit summit = list.get(i);
						// Logos are read from home_page and banners from home_banner. readImage
						// skips any item whose bitmap is already set, so a repeat pass leaves
						// those items alone.
						readImage(summit.getLogo(), summit.getLogoStr(), "home_page", summit, i, is, true);
						readImage(summit.getBackground(), summit.getBanner(), "home_banner", summit, i, is, false);
					}
					// Pull refreshes end in updateUi, which also closes the refresh header. Other
					// loads end in update_listview. Both paths lead on to updateUiImg.
					if (isTouch && handler != null) {
						sendMessage("updateUi");
					} else {
						sendMessage("update_listview");
					}
					// SummitInfoActivity is told to redraw after every pass, whichever branch ran.
					mainApplication.sendBroadcastToUi(SummitInfoActivity.class, "updateBlackground");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "MenuLeftFragment " + msg.obj.toString() + " is update");
		}
		// Branches match on the trimmed string in msg.obj, apart from the two numeric what/arg1
		// branches further down.
		if(msg != null && msg.obj.toString().trim().equals("updateUi")) {
			cancelTimer();
			stopProgressAnimation();
			refreshableView.finishRefreshing();
			// The success banner appears only when the list is scrolled to its top, and it is
			// hidden again one second later.
			if(listView.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000L);
			}
			sendMessage("updateUiImg");
		} else if(msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
			// Rebinds the adapter to the current list and stores that list in the common cache
			// under cacheName.
			summitAdapter = (SummitAdapter)updateAdapter(this, 
					summitAdapter, listView, list);
			CacheUtil.init().setCommonCache(cacheName, list);
		} else if(msg != null && msg.obj.toString().trim().equals("connected_hint")) {
			// Reads the network type again after updateUI forwards a connectivity broadcast.
			setNetWorkType();
		} else if(msg != null && msg.obj.toString().trim().equals("connected_no")) {
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if(msg != null && msg.obj.toString().trim().equals("update_title")) {
			// Handles an empty or failed initial load: it stops the timeout, lets the user pull
			// again and shows the empty title.
			cancelTimer();
			refreshableView.setTouchPull(true);
			stopProgressAnimation();
			visibilityProgress(View.GONE);
			setEmptyTitle(R.string.string_empty);
		} else if(msg != null && msg.obj.toString().trim().equals("update_listview")) {
			cancelTimer();
			stopProgressAnimation();
			visibilityProgress(View.GONE);
			refreshableView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if(msg != null && msg.obj.toString().trim().equals("pull_notnet")) {
			cancelTimer();
			stopProgressAnimation();
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_refresh)));
		} else if(msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if(msg != null && msg.arg1 == 2 && msg.what == 1 && msg.obj != null) {
			MLog.makeLongText(msg.obj.toString());
			sendMessage("update_title");
		} else if(msg != null && msg.obj.toString().trim().equals("not_data")) {
			cancelTimer();
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
		} else if(msg != null && msg.obj.toString().trim().equals("login_success")) {
			// Reloads the list with the session now stored in USER_INFO. Logout reloads as a guest
			// with uid -1.
			execute(MainApplication.USER_INFO.getUseruid(), MainApplication.USER_INFO.getToken());
		} else if(msg != null && msg.obj.toString().trim().equals("logout_success")) {
			execute(-1, null);
		}
	}
	
	/**
	 * Unlike executeData, this shows no progress and starts no timer. Offline, it only resets the
	 * joined flag on the summits already held, and it does nothing when that list is empty.
	 */
	public void execute(int useruid, String token) {
		if(MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			summitHttpServer.requestSummitList(useruid, token, false, new SummitHttpServerImpl.HttpSummitListCallback() {
				@Override
				public void isSuccess(boolean isSuccess, List<Summit> summit,
						String message) {
					if (isSuccess) {
						if (summit != null && summit.size() > 0) {
							if (list == null) {
								list = new ArrayList<Summit>();
							} else {
								list.clear();
							}
							list.addAll(summit);
							// SummitInfoActivity gets update_cache before the image pass starts.
							mainApplication.sendBroadcastToUi(SummitInfoActivity.class, "update_cache");
							setLogo(0, 15, false);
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
								sendMessage(1, 2, message);
							}
						}
					}
				}
			});
		} else {
			if(list != null && list.size() > 0) {
				for(Summit summit: list) {
					summit.setIsjoined(false);
				}
				setLogo(0, 15, false);
				mainApplication.sendBroadcastToUi(SummitInfoActivity.class, "update_cache");
			} else {
				return;
			}
		}
	}
	
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// Broadcast parameters are turned into handler messages, so the work runs through
		// handleMessage. connected_yes and connected_no both map to connected_hint.
		if(params != null && params.trim().equals("updateUi")) {
			sendMessage("updateUi");
		} else if(params != null && (params.trim().equals("connected_yes") || params.trim().equals("connected_no"))) {
			sendMessage("connected_hint");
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
		// Each timer id set through setOnTimerListener maps to its own timeout message. The
		// initial load's layout id gives update_title, and the refreshable view's id gives
		// pull_notnet.
		switch (timerId) {
		case R.layout.menu_left_fragment:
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
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if(MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			// Arms a 16 second timeout keyed by the refreshable view's id, which onTimer handles.
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(16000L);
			int use_uid = -1;
			String token = null;
			if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
				use_uid = MainApplication.USER_INFO.getUseruid();
				token = MainApplication.USER_INFO.getToken();
			}
			summitHttpServer.requestSummitList(use_uid, token, false, new SummitHttpServerImpl.HttpSummitListCallback() {
				@Override
				public void isSuccess(boolean isSuccess, List<Summit> summit,
						String message) {
					try {
						// The callback waits one second before it handles the result.
						MainApplication.sleep(1000L);
						if (isSuccess) {
							if (summit != null && summit.size() > 0) {
								// A fresh list replaces the field, so a setLogo worker started
								// earlier keeps iterating its own list. Passing isTouch true sends
								// the end of the pass through updateUi.
								list = new ArrayList<Summit>(summit);
								setLogo(0, 15, true);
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
									// The 1, 1 pair reaches handleMessage's branch for what 1 and
									// arg1 1, which stops the timer and closes the refresh header.
									sendMessage(1, 1, message);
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
				// An offline pull only closes the refresh header and shows the not-connected
				// toast.
				sendMessage("connected_no");
			}
		}
	}
}
