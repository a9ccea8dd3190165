/*
 * Shows the question list for one summituid, taking it from the common cache under cacheName when
 * present and otherwise requesting it from the question server. Network callbacks and timer ticks
 * do not touch views; they post tagged messages through sendMessage, and handleMessage dispatches
 * on the message text (or on arg1 and what for error codes) to stop the timer, hide the progress
 * view, show an empty title or rebuild the adapter. The first load and pull-to-refresh each use
 * their own timer id, so onTimer can tell which request ran out of time. onCreateView must run
 * before onActivityCreated, because it creates the server and the cache object that executeData
 * uses.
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

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionAnswerActivity;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * 模块功能：问答界面右边fragment
 */
@SuppressLint("ValidFragment")
public class QuestionAnswerRightFragment extends BaseFragment implements
		OnTimerListener, RefreshableView.PullToRefreshListener {

	/**
	 * Passed to the base class as className and used as the log tag.
	 */
	protected static final String TAG = QuestionAnswerRightFragment.class
			.getName();// 本类加载标识

	private QuestionAnswerAdapter questionAnswerAdapter = null; // 问答右边对象

	/**
	 * The request callbacks clear and refill this list in place and then store it in the cache
	 * under cacheName, so the adapter is always rebuilt from this field.
	 */
	private List<QuestionAnswer> list = new ArrayList<QuestionAnswer>(); // 问答数据对象

	private QuestionAnswerHttpServer questionAnswerHttpServer = null; // 本接口服务

	private BaseCacheServer cacheServer = null; // 缓存接口

	/**
	 * Set to true when a pull refresh starts its request. It is reset in that callback's finally
	 * block, when the refresh timer fires, or at once when offline.
	 */
	private boolean isRefresh = false; // 是否为轻拉刷新

	public QuestionAnswerRightFragment() {
	}

	/**
	 * 有参数构造函数(用于初始化一些公共的变量,布局文件句柄,list,适配什么java文件)
	 * 
	 * @param resourceId
	 * @param isListView
	 * @param className
	 * @param summituid
	 * @param useruid
	 * @param cacheName
	 * @param token
	 */
	public QuestionAnswerRightFragment(int resourceId, boolean isListView,
			String className, int summituid, int useruid, String cacheName,
			String token) {
		super(resourceId, isListView, className, summituid, useruid, cacheName,
				token);
	}

	/**
	 * 初始化本类
	 * 
	 * @param resid
	 *            标题的字符串资源id
	 * @return QuestionAnswerRightFragment
	 */
	public static QuestionAnswerRightFragment newInstance(int resid,
			int summituid, int useruid, String cacheName, String token) {
		// The layout id goes to the base class as the resource id, and isListView is true. The
		// title resource id is stored in the arguments under "value".
		QuestionAnswerRightFragment questionAnswerRightFragment = new QuestionAnswerRightFragment(
				R.layout.question_answer_right_fragment, true, TAG,
				summituid, useruid, cacheName, token);
		Bundle bundle = new Bundle();
		bundle.putInt("value", resid);
		questionAnswerRightFragment.setArguments(bundle);
		return questionAnswerRightFragment;
	}

	/**
	 * 功能:构建视图
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Both the server and the cache object must exist before onActivityCreated calls
		// executeData.
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl.init(getActivity());
        visibilityMenuLeft(View.VISIBLE);
		visibilityMenuRight(View.VISIBLE);
		cacheServer = CacheUtil.init();// 获得缓存对象
		return rootView;
	}

	/**
	 * 功能:组件初始化
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		executeData();// 填充数据
		refreshableView
				.setOnRefreshListener(this, R.layout.question_answer_right_fragment);// 设置上拉刷新刷新监听
	}

	/**
	 * 功能:填充数据
	 */
	public void executeData() {
		// Pull is disabled until the first load resolves. handleMessage enables it again on
		// update_title or update_listview.
		refreshableView.setTouchPull(false);
		// On a cache hit no request is made. A null or empty cached list shows the empty title.
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& cacheServer.getCommonCache(cacheName) != null) {
			list = (List<QuestionAnswer>) cacheServer.getCommonCache(cacheName);
			if (handler != null) {
				if (list != null && list.size() != 0) {
					sendMessage("update_listview");
				} else {
					sendMessage("update_title");
				}
			}
		} else {
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {// 判断网络是否可用
				visibilityProgress(View.VISIBLE);// 显示系统进度对话框
				startProgressAnimation();// 系统动画开始
				setEmptyTitle(R.string.string_progress_message);
				// The timer id is this layout id. If no answer comes within 10000 ms, onTimer
				// posts update_title and the spinner gives way to the empty title. A late success
				// can still post update_listview afterwards.
				setOnTimerListener(this, R.layout.question_answer_right_fragment);// 设置倒计时监听
				executeTimerTask(10000L);// time
				questionAnswerHttpServer
						.requestQuestionList(summituid,
								new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {

									@Override
									public void isSuccess(boolean isSuccess,
											List<QuestionAnswer> question,
											String message) {
										try {
											if (isSuccess) {
												if (question != null
														&& question.size() > 0) {
													// The list can be null here if a null value was read
													// from the cache.
													if (list == null) {
														list = new ArrayList<QuestionAnswer>();
													} else {
														list.clear();
													}
													list.addAll(question);
													// The sort uses the natural ordering of
													// QuestionAnswer.
													Collections.sort(list);
													CacheUtil
															.init()
															.setCommonCache(
																	cacheName,
																	list);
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
														// A failure that carries text is posted with numeric
														// codes instead of a tag. handleMessage matches
														// these codes against arg1 and what.
														sendMessage(1, 2,
																message);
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

	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// Broadcast params are trimmed before comparing, and each recognised value is reposted so
		// the work runs in handleMessage.
		if (params != null && params.trim().equals("updateUiImg")) {
			sendMessage("updateUiImg");
		} else if (params != null && params.trim().equals("updateRight")) {
			sendMessage("updateRight");
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (null != msg && msg.obj != null) {
			MLog.logInfo(TAG, "questionAnswerRightFragment "
					+ msg.obj.toString() + " is update");
		}
		// Tags are tested in this order, and the first match wins.
		if (msg != null && msg.obj.toString().trim().equals("update_title")) {
			cancelTimer();
			refreshableView.setTouchPull(true);
			stopProgressAnimation(); // 销毁进度条对话框
			visibilityProgress(View.GONE); // 取消显示进度对话框
			setEmptyTitle(R.string.string_empty);
		} else if (null != msg && msg.arg1 == 1 && msg.what == 1
				&& msg.obj != null) {
			// This branch shows the server's failure text from a pull refresh in a long toast and
			// ends the pull animation.
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (null != msg && msg.arg1 == 2 && msg.what == 1
				&& msg.obj != null) {
			// This error code shows no text; it falls back to the empty title.
			sendMessage("update_title");
		} else if (null != msg && msg.obj.toString().trim().equals("connected_no")) {
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
			cancelTimer();  //取消计时操作，主动去更新UI
			stopProgressAnimation(); // 销毁进度条对话框
			visibilityProgress(View.GONE); // 取消显示进度对话框
			refreshableView.setTouchPull(true);
			// The adapter is not rebuilt here; a separate updateUiImg message does it, and
			// updateUI can request the same step from outside.
			sendMessage("updateUiImg");
		}else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
			// updateAdapter returns the adapter to keep, bound to listView and the current list,
			// and the field is replaced with it.
			questionAnswerAdapter = (QuestionAnswerAdapter) updateAdapter(
					this, questionAnswerAdapter,
					listView, list);
		} else if (null != msg && msg.obj.toString().trim().equals("pull_notnet")) {
			cancelTimer();
			stopProgressAnimation(); // 销毁进度条对话框
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_refresh)));
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			cancelTimer();
			stopProgressAnimation(); // 销毁进度条对话框
			refreshableView.finishRefreshing();
			// The success banner appears only when the list is scrolled to the top, and it is
			// hidden again after 1000 ms.
			if (listView.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000L);
			}
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("not_data")) {
			cancelTimer();
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
		} else if (msg != null && msg.obj.toString().trim().equals("updateRight")) {
			// updateRight reloads and then tells the left fragment to update. updateRightOne
			// reloads without messaging it.
			executeOne(true);
		}  else if (msg != null && msg.obj.toString().trim().equals("updateRightOne")) {
			executeOne(false);
		} 
	}
	
	/**
	 * 功能:执行一个右边fragment
	 * @param isOne 是否同时通知左边fragment更新
	 */
	public void executeOne(final boolean  isOne){
		// When offline, executeOne posts nothing, so the screen stays as it was.
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {// 判断网络是否可用
			questionAnswerHttpServer
					.requestQuestionList(summituid,
							new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {

								@Override
								public void isSuccess(boolean isSuccess,
										List<QuestionAnswer> question,
										String message) {
								    // A response with isSuccess false is ignored entirely here: no
								    // message is posted and the list is kept.
								    if(isSuccess){
								    	// Unlike the first load, this clears the list before
								    	// checking the response, so an empty success leaves the
								    	// list empty.
								    	if (list == null) {
											list = new ArrayList<QuestionAnswer>();
										} else {
											list.clear();
										}
								    	if (question != null
												&& question.size() > 0) {
											list.addAll(question);
											Collections.sort(list);
											CacheUtil
													.init()
													.setCommonCache(
															cacheName,
															list);
											if (handler != null) {
												if (question!= null
														&& question.size() != 0) {
													sendMessage("update_listview");
												} else {
													sendMessage("not_data");
												}
											}
											if(isOne){
												// The cast requires this fragment to be hosted by
												// QuestionAnswerActivity; a detached fragment has no
												// activity, and the left side is left alone.
												QuestionAnswerActivity questionAnswerActivity  = (QuestionAnswerActivity) getActivity();
												if (questionAnswerActivity != null) {
													questionAnswerActivity.getQuestionAnswerLeftFragment().sendMessage("updateLeftOne");
												}
											}
										} else {
											if (handler != null) {
												// Unlike the success path, this branch does not
												// write to the cache.
												sendMessage("not_data");
											}
										}
								    }

								}
							});
		} 
	}

	/**
	 * @param timer
	 * @param timerId
	 */
	@Override
	public void onTimer(Timer timer, int timerId) {
		// The timer id tells which request ran out of time: the layout id is the first load and
		// the refreshable view id is a pull refresh.
		switch (timerId) {
		case R.layout.question_answer_right_fragment:
			try {
				if (handler != null) {
					sendMessage("update_title");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.refreshable_view:
			// The pull refresh timed out, so isRefresh is reset here as well as in the request
			// callback.
			isRefresh = false;
			try {
				if (handler != null)
					sendMessage("pull_notnet");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * @return the questionAnswerAdapter
	 */
	public QuestionAnswerAdapter getQuestionAnswerAdapter() {
		return questionAnswerAdapter;
	}

	/**
	 * @param questionAnswerAdapter
	 *            the questionAnswerAdapter to set
	 */
	public void setQuestionAnswerAdapter(
			QuestionAnswerAdapter questionAnswerAdapter) {
		this.questionAnswerAdapter = questionAnswerAdapter;
	}

	/**
	 * @return the isRefresh
	 */
	public boolean isRefresh() {
		return isRefresh;
	}

	/**
	 * @param isRefresh
	 *            the isRefresh to set
	 */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void onRefresh() {
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {// 判断网络是否可用
			isRefresh = true;
			// Keying the timer by the refreshable view id makes a timeout post pull_notnet instead
			// of update_title. The window is 11000 ms, against 10000 ms for the first load.
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);// time
			questionAnswerHttpServer.requestQuestionList(summituid,
					new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {

						@Override
						public void isSuccess(boolean isSuccess,
								List<QuestionAnswer> question, String message) {
							try {
								// Sleeps for 1000 ms inside the callback, so a refresh result is
								// posted at least a second after it arrives, on the thread that
								// runs the callback.
								MainApplication.sleep(1000L);
								if (isSuccess) {
									if(list==null){
										list  = new ArrayList<QuestionAnswer>();
									}else{
										list.clear();
									}
									// The list was cleared above, so an empty success leaves it
									// empty and posts not_data.
									if (question != null && question.size() > 0) {
										list.addAll(question);
										Collections.sort(list);
										CacheUtil.init().setCommonCache(
												cacheName, list);
										if (handler != null) {
											if (question != null
													&& question.size() != 0) {
												sendMessage("updateUi");
											} else {
												sendMessage("not_data");
											}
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
											// Codes 1 and 1 select the branch that shows the
											// message text and finishes refreshing.
											sendMessage(1, 1, message);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// isRefresh is cleared even if the callback throws.
								isRefresh = false;
							}
						}
					});
		} else {
			// With no network, connected_no ends the pull animation and shows a short toast.
			isRefresh = false;
			if (handler != null)
				sendMessage("connected_no");
		}

	}
}
