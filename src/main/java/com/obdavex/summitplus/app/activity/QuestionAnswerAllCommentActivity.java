/*
 * Shows every reply to one question along with its praise count, and lets the user praise the
 * question or a reply, pull to refresh, and open an editor to add or change a reply. initData
 * reads the question id and cache keys from the Intent. It then fills the header from a cached
 * question list and loads the replies from the common cache or from QuestionAnswerHttpServer. Each
 * network callback only posts a message, and handleMessage does all the view work, routing on
 * msg.what, msg.arg1 or the text in msg.obj. Shared state, mainly list, praisesize, isRefresh and
 * the timer, ties the callbacks and handleMessage together.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAllCommentAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.fragment.QuestionAnswerLeftFragment;
import com.obdavex.summitplus.app.fragment.QuestionAnswerRightFragment;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class QuestionAnswerAllCommentActivity extends BaseActivity implements
		View.OnClickListener, OnTimerListener,
		RefreshableView.PullToRefreshListener, AdapterView.OnItemClickListener {
	protected static final String TAG = QuestionAnswerAllCommentActivity.class
			.getName();
	/**
	 * Result code that handleMessage's sibling onActivityResult waits for; when a started activity
	 * returns it, the reply list is fetched again.
	 */
	public final static int IS_OK = 100;
	/**
	 * Taken from the "is_left" extra; it picks the result code in back() and which fragment gets
	 * "updateUiImg" and which gets "updateLeft" or "updateRight".
	 */
	private boolean isLeft;
	/**
	 * Set once a started activity returns IS_OK, so back() reports IS_COMMENT_OK instead of the
	 * left or right code.
	 */
	private boolean isOk;
	/**
	 * Question id from the "comment_key" extra; -1 means no extra, and then initData loads
	 * nothing.
	 */
	private int questionuid;
	private TextView comment_tv = null;
	private TextView praise_tv = null;
	private TextView right_tv = null;
	private ImageView right_iv = null;
	private QuestionAnswer questionAnswer = null;
	/**
	 * Praise count shown in praise_tv; it changes by one on each successful question vote.
	 */
	private int praisesize = 0;
	private Animation animation = null;
	private ListView comment_all_listview = null;
	private QuestionAnswerAllCommentAdapter questionAnswerAllCommentAdapter = null;
	/**
	 * Replies shown by the adapter and stored in the common cache under cacheName; callbacks clear
	 * it and refill it rather than replacing the object.
	 */
	private List<QuestionAnswer> list = new ArrayList<QuestionAnswer>();
	private QuestionAnswerHttpServer questionAnswerHttpServer = null;
	private BaseCacheServer cacheServer = null;
	/**
	 * Cache key for this question's replies, built in initData from the user id and questionuid.
	 */
	private String cacheName = null;
	private int useruid = -1;
	/**
	 * Key of the cached question list from which executeData takes the header counts for
	 * questionuid.
	 */
	private String cacheKey = null;
	/**
	 * Base key of the caller's cached lists; adding "left" or "right" gives the lists whose reply
	 * count is updated after a reply is sent.
	 */
	private String cacheNameKey = null;
	/**
	 * Expand state values stored on each reply through setmState; show_more_layout swaps between
	 * them.
	 */
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	/**
	 * "+1" or "-1", set by the question vote callback and shown briefly in right_tv by the what==3
	 * branch.
	 */
	private String operation = null;
	private String operationAnswer = null;
	private ImageView praise_iv = null;
	private TextView praise_tv_answer = null;
	private QuestionAnswer questionAnswerPraise = null;
	private LinearLayout right_menu_layout = null;
	/**
	 * True from the start of a pull refresh (message what 5) until the refresh callback or the
	 * timer ends it; while it is true, reply praise clicks are ignored.
	 */
	private boolean isRefresh = false;
	/**
	 * 创建一个Activity时，首先就会执行onCreate这个函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer_all_comment);// 绑定视图
		// Views and the cache server must exist before initData, because initData and initListView
		// use cacheServer, the header views and right_menu_layout.
		initFindViewById();// 查找界面控件
		initData();//设置数据
	}

	/**
	 * 设置数据
	 */
	public void initData() {
		// The caller passes the question id, the cache key of the question list and the base cache
		// name as extras.
		questionuid = getIntent().getIntExtra("comment_key",
				-1);
		cacheKey = getIntent().getStringExtra("cache_key");
		cacheNameKey = getIntent().getStringExtra(
				"cacheName_key");
		if (questionuid != -1) {
			isLeft = getIntent().getBooleanExtra("is_left", false);
			// A signed-in user gets a per-user key. For example, useruid 42 and questionuid 7 give
			// "question_answer_comment42_7", and without a valid user the key is
			// "question_answer_comment_7".
			if (MainApplication.USER_INFO != null
					&& MainApplication.USER_INFO.isValidate()) {
				useruid = MainApplication.USER_INFO.getUseruid();
				cacheName = "question_answer_comment" + useruid;
				cacheName = cacheName + "_" + questionuid;
			} else {
				cacheName = "question_answer_comment";
				cacheName = cacheName + "_" + questionuid;
			}
			if (isLeft) {//如果是在左视图
				executeData();
			} else {//如果是在右视图
				executeData();
			}
			// NET_TYPE 3 is handled the same as no network: only the empty title is shown and no
			// request is made.
			if (MainApplication.NET_TYPE == 3
					|| !MainApplication.IS_NET_AVAILABLE) {
				if (handler != null) {
					sendMessage("update_title");
				}
			} else {
				initListView();
			}
		}
	}

	/**
	 * 加载ListView
	 */
	public void initListView() {
		// A cached reply list is used without a request; an empty cached list goes to the empty
		// title path instead of the list path.
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& cacheServer.getCommonCache(cacheName) != null) {
			list = (List<QuestionAnswer>) cacheServer
					.getCommonCache(cacheName);
			if (handler != null) {
				if (list != null && list.size() != 0) {
					sendMessage("update_listview");
				} else {
					sendMessage("update_title");
				}
			}
		} else {
			// The question praise button stays disabled while loading and is enabled again by the
			// update_title, updateUiImg or request_notnet branch.
			right_menu_layout.setEnabled(false);
			visibilityProgressFragment(View.VISIBLE);//显示加载动画
			startProgressFragmentAnimation();//播放加载动画
			setEmptyTitle(R.string.string_progress_message);//设置加载前的信息
			// If no result arrives before the timer set here fires, onTimer posts request_notnet,
			// which stops the loading animation and shows a network error. Each result branch in
			// handleMessage calls cancelTimer, either directly or through update_title.
			setOnTimerListener(this, R.layout.question_answer_all_comment);//设置回调函数，以及其id
			executeTimerTask(10000L);
			questionAnswerHttpServer.requestReplyList(questionuid,
					new QuestionAnswerHttpServerImpl.HttpReplyListCallback() {
						@Override
						public void isSuccess(boolean isSuccess,
								List<QuestionAnswer> questionAnswer, String message) {
							try {
								if (isSuccess) {
									if (questionAnswer != null
											&& questionAnswer.size() > 0) {
										// The list object is reused when it exists, so anything
										// holding a reference to it sees the new replies.
										if (list == null) {
											list = new ArrayList<QuestionAnswer>();
										} else {
											list.clear();
										}
										list.addAll(questionAnswer);
										// Only a non-empty result is cached, so an empty answer is
										// fetched again next time.
										CacheUtil.init().setCommonCache(
												cacheName, list);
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
										// handleMessage has a what 1 branch for arg1 1, which
										// shows the text as a toast, and one for arg1 2, which
										// falls back to update_title; this failure uses codes 1
										// and 2.
										if (message == null) {
											sendMessage("update_title");
										} else {
											sendMessage(
													1,
													2,
													message);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG,
					"QuestionAnswerAllCommentActivity " + msg.obj.toString()
							+ " is update");
		}
		if (msg != null && msg.arg1 == 1
				&& msg.what == 1 && msg.obj != null) {
			cancelTimer();
			refreshableView.finishRefreshing();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.arg1 == 2
				&& msg.what == 1 && msg.obj != null) {
			sendMessage("update_title");
		} else if (msg != null && msg.what == 3) {
			// Question vote result: shows the new count and animates "+1" or "-1". After 500 ms
			// the label is restored, the selected state is flipped and stored on the question, and
			// both fragments are told to refresh.
			praise_tv.setText(String.format(
					getString(R.string.string_question_all_praise_title),
					praisesize));
			right_tv.setText(operation);
			right_tv.startAnimation(animation);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (right_tv != null) {
						right_tv.setText(R.string.string_question_praise_title);
					}
					// The icon flips only after the delay, so it still shows the old state while
					// the callback reads isSelected to choose "+1" or "-1".
					right_iv.setSelected(!right_iv.isSelected());
					questionAnswer.setIsvoted(right_iv.isSelected());
					if (isLeft) {
						mainApplication.sendBroadcastToUi(QuestionAnswerLeftFragment.class,
								"updateUiImg");
						mainApplication.sendBroadcastToUi(QuestionAnswerRightFragment.class,
								"updateRight");
					} else {
						mainApplication.sendBroadcastToUi(QuestionAnswerRightFragment.class,
								"updateUiImg");
						mainApplication.sendBroadcastToUi(QuestionAnswerLeftFragment.class,
								"updateLeft");
					}
				}
			}, 500);
		} else if (msg != null && msg.what == 4) {
			// Reply vote result: same pattern as what 3, but no count is kept here; the tag text
			// is hidden and the reply's isvoted flag follows the icon.
			praise_tv_answer.setText(operationAnswer);
			praise_tv_answer.startAnimation(animation);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (praise_tv_answer != null) {
						praise_tv_answer.setText(null);
					}
					praise_tv_answer.setVisibility(View.GONE);
					praise_iv.setSelected(!praise_iv.isSelected());
					questionAnswerPraise.setIsvoted(praise_iv.isSelected());
					if (isLeft) {
						mainApplication.sendBroadcastToUi(QuestionAnswerLeftFragment.class,
								"updateUiImg");
						mainApplication.sendBroadcastToUi(QuestionAnswerRightFragment.class,
								"updateRight");
					} else {
						mainApplication.sendBroadcastToUi(QuestionAnswerRightFragment.class,
								"updateUiImg");
						mainApplication.sendBroadcastToUi(QuestionAnswerLeftFragment.class,
								"updateLeft");
					}
				}
			}, 500);
		} else if (msg != null
				&& msg.what == 5) {
			right_menu_layout.setEnabled(false);
			isRefresh = true;
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("request_notnet")) {//请求无网络
			cancelTimer();
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);//隐藏加载动画
			setEmptyTitle(R.string.string_empty);//设置无数据时显示的信息
			refreshableView.setTouchPull(true);
			refreshableView.finishRefreshing();
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_request)));
			right_menu_layout.setEnabled(true);
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {//根据数据刷新UI
			cancelTimer();
			stopProgressFragmentAnimation();
			refreshableView.finishRefreshing();
			if (comment_all_listview.getFirstVisiblePosition() == 0) {//如果第一条可见的item的位置为0
				load_success_layout.setVisibility(View.VISIBLE);//显示加载成功信息
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						load_success_layout.setVisibility(View.GONE);//再隐藏加载成功信息
					}
				}, 1000);
			}
			sendMessage("updateUiImg");//刷新UI
		} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {//如果获取的数据为空或者刷新后无数据
			cancelTimer();
			refreshableView.setTouchPull(true);
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);//隐藏加载动画
			setEmptyTitle(R.string.string_empty);//设置默认显示的信息
			right_menu_layout.setEnabled(true);
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
			cancelTimer();
			stopProgressFragmentAnimation();
			visibilityProgressFragment(View.GONE);
			refreshableView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {//数据刷新UI
			// updateAdapter returns the adapter to keep; the result is stored so later getItem
			// calls in onClick and replyEdit use the current adapter.
			questionAnswerAllCommentAdapter = (QuestionAnswerAllCommentAdapter) updateAdapter(
					this, questionAnswerAllCommentAdapter,
					comment_all_listview, list);
			right_menu_layout.setEnabled(true);
			if (list != null) {
				// The header count is the number of replies loaded, not the question's cached
				// reply amount.
				comment_tv.setText(String.format(
						getString(R.string.string_question_all_comment_title),
						list.size()));
			}
		} else if (msg != null && msg.obj.toString().trim().equals("not_data")) {//请求网络完成，但是无数据
			cancelTimer();
			setEmptyTitle(R.string.string_empty);
			refreshableView.finishRefreshing();
			right_menu_layout.setEnabled(true);
		} else if (msg != null
				&& msg.obj.toString().trim().equals("connected_no")) {
			refreshableView.finishRefreshing();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		}
	}

	/**
	 * Fills the header from the cached question list: it looks up questionuid in the list under
	 * cacheKey and copies its praise count and voted flag. Nothing changes if the list or the
	 * question is not found.
	 */
	public void executeData() {
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheKey) != null) {
			questionAnswer = cacheServer.getQuestionAnswer(questionuid,
					(List<QuestionAnswer>) cacheServer
							.getCommonCache(cacheKey));
			if (questionAnswer != null) {
				setCommentInfo(questionAnswer.getReplyamount(),
						questionAnswer.getVoteamount(),
						questionAnswer.isIsvoted());
			}
		}
	}

	public void setCommentInfo(int commentSize, int praiseSize,
			boolean isPraise) {
		// commentSize is accepted but not used here; the reply count comes from list in
		// handleMessage.
		praisesize = praiseSize;
		praise_tv.setText(String.format(
				getString(R.string.string_question_all_praise_title),
				praiseSize));
		right_iv.setSelected(isPraise);
	}

	/**
	 * 查找界面控件
	 */
	public void initFindViewById() {
		setTitle(R.string.string_question_all_comment);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		comment_tv.setText(String.format(
				getString(R.string.string_question_all_comment_title), 0));
		praise_tv = (TextView) findViewById(R.id.praise_tv);
		right_iv = (ImageView) findViewById(R.id.right_iv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		comment_all_listview = (ListView) findViewById(R.id.comment_all_listview);
		comment_all_listview.setOnItemClickListener(this);
		right_menu_layout = (LinearLayout) findViewById(R.id.right_menu_layout);
		animation = AnimationUtils.loadAnimation(this, R.anim.praise);
		// Shows the default zero counts and an unselected icon until initData finds the cached
		// question.
		setCommentInfo(0, praisesize, false);
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl.init(this);
		cacheServer = CacheUtil.init();
		fragment_empty_layout = (RelativeLayout) findViewById(R.id.fragment_empty_layout);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);
		progressFragment = (ImageView) findViewById(R.id.progress);
		empty_content = (TextView) findViewById(R.id.empty_content);
		drawableFragment = (AnimationDrawable) progressFragment.getDrawable();
		// The refresh listener is given an id built from useruid, COMMENT_CODE and questionuid.
		refreshableView.setOnRefreshListener(this,
				this.useruid + MainApplication.COMMENT_CODE + this.questionuid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
		}
		return false;
	}

	public void back() {
		if (isLeft) {
			// Activity.setResult keeps only the last code, so a later IS_COMMENT_OK replaces the
			// left or right code.
			setResult(QuestionAnswerActivity.IS_LEFT_RESULE_OK);
		} else {
			setResult(QuestionAnswerActivity.IS_RIGHT_RESULE_OK);
		}
		if (isOk) {
			setResult(QuestionAnswerActivity.IS_COMMENT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.left_menu_layout:
			//添加回复
			Bundle bundle = new Bundle();
			// The editor gets this list's cache name; when it returns IS_OK, onActivityResult
			// loads the list again.
			bundle.putString("cache_key", cacheName);
			bundle.putInt("question_key", questionuid);
			bundle.putBoolean("is_home", false);
			startActivityForResult(QuestionAnswerSendActivity.class, bundle);
			break;
		case R.id.right_menu_layout://问题点赞
			try {
				// isFastDoubleClick filters repeated taps. enable is 1 to add a praise when the
				// icon is not selected and 0 to remove one.
				if (!MainApplication.isFastDoubleClick()) {
					boolean enable = true;
					if (right_iv.isSelected()) {
						enable = false;
					}
					if (MainApplication.USER_INFO != null
							&& questionAnswer != null) {
						JSONObject jsonObject = new JSONObject();
						// useruid and token are sent only when present; the question id and enable
						// flag are always sent.
						if (MainApplication.USER_INFO.getUseruid() != -1) {
							jsonObject.put("useruid",
									MainApplication.USER_INFO.getUseruid());
						}
						if (MainApplication.USER_INFO.getToken() != null) {
							jsonObject.put("token",
									MainApplication.USER_INFO.getToken());
						}
						jsonObject.put("questionuid",
								questionAnswer.getQuestionuid());
						jsonObject.put("enable", enable ? 1 : 0);
						questionAnswerHttpServer.requestSetVote(jsonObject,
								"setQuestionVote", new QuestionAnswerHttpServerImpl.HttpSetVoteCallback() {
									@Override
									public void isSuccess(boolean isSuccess,
											String message) {
										if (!isSuccess) {
											if (message != null) {
												MLog.makeLongText(message);
											}
											return;
										}
										// The icon has not flipped yet, so selected means the vote
										// was removed. For example, praisesize 5 and unselected
										// gives "+1", and praisesize becomes 6.
										if (right_iv.isSelected()) {
											operation = "-1";
											praisesize = praisesize - 1;
											questionAnswer
													.setVoteamount(praisesize);
										} else {
											operation = "+1";
											praisesize = praisesize + 1;
											questionAnswer
													.setVoteamount(praisesize);
										}
										sendMessage(3);
									}
								});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.back:
			back();
			break;
		case R.id.comment_edit:
			// The edit view's tag carries the reply position as text, which replyEdit uses as the
			// adapter index.
			TextView comment_edit = (TextView) view
					.findViewById(R.id.comment_edit);
			replyEdit(Integer.parseInt(comment_edit.getTag().toString()));
			break;
		case R.id.show_more_layout:
			//回复布局展开和缩回
			QuestionAnswer questionAnswer = questionAnswerAllCommentAdapter
					.getItem((Integer) view.getTag());
			if (questionAnswer.getmState() == SPREAD_STATE) {
				questionAnswer.setmState(SHRINK_UP_STATE);
			} else if (questionAnswer.getmState() == SHRINK_UP_STATE) {
				questionAnswer.setmState(SPREAD_STATE);
			}
			sendMessage("updateUiImg");
			break;
		case R.id.right_menu_linearlayout://回复点赞
			// Reply voting is ignored during a pull refresh, as the adapter items may be replaced.
			if (!isRefresh) {
				try {
					if (!MainApplication.isFastDoubleClick()) {
						// The row views and item are kept in fields so the what==4 branch can
						// update that same row after the request completes.
						praise_iv = (ImageView) view
								.findViewById(R.id.praise_iv);
						praise_tv_answer = (TextView) view
								.findViewById(R.id.praise_tv_answer);
						praise_tv_answer.setVisibility(View.VISIBLE);
						questionAnswerPraise = questionAnswerAllCommentAdapter
								.getItem(Integer.parseInt(view.getTag()
										.toString()));
						boolean enable = true;
						if (praise_iv.isSelected()) {
							enable = false;
						}
						if (MainApplication.USER_INFO != null
								&& questionAnswerPraise != null) {
							JSONObject jsonObject = new JSONObject();
							if (MainApplication.USER_INFO.getUseruid() != -1) {
								jsonObject.put("useruid",
										MainApplication.USER_INFO.getUseruid());
							}
							if (MainApplication.USER_INFO.getToken() != null) {
								jsonObject.put("token",
										MainApplication.USER_INFO.getToken());
							}
							jsonObject.put("answeruid",
									questionAnswerPraise.getAnsweruid());
							jsonObject.put("enable", enable ? 1 : 0);
							questionAnswerHttpServer.requestSetVote(
									jsonObject, "setAnswerVote",
									new QuestionAnswerHttpServerImpl.HttpSetVoteCallback() {
										@Override
										public void isSuccess(
												boolean isSuccess,
												String message) {
											if (!isSuccess) {
												if (message != null) {
													MLog.makeLongText(message);
												}
												return;
											}
											if (praise_iv.isSelected()) {
												operationAnswer = "-1";
											} else {
												operationAnswer = "+1";
											}
											sendMessage(4);
										}
									});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimer(Timer timer, int id) {
		try {
			isRefresh = false;
			if (handler != null) {
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// IS_OK comes back from the editor after a reply is sent, and the list is reloaded only
		// when the network is usable.
		if (resultCode == IS_OK) {
			isOk = true;
			if (MainApplication.NET_TYPE != 3
					&& MainApplication.IS_NET_AVAILABLE) {
				questionAnswerHttpServer.requestReplyList(questionuid,
						new QuestionAnswerHttpServerImpl.HttpReplyListCallback() {
							@Override
							public void isSuccess(boolean isSuccess,
									List<QuestionAnswer> questionAnswer,
									String message) {
								if (isSuccess) {
									// Unlike the first load, an empty result here still clears and
									// caches the list, so deleted replies disappear.
									if (list == null) {
										list = new ArrayList<QuestionAnswer>();
									} else {
										list.clear();
									}
									if (questionAnswer != null
											&& questionAnswer.size() > 0) {
										list.addAll(questionAnswer);
									}
									CacheUtil.init().setCommonCache(cacheName,
											list);
									if (handler != null) {
										sendMessage("update_listview");
									}
									// An empty result is sent as update_listview followed by
									// update_title, which shows the empty message after the
									// cleared list is bound.
									if (questionAnswer == null
											|| questionAnswer.size() == 0) {
										if (handler != null) {
											sendMessage("update_title");
										}
									}
									// Updates the reply count of this question in both cached home
									// lists, so those screens show the new count without a
									// request.
									if (cacheNameKey != null) {
										String cacheNameKeyLeft = cacheNameKey
												+ "left";
										String cacheNameKeyRight = cacheNameKey
												+ "right";
										QuestionAnswer questionAnswerLeft = cacheServer
												.getQuestionAnswer(
														questionuid,
														(List<QuestionAnswer>) cacheServer
																.getCommonCache(cacheNameKeyLeft));
										if (questionAnswerLeft != null) {
											questionAnswerLeft.setReplyamount(list
													.size());
										}
										QuestionAnswer questionAnswerRight = cacheServer
												.getQuestionAnswer(
														questionuid,
														(List<QuestionAnswer>) cacheServer
																.getCommonCache(cacheNameKeyRight));
										if (questionAnswerRight != null) {
											questionAnswerRight.setReplyamount(list
													.size());
										}
									}
								}
							}
						});
			}
		}
	}

	@Override
	public void onRefresh() {
		if (MainApplication.NET_TYPE == 3
				|| !MainApplication.IS_NET_AVAILABLE) {
			isRefresh = false;
			if (handler != null) {
				sendMessage("connected_no");
			}
		} else {
			sendMessage(5);
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);
			questionAnswerHttpServer.requestReplyList(questionuid,
					new QuestionAnswerHttpServerImpl.HttpReplyListCallback() {
						@Override
						public void isSuccess(boolean isSuccess,
								List<QuestionAnswer> questionAnswer,
								String message) {
							try {
								// MainApplication.sleep(1000) runs before any result is handled.
								MainApplication.sleep(1000);
								if (isSuccess) {
									if (list == null) {
										list = new ArrayList<QuestionAnswer>();
									} else {
										list.clear();
									}
									if (questionAnswer != null
											&& questionAnswer.size() > 0) {
										list.addAll(questionAnswer);
									}
									CacheUtil.init().setCommonCache(cacheName,
											list);
									if (handler != null) {
										// Empty success goes to not_data, which keeps the old
										// empty message. A failure with text uses codes 1 and 1,
										// which handleMessage shows as a toast.
										if (questionAnswer == null
												|| questionAnswer.size() == 0) {
											sendMessage("not_data");
										} else {
											sendMessage("updateUi");
										}
									}
								} else {
									if (handler != null) {
										if (message == null) {
											sendMessage("not_data");
										} else {
											sendMessage(
													1,
													1,
													message);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// isRefresh is cleared in finally, so reply voting is allowed
								// again even when handling the result throws.
								isRefresh = false;
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is passed straight on, so it must match the adapter index.
		replyEdit(position);
	}

	/**
	 * Opens the editor for a reply only when the item allows editing; otherwise it shows an error
	 * dialog. The bundle carries the reply id and the list's cache name, so a returned IS_OK
	 * reloads this list.
	 */
	public void replyEdit(int position) {
		//回复编辑
		QuestionAnswer questionAnswer = questionAnswerAllCommentAdapter
				.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putInt("answer_key", questionAnswer.getAnsweruid());
		bundle.putString("cache_key", cacheName);
		if (questionAnswer != null && questionAnswer.isEdit()) {
			startActivityForResult(QuestionAnswerSendActivity.class, bundle);
		} else {
			confirmAlertDialog(
					getString(R.string.string_reply_edit_error),
					getString(R.string.string_ok), false,
					QuestionAnswerAllCommentActivity.this);
		}
	}
}
