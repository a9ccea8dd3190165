/*
 * Shows the questionnaires of one summit for the current user in a pull-to-refresh list, loading
 * them from the shared cache map when it holds a non-empty list and otherwise from the server.
 * onCreate first reads the intent and user to build the cache name and wire views and services,
 * then initData chooses cache or network. The network callbacks and the timeout timer change no
 * views themselves; they post string-tagged messages, and handleMessage turns these into progress,
 * empty-state and adapter updates. Questionnaires from the server are merged with the user's
 * earlier answers before display, and tapping one opens its detail screen for a result.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.QuestionnairePageAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.QuestionnaireOption;
import com.obdavex.summitplus.app.model.QuestionnaireTopic;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

/**
 * 问卷调查Activity
 *
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnTimerListener, RefreshableView.PullToRefreshListener {

	protected final static String TAG = QuestionnaireActivity.class.getName();
	/**
	 * 问卷详情页返回的结果码,收到后刷新列表.
	 */
	public final static int IS_OK = 100;
	/**
	 * 问卷分页--Adapter.
	 */
	private QuestionnairePageAdapter questionnairePageAdapter = null;
	private ListView questionnaire_page_listview = null;
	/**
	 * 问卷集合--{@link #initData()} AND {@link #executeData()}.
	 */
	private List<Questionnaire> list = new ArrayList<Questionnaire>();
	/**
	 * 问卷网络请求实例.
	 * @see {@link #executeData()}.
	 */
	private QuestionAnswerHttpServer questionAnswerHttpServer = null;
	/**
	 * 问卷调查--站会唯一码.
	 */
	private int summituid = 0;
	/**
	 * 当前登录用户.
	 */
	private int useruid = -1;
	/**
	 * 问卷调查缓存Name:{questionnair+useruid+"_"+summituid}每场站会缓存在本地.
	 */
	private String cacheName = null;
	/**
	 * Login token sent with every questionnaire request; it stays null without a valid login, just
	 * as useruid stays -1.
	 */
	private String token = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_page);
		// Must run before initData, because it sets summituid, cacheName, cacheServer, the HTTP
		// service and refreshableView, which initData and executeData rely on.
		initFindViewById();
		initData();
	}

	/**
	 * 从缓存中获得问卷集合,缓存为空时进行网络请求.
	 */
	public void initData() {
		// Without a summit_key in the intent summituid is -1, and no cache read, request or
		// message happens at all.
		if (summituid != -1) {
			if (CacheUtil.COMMON_LIST_CACHE_MAP != null
					&& CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
				// A cached list is used only when non-empty; a missing key, a null list or an
				// empty list all fall through to executeData. Cached items are shown as stored,
				// without running isValidateComplete again.
				list = (List<Questionnaire>) cacheServer
						.getCommonCache(cacheName);
				if (list != null && list.size() != 0) {
					if (handler != null) {
						sendMessage("update_listview");
					}
				} else
					executeData();
			} else
				executeData();
		}
	}

	/**
	 * 网络加载数据(当缓存数据为空时),进行网络请求.
	 */
	public void executeData() {
		// Pull-to-refresh stays disabled during the first load; the update_listview, update_title
		// and request_notnet handlers each enable it again.
		refreshableView.setTouchPull(false);
		// Offline, or with network type 3, no request is made and the empty title is shown at
		// once.
		if (MainApplication.NET_TYPE != 3
				&& MainApplication.IS_NET_AVAILABLE) {
			visibilityProgressFragment(View.VISIBLE);
			startProgressFragmentAnimation();
			// The 10-second timer races the request: if it fires first, onTimer posts
			// request_notnet and the network error is shown; every result message cancels it in
			// handleMessage.
			setOnTimerListener(this, R.layout.session_info);
			// 开启定时器,执行超时请求任务.
			executeTimerTask(10000L);
			questionAnswerHttpServer.requestQuestionnaire(useruid,token,summituid,
					new QuestionAnswerHttpServerImpl.HttpQuestionnaireCallback() {
						@Override
						public void isSuccess(boolean isSuccess,
								List<Questionnaire> questionnaire, String msg) {
							try {
								if (isSuccess) {
									if (questionnaire != null
											&& questionnaire.size() > 0) {
										// Old entries are cleared before the new ones are added,
										// so a reload never duplicates questionnaires.
										if (list == null) {
											list = new ArrayList<Questionnaire>();
										} else {
											list.clear();
										}
										list.addAll(questionnaire);
										// Answers must be merged before update_listview is posted
										// so the adapter renders checked options and completion
										// marks.
										isValidateComplete();
										if (handler != null) {
											sendMessage("update_listview");
										}
									} else {
										if (handler != null) {
											sendMessage("update_title");
										}
									}
								} else {
									// A failure without text falls back to the empty title; with
									// text it posts a message with codes 1 and 2, and
									// handleMessage's arg1 2 branch turns that into update_title
									// too.
									if (handler != null) {
										if (msg == null) {
											sendMessage("update_title");
										} else
											sendMessage(1, 2, msg);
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

	/**
	 * 判断是否已完整 将有已经答题的选项合并到集合中.
	 */
	public void isValidateComplete() {
		// A topic counts as answered when its answered-prefix vector is non-empty. With 3 topics
		// and 3 answered, count 3 equals size 3 and the questionnaire is set complete; with 2 of 3
		// it is left unchanged. A questionnaire with no topics gives 0 == 0 and is also marked
		// complete. The flag is only ever set to true here.
		if (list != null && list.size() > 0) {
			for (Questionnaire questionnaire : list) {
				Vector<QuestionnaireTopic> topicVc = questionnaire.getTopiclist();
				int count = 0;
				for (int i = 0; i < topicVc.size(); i++) {
					QuestionnaireTopic questionnaireTopic = topicVc.get(i);
					if (questionnaireTopic.getAnsweredoptionprefixVc() != null && questionnaireTopic
							.getAnsweredoptionprefixVc().size() > 0)
						count++;
					Vector<QuestionnaireOption> optionVc = questionnaireTopic
							.getOptionlist();
					Vector<String> vc = questionnaireTopic
							.getAnsweredoptionprefixVc();
					// Prefixes are compared after trimming both sides, so surrounding spaces do
					// not block a match; several answers on one topic mark several options.
					if (vc != null && vc.size() > 0 && optionVc != null
							&& optionVc.size() > 0) {
						for (QuestionnaireOption questionnaireOption : optionVc) {
							for (String str : vc) {
								if (questionnaireOption.
										getPrefix().trim().equals(str.trim())) {
									questionnaireOption.setCheck(true);
								}
							}
						}
					}
				}
				if (count == topicVc.size()) {
					questionnaire.setComplete(true);
				}
			}
		}
	}

	public void initFindViewById() {
		// -1 stands for a missing summit_key; initData then loads nothing and the cache name gets
		// no summit suffix.
		summituid = getIntent().getIntExtra("summit_key", -1);
		if (MainApplication.USER_INFO != null
				&& MainApplication.USER_INFO.isValidate()) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			// The cache name is the prefix, then useruid, then "_" and summituid. For
			// example, useruid 12 and summituid 7 give "questionnair12_7". A user who is not logged
			// in shares the plain "questionnair" prefix.
			cacheName = "questionnair" + useruid;
			if (summituid != -1) {
				cacheName = cacheName + "_" + summituid;
			}
		} else {
			// Without a valid login the name has no user id, so summituid 7 gives
			// "questionnair_7", one entry per summit for every such session.
			cacheName = "questionnair";
			if (summituid != -1) {
				cacheName = cacheName + "_" + summituid;
			}
		}
		setTitle(R.string.string_questionnaire_title);

		fragment_empty_layout = (RelativeLayout) findViewById(R.id.fragment_empty_layout);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);
		progressFragment = (ImageView) findViewById(R.id.progress);
		empty_content = (TextView) findViewById(R.id.empty_content);
		// The progress ImageView must hold an AnimationDrawable, or this cast throws
		// ClassCastException.
		drawableFragment = (AnimationDrawable) progressFragment.getDrawable();

		questionnaire_page_listview = (ListView) findViewById(R.id.questionnaire_page_listview);
		questionnaire_page_listview.setOnItemClickListener(this);
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl.init(this);
		cacheServer = CacheUtil.init();
		refreshableView.setOnRefreshListener(this, useruid + MainApplication.QUESTIONNAIRE_CODE + summituid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "QuestionnaireActivity " + msg.obj.toString() + " is update");
		}
		// The branches are tested in order and only the first match runs; most compare the trimmed
		// string in obj, while the coded branches test arg1 and what.
		if (msg != null
				&& msg.obj.toString().trim()
						.equals("request_notnet")) {
			// Timeout path from onTimer: stop the spinner, show the empty text and a network error
			// toast, and end any pull so the user can retry by pulling.
			cancelTimer();
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);
			setEmptyTitle(R.string.string_empty);
			refreshableView.setTouchPull(true);
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_request)));
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			// Successful pull refresh: the success banner shows for 1000 ms only when the list's
			// first visible row is 0, then the adapter is rebound.
			cancelTimer();
			stopProgressFragmentAnimation();
			refreshableView.finishRefreshing();
			if (questionnaire_page_listview.getFirstVisiblePosition() == 0) {
				load_success_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						load_success_layout.setVisibility(View.GONE);
					}
				}, 1000);
			}
			sendMessage("updateUiImg");
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("update_listview")) {
			// Successful first load, from cache or network: hide the progress view and rebind
			// through updateUiImg.
			cancelTimer();
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);
			refreshableView.setTouchPull(true);
			sendMessage("updateUiImg");
		}else if (msg != null
				&& msg.obj.toString().trim()
				.equals("update_title")) {
			// Empty or failed first load: the list is left untouched and the empty text is shown.
			cancelTimer();
			refreshableView.setTouchPull(true);
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);
			setEmptyTitle(R.string.string_empty);
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("updateUiImg")) {
			// The only branch that binds data; updateAdapter receives the existing adapter and
			// current list, and its result is kept for onItemClick.
			questionnairePageAdapter = (QuestionnairePageAdapter) updateAdapter(
					this, questionnairePageAdapter,
					questionnaire_page_listview, list);
		} else if (msg != null && msg.obj.toString().trim().equals("not_data")) {
			// A refresh that returned nothing leaves the previous items in the list.
			cancelTimer();
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
		} else if (msg != null
				&& msg.arg1 == 1
				&& msg.what == 1
				&& msg.obj != null) {
			// Refresh failure with server text: the text is shown as a long toast.
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null
				&& msg.arg1 == 2
				&& msg.what == 1
				&& msg.obj != null) {
			sendMessage("update_title");
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("connected_no")) {
			// Refresh attempted offline; onRefresh started no timer in that case, so only the pull
			// state is ended.
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map directly to adapter items, and the adapter exists only after an
		// updateUiImg message has been handled.
		Questionnaire questionnaire = questionnairePageAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putInt("questionnaire_key", questionnaire.getPaperuid());
		bundle.putInt("summit_key", summituid);
		bundle.putString("questionnaire_title_key",
				questionnaire.getName());
		// Started for a result so onActivityResult can react to IS_OK from the detail screen.
		startActivityForResult(QuestionnaireInfoActivity.class, bundle);
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		// Fires for both the 10-second load timer and the 11-second refresh timer, and both cases
		// end in request_notnet.
		try {
			if (handler != null)
				sendMessage("request_notnet");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// IS_OK only rebinds the adapter from the in-memory list; no new request is made.
		if(resultCode == IS_OK){
			sendMessage("updateUiImg");
		}
	}

	@Override
	public void onRefresh() {
		// Unlike executeData this keeps the progress view hidden, uses an 11-second timeout
		// registered with the refresh view's id, and reports through updateUi, not_data and the
		// 1,1 coded message.
		if (MainApplication.NET_TYPE != 3
				&& MainApplication.IS_NET_AVAILABLE) {
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);
			questionAnswerHttpServer.requestQuestionnaire(useruid,token,summituid,
					new QuestionAnswerHttpServerImpl.HttpQuestionnaireCallback() {
						@Override
						public void isSuccess(boolean isSuccess,
								List<Questionnaire> questionnaire, String msg) {
							try {
								MainApplication.sleep(1000L);
								if (isSuccess) {
									if (questionnaire != null
											&& questionnaire.size() > 0) {
										if (list == null) {
											list = new ArrayList<Questionnaire>();
										} else {
											list.clear();
										}
										list.addAll(questionnaire);
										isValidateComplete();
										if (handler != null) {
											sendMessage("updateUi");
										}
									} else {
										if (handler != null)
											sendMessage("not_data");
									}
								} else {
									if (handler != null) {
										// A failure with server text uses codes 1 and 1, which
										// handleMessage shows as a toast.
										if (msg == null)
											sendMessage("not_data");
										else
											sendMessage(1, 1, msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
		} else {
			if (handler != null)
				sendMessage("connected_no");
		}
	}

}
