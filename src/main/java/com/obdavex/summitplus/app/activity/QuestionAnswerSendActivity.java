/*
 * Shows a text editor for writing a new reply to a question or editing an existing one, and sends
 * it to the server. The intent extras choose the mode: with an answer key the reply text is loaded
 * from the shared list cache and a delete button appears, and without one the soft keyboard is
 * raised after a short delay. Each send or delete request opens a progress dialog and starts a
 * 10-second timer. A server callback, the timer in onTimer, or onDestroy then ends the wait
 * through closeResource. After a reply is added, the cached reply list and the reply counts of the
 * question in the left and right lists may be refreshed before the result code is set and the page
 * closes.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CommAlertDialogUtils;
import com.obdavex.summitplus.app.util.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 问题答案发送页面
 */
public class QuestionAnswerSendActivity extends BaseActivity implements
		View.OnClickListener, OnTimerListener {

	protected final static String TAG = QuestionAnswerSendActivity.class
			.getName();
	private EditText edit_text = null;
	// 问题Key
	private int questionuid;
	// 问题答复Key
	private int answeruid;

	/**
	 * When true, a successful add is followed by reloading the question's reply list so the caches
	 * can be refreshed; when false the page closes at once.
	 */
	private boolean isHome;
	// 缓存问题答复Key
	private String cacheKey = null;
	/**
	 * Buffer that is cleared and refilled with the reloaded replies; it is stored as the cached
	 * comment list and its size becomes the reply count.
	 */
	private List<QuestionAnswer> list = new ArrayList<QuestionAnswer>();
	// 问答服务
	private QuestionAnswerHttpServer questionAnswerHttpServer = null;
	// 缓存服务
	private BaseCacheServer cacheServer = null;

	private CommAlertDialogUtils commAlertDialogUtils = null;
	private QuestionAnswer questionAnswer = null;
	private RelativeLayout delete_btn_layout = null;

	// 缓存问题列表Key
	private String cacheNameKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer_add);
		initFindViewById();
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// A missing extra gives -1, which the rest of the class treats as "no question" or "no
		// existing reply" and leaves out of the request JSON.
		questionuid = getIntent().getIntExtra("question_key", -1);
		answeruid = getIntent().getIntExtra("answer_key", -1);
		isHome = getIntent().getBooleanExtra("is_home", false);
		cacheKey = getIntent().getStringExtra("cache_key");
		cacheNameKey = getIntent().getStringExtra("cacheName_key");

		// An existing answer key means edit mode. The keyboard timer is only started for a new
		// reply.
		if (answeruid != -1) {
			executeData();
		} else {
			// 延迟弹出软键盘
			setOnTimerListener(this, R.layout.question_answer_add);
			executeTimerTask(200L);
		}

	}

	@SuppressWarnings("unchecked")
	public void executeData() {
		// Nothing is shown unless the list stored under cacheKey is cached, because the reply is
		// looked up by answeruid inside that list rather than fetched from the server.
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null) {
			if (CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheKey) != null) {
				questionAnswer = cacheServer
						.getQuestionAnswerReply(
								answeruid,
								(List<QuestionAnswer>) cacheServer
										.getCommonCache(cacheKey));
				if (questionAnswer != null) {
					// Stored content holds literal backslash-n pairs, which are turned back into
					// real line breaks for editing; e.g. "a\\nb" shows as two lines.
					edit_text.setText(questionAnswer.getContent().replace(
							"\\n", "\n"));
					// Puts the cursor after the last character so the user keeps typing at the
					// end.
					edit_text.setSelection(edit_text.getText().length());
					edit_text.setFocusable(true);
					edit_text.requestFocus();
					this.setTitle(R.string.string_reply_update_title);
					delete_btn_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 初始化findViewById
	 */
	public void initFindViewById() {
		this.setTitle(R.string.string_question_send_title);
		this.setRightTitle(R.string.string_question_send_right_title);
		edit_text = (EditText) this.findViewById(R.id.edit_text);
		edit_text.setHint(R.string.string_question_send_hint);
		delete_btn_layout = (RelativeLayout) this
				.findViewById(R.id.delete_btn_layout);
		// Both services must exist before initData runs, since executeData reads through
		// cacheServer straight away.
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl.init(this);
		// 初始化缓存
		cacheServer = CacheUtil.init();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.option:
			// With no logged-in user, tapping send does nothing at all.
			if (MainApplication.USER_INFO != null) {
				// Whitespace-only text counts as empty and only refocuses the field with an error
				// message.
				if (edit_text.getText() != null
						&& !edit_text.getText().toString().trim().equals("")) {
					try {
						// Requests are sent only when a network is available and NET_TYPE is not
						// 3; otherwise a short no-network toast is shown and no dialog or timer is
						// started.
						if (MainApplication.NET_TYPE != 3
								&& MainApplication.IS_NET_AVAILABLE) {
							commAlertDialogUtils = new CommAlertDialogUtils(
									this,
									R.layout.bottom_progress_layout,
									getString(R.string.string_send_loading_message),
									false);
							// The id given here is the one onTimer switches on, so if no callback
							// arrives within 10 s the send-error message is shown and the dialog
							// closed.
							setOnTimerListener(this, R.id.option);
							executeTimerTask(10000L);
							JSONObject jsonObject = new JSONObject();
							if (MainApplication.USER_INFO != null) {
								// A user id of -1 and a null token are left out of the JSON
								// instead of being sent as placeholder values.
								if (MainApplication.USER_INFO.getUseruid() != -1) {
									jsonObject.put("useruid",
											MainApplication.USER_INFO
													.getUseruid());
								}
								if (MainApplication.USER_INFO.getToken() != null) {
									jsonObject
											.put("token",
													MainApplication.USER_INFO
															.getToken());
								}
								jsonObject.put("content",
										edit_text.getText().toString());

								// Epoch milliseconds at the moment of sending, not the time the
								// reply was first written.
								jsonObject.put("date",
										System.currentTimeMillis());
							}
							// The edit path sends only the user fields, content, date and
							// answeruid, and returns early so none of the add-only fields below
							// are put.
							if (answeruid != -1) {
								jsonObject.put("answeruid",
										answeruid);
								questionAnswerHttpServer
										.requestModifyReply(
												jsonObject,
												new QuestionAnswerHttpServerImpl.HttpModifyReplyCallback() {

													@Override
													public void isSuccess(
															boolean isSuccess,
															String message) {
														// On success the page closes and the returned
														// message is toasted. On failure only the dialog and
														// timer are cleared, so the text stays for another
														// try.
														if (isSuccess) {
															if (message != null) {
																MLog.makeLongText(message);
															}
															setResult(QuestionAnswerAllCommentActivity.IS_OK);
															finish();
														} else {
															if (message != null) {
																MLog.makeLongText(message);
															}
															closeResource();
														}
													}
												});
								return;
							}

							if (questionuid != -1) {
								jsonObject.put("questionuid",
										questionuid);
							}
							if (MainApplication.USER_INFO.getLastname() != null) {
								jsonObject
										.put("userlastname",
												MainApplication.USER_INFO
														.getLastname());
							}
							if (MainApplication.USER_INFO.getFirstname() != null) {
								jsonObject
										.put("userfirstname",
												MainApplication.USER_INFO
														.getFirstname());
							}

							// The add request also carries the question id and the user's last and
							// first names when they are present.
							questionAnswerHttpServer.requestAddReply(
									jsonObject, new QuestionAnswerHttpServerImpl.HttpAddReplyCallback() {

										@Override
										public void isSuccess(
												boolean isSuccess, String message) {
											if (isSuccess) {
												if (message != null) {
													MLog.makeLongText(message);
												}
												if (isHome) {
													questionAnswerHttpServer
															.requestReplyList(
																	questionuid,
																	new QuestionAnswerHttpServerImpl.HttpReplyListCallback() {

																		@Override
																		public void isSuccess(
																				boolean isSuccess,
																				List<QuestionAnswer> questionAnswer,
																				String message) {
																			if (isSuccess) {
																				if (questionAnswer != null
																						&& questionAnswer
																								.size() > 0) {
																					// The list is reused, so clearing it drops replies
																					// from any earlier reload before the new page of
																					// results is added.
																					if (list == null) {
																						list = new ArrayList<QuestionAnswer>();
																					} else {
																						list.clear();
																					}
																					list.addAll(questionAnswer);

																					// The cache name joins the prefix, the user id when
																					// logged in and the question id, e.g. user 7 and
																					// question 42 give "question_answer_comment7_42".
																					String cacheNameComment = "";
																					if (MainApplication.USER_INFO != null
																							&& MainApplication.USER_INFO
																									.isValidate()) {
																						int useruid = MainApplication.USER_INFO
																								.getUseruid();
																						cacheNameComment = "question_answer_comment"
																								+ useruid;
																						cacheNameComment += "_" + questionuid;
																					} else {
																						cacheNameComment = "question_answer_comment";
																						cacheNameComment += "_" + questionuid;
																					}

																					// The fresh list only replaces a comment list that
																					// is already cached; no new cache entry is created.
																					if (CacheUtil.COMMON_LIST_CACHE_MAP != null) {
																						if (cacheServer
																								.getCommonCache(cacheNameComment) != null) {
																							CacheUtil
																									.init()
																									.setCommonCache(
																											cacheNameComment,
																											list);
																						}
																					}

																					// The left and right list keys are the given key
																					// plus a suffix, e.g. "list" gives "listleft" and
																					// "listright". In each list the matching question's
																					// reply count is set to the reloaded size.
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
																							questionAnswerLeft
																									.setReplyamount(list
																											.size());
																						}
																						QuestionAnswer questionAnswerRight = cacheServer
																								.getQuestionAnswer(
																										questionuid,
																										(List<QuestionAnswer>) cacheServer
																												.getCommonCache(cacheNameKeyRight));

																						if (questionAnswerRight != null) {
																							questionAnswerRight
																									.setReplyamount(list
																											.size());
																						}

																						setResult(QuestionAnswerActivity.IS_COMMENT_OK);
																						finish();
																					}
																				}
																			} else {
																				// If the reload fails, the page still closes, with a
																				// different result code from the refreshed case.
																				setResult(QuestionAnswerActivity.IS_OK);
																				finish();
																			}
																		}
																	});

												} else {
													// 重新读取数据
													setResult(QuestionAnswerAllCommentActivity.IS_OK);
													finish();
												}
											} else {
												if (message != null) {
													MLog.makeLongText(message);
												}
												closeResource();
											}
										}
									});
						} else {
							MLog.makeShortText(getString(R.string.string_no_net_title));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					edit_text.setFocusable(true);
					edit_text.requestFocus();
					MLog.makeLongText(getString(R.string.string_comment_content_error));
				}
			}
			break;
		// This activity is passed as the dialog's click listener. The delete request itself is
		// sent from the R.id.btn_pos case below.
		case R.id.delete_btn_layout:
			// 删除答复确认
			confirmAlertDialog(getString(R.string.string_prompt),
					getString(R.string.string_reply_content_alertdialog),
					getString(R.string.string_ok),
					getString(R.string.string_cancel), true, this);
			break;
		// The delete uses the same user fields as a send and sends answeruid only when this page
		// was opened for an existing reply. It also uses the same 10-second timer under its own
		// id.
		case R.id.btn_pos:
			if (MainApplication.USER_INFO != null) {
				try {
					if (MainApplication.NET_TYPE != 3
							&& MainApplication.IS_NET_AVAILABLE) {
						commAlertDialogUtils = new CommAlertDialogUtils(this,
								R.layout.bottom_progress_layout,
								getString(R.string.string_delete_loading_message),
								false);
						setOnTimerListener(this, R.id.btn_pos);
						executeTimerTask(10000L);
						JSONObject jsonObject = new JSONObject();
						if (MainApplication.USER_INFO != null) {
							if (MainApplication.USER_INFO.getUseruid() != -1) {
								jsonObject.put("useruid",
										MainApplication.USER_INFO.getUseruid());
							}
							if (MainApplication.USER_INFO.getToken() != null) {
								jsonObject.put("token",
										MainApplication.USER_INFO.getToken());
							}
							if (answeruid != -1) {
								jsonObject.put("answeruid",
										answeruid);
							}
						}

						questionAnswerHttpServer.requestDeleteReply(jsonObject,
								new QuestionAnswerHttpServerImpl.HttpDeleteReplyCallback() {

									@Override
									public void isSuccess(boolean isSuccess,
											String message) {
										if (isSuccess) {
											if (message != null) {
												MLog.makeLongText(message);
											}
											setResult(QuestionAnswerAllCommentActivity.IS_OK);
											finish();
										} else {
											if (message != null) {
												MLog.makeLongText(message);
											}
											closeResource();
										}
									}
								});
					} else {
						MLog.makeShortText(getString(R.string.string_no_net_title));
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
	protected void onDestroy() {
		super.onDestroy();
		// Ensures a pending timeout cannot fire and a progress dialog is not left showing once the
		// page is gone.
		closeResource();
	}

	/**
	 * Can be called more than once: the dialog reference is cleared after dismissal, so a repeat
	 * call from a callback, the timer or onDestroy only cancels the timer again.
	 */
	protected void closeResource() {
		cancelTimer();
		if (commAlertDialogUtils != null) {
			commAlertDialogUtils.dismissProgressDialog();
		}
		commAlertDialogUtils = null;
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		switch (timerId) {
		// The 200 ms delay from initData gives the edit field time to be laid out and focused,
		// since showSoftInput may have no effect on a view that is not yet ready.
		case R.layout.question_answer_add:
			InputMethodManager inputManager = (InputMethodManager) edit_text
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// 显示软键盘
			inputManager.showSoftInput(edit_text, 0);
			break;
		case R.id.option:

			// The shared network-error format string is filled with an action-specific message, so
			// one template serves both the send timeout and the delete timeout.
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_send_comment_error)));
			closeResource();
			break;
		case R.id.btn_pos:
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_delete_comment_error)));
			closeResource();
			break;
		default:
			break;
		}
	}

}
