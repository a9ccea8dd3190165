/*
 * Lets the user write a new question or edit or delete an existing one, and sends the change over
 * HTTP. initData reads the intent extras. When a question id is present, executeData fills the
 * editor from the shared list cache and shows the delete button; otherwise a 200 ms timer raises
 * the soft keyboard. Submit and delete each open a progress dialog and start a 10 s timer keyed by
 * the clicked view's id. The HTTP callback and onTimer each report the outcome and call
 * closeResource, and a successful request returns IS_OK to the caller.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class QuestionAnswerAddActivity extends BaseActivity implements
		OnClickListener, OnTimerListener {

	protected static final String TAG = QuestionAnswerAddActivity.class
			.getName();
	/**
	 * -1 when the extra is missing, which means add mode; any other value switches executeData,
	 * submit, delete and the timeout message to the edit path.
	 */
	private int questionuid;
	/**
	 * Sent with an add request only when it is not -1.
	 */
	private int summituid;
	private EditText edit_text = null;
	private String cacheKey = null;
	private List<QuestionAnswer> list = new ArrayList<QuestionAnswer>();
	private QuestionAnswerHttpServer questionAnswerHttpServer = null;
	private BaseCacheServer cacheServer = null;
	/**
	 * Progress dialog of the pending request, or null when none is pending; closeResource
	 * dismisses and clears it.
	 */
	private CommAlertDialogUtils commAlertDialogUtils = null;
	private QuestionAnswer questionAnswer = null;
	private RelativeLayout delete_btn_layout = null;
	/**
	 * Never changed here; it is echoed back under "is_left" in the result intent of every
	 * successful request.
	 */
	private boolean isLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_answer_add);
		// Must run before initData, because initData uses cacheServer and executeData writes into
		// edit_text; the other order would hit null fields.
		initFindViewById();
		initData();
	}

	public void initData() {
		questionuid = getIntent().getIntExtra("question_key", -1);
		summituid = getIntent().getIntExtra("summit_key", -1);
		cacheKey = getIntent().getStringExtra("cache_key");
		isLeft = getIntent().getBooleanExtra("is_left", false);
		if (cacheKey != null && CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& cacheServer.getCommonCache(cacheKey) != null) {
			list = (List<QuestionAnswer>) cacheServer
					.getCommonCache(cacheKey);
		}
		// In add mode the keyboard is raised from the timer callback rather than directly here.
		if (questionuid != -1) {
			executeData();
		} else {
			setOnTimerListener(this, R.layout.question_answer_add);
			executeTimerTask(200);
		}
	}

	public void executeData() {
		// With no cached list for cacheKey, the screen keeps the add title and a hidden delete
		// button even though questionuid is set, yet submit still sends a modify request.
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null
				&& CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheKey) != null) {
			// Finds the question with this id in the cached list; a null result leaves the editor
			// empty.
			questionAnswer = cacheServer.getQuestionAnswer(
					questionuid,
					(List<QuestionAnswer>) cacheServer
							.getCommonCache(cacheKey));
			if (questionAnswer != null) {
				// Stored content holds the two characters backslash and n; for example "a\\nb" is
				// shown as "a" and "b" on two lines.
				edit_text.setText(questionAnswer.getContent().replace("\\n",
						"\n"));
				// Puts the cursor after the loaded text.
				edit_text.setSelection(edit_text.getText().length());
				edit_text.setFocusable(true);
				edit_text.requestFocus();
				setTitle(R.string.string_question_update_title);
				delete_btn_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initFindViewById() {
		// This is the add title; executeData replaces it with the update title once a question
		// loads.
		setTitle(R.string.string_question_add_title);
		edit_text = (EditText) findViewById(R.id.edit_text);
		delete_btn_layout = (RelativeLayout) findViewById(R.id.delete_btn_layout);
		questionAnswerHttpServer = QuestionAnswerHttpServerImpl
				.init(QuestionAnswerAddActivity.this);
		cacheServer = CacheUtil.init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.option:// 提交或修改问题
			// Blank or whitespace-only text refocuses the editor and sends nothing.
			if (edit_text.getText() == null
					|| edit_text.getText().toString().trim().equals("")) {
				edit_text.setFocusable(true);
				edit_text.requestFocus();
				MLog.makeLongText(getString(R.string.string_question_content_error));
				return;
			}
			// With no logged-in user the click is silently ignored.
			if (MainApplication.USER_INFO == null) {
				return;
			}
			try {
				// Leaves before any dialog or timer exists, so there is nothing to close.
				if (MainApplication.NET_TYPE == 3
						|| !MainApplication.IS_NET_AVAILABLE) {
					MLog.makeShortText(getString(R.string.string_no_net_title));
					return;
				}
				commAlertDialogUtils = new CommAlertDialogUtils(
						QuestionAnswerAddActivity.this,
						R.layout.bottom_progress_layout,
						getString(R.string.string_submit_loading_message),
						false);
				// The timer id routes a timeout to the submit branch of onTimer after 10000 ms.
				setOnTimerListener(this, R.id.option);
				executeTimerTask(10000);
				JSONObject jsonObject = new JSONObject();
				// useruid is added only when not -1 and token only when not null; content is sent
				// untrimmed and date is the current time in milliseconds.
				if (MainApplication.USER_INFO != null) {
					if (MainApplication.USER_INFO.getUseruid() != -1) {
						jsonObject.put("useruid", MainApplication.USER_INFO
								.getUseruid());
					}
					if (MainApplication.USER_INFO.getToken() != null) {
						jsonObject.put("token",
								MainApplication.USER_INFO.getToken());
					}
					jsonObject.put("content", edit_text.getText().toString());
					jsonObject.put("date", System.currentTimeMillis());
				}
				if (questionuid != -1) {
					jsonObject.put("questionuid", questionuid);
					questionAnswerHttpServer
							.requestModifyQuestion(
									jsonObject,
									new QuestionAnswerHttpServerImpl.HttpModifyQuestionCallback() {

										@Override
										public void isSuccess(boolean isSuccess,
												String message) {
											// On success the activity finishes, and onDestroy then
											// cancels the timer; on failure closeResource hides
											// the dialog so the user can retry.
											if (isSuccess) {
												if (message != null) {
													MLog.makeLongText(message);
												}
												Intent intent = new Intent();
												intent.putExtra("is_left",
														isLeft);
												setResult(
														QuestionAnswerActivity.IS_OK,
														intent);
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
					if (summituid != -1) {
						jsonObject.put("summituid", summituid);
					}
					questionAnswerHttpServer
							.requestAddQuestion(jsonObject,
									new QuestionAnswerHttpServerImpl.HttpAddQuestionCallback() {

										@Override
										public void isSuccess(boolean isSuccess,
												String message) {
											if (isSuccess) {
												if (message != null) {
													MLog.makeLongText(message);
												}
												Intent intent = new Intent();
												intent.putExtra("is_left",
														isLeft);
												setResult(
														QuestionAnswerActivity.IS_OK,
														intent);
												finish();
											} else {
												if (message != null) {
													MLog.makeLongText(message);
												}
												closeResource();
											}
										}
									});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.delete_btn_layout:
			// The dialog receives this as its listener, and the btn_pos case below handles its
			// confirm button.
			confirmAlertDialog(
					getString(R.string.string_prompt),
					getString(R.string.string_question_content_alertdialog),
					getString(R.string.string_ok),
					getString(R.string.string_cancel), true, this);
			break;
		case R.id.btn_pos:
			// Follows the same guards, dialog and 10 s timer as submit, but with the btn_pos timer
			// id.
			if (MainApplication.USER_INFO == null) {
				return;
			}
			try {
				if (MainApplication.NET_TYPE == 3
						|| !MainApplication.IS_NET_AVAILABLE) {
					MLog.makeShortText(getString(R.string.string_no_net_title));
					return;
				}
				commAlertDialogUtils = new CommAlertDialogUtils(
						QuestionAnswerAddActivity.this,
						R.layout.bottom_progress_layout,
						getString(R.string.string_delete_loading_message),
						false);
				setOnTimerListener(this, R.id.btn_pos);
				executeTimerTask(10000);
				JSONObject jsonObject = new JSONObject();
				if (MainApplication.USER_INFO != null) {
					if (MainApplication.USER_INFO.getUseruid() != -1) {
						jsonObject.put("useruid", MainApplication.USER_INFO
								.getUseruid());
					}
					if (MainApplication.USER_INFO.getToken() != null) {
						jsonObject.put("token",
								MainApplication.USER_INFO.getToken());
					}
					// The delete button is only made visible after executeData loads a question,
					// so questionuid is normally set here.
					if (questionuid != -1) {
						jsonObject.put("questionuid", questionuid);
					}
				}
				questionAnswerHttpServer
						.requestDeleteQuestion(
								jsonObject,
								new QuestionAnswerHttpServerImpl.HttpDeleteQuestionCallback() {

									@Override
									public void isSuccess(boolean isSuccess,
											String message) {
										if (isSuccess) {
											if (message != null) {
												MLog.makeLongText(message);
											}
											Intent intent = new Intent();
											intent.putExtra("is_left", isLeft);
											setResult(
													QuestionAnswerActivity.IS_OK,
													intent);
											finish();
										} else {
											if (message != null) {
												MLog.makeLongText(message);
											}
											closeResource();
										}
									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout toast and dismisses any dialog, so neither outlives the screen.
		closeResource();
	}

	/**
	 * 资源回收
	 */
	protected void closeResource() {
		// Cancelling the timer first keeps a timeout from firing after the request has already
		// been answered.
		cancelTimer();
		if (commAlertDialogUtils != null) {
			commAlertDialogUtils.dismissProgressDialog();
		}
		// Clearing the field lets the next request create a fresh dialog.
		commAlertDialogUtils = null;
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		switch (timerId) {
		// Fires once, 200 ms after the screen opens in add mode.
		case R.layout.question_answer_add:// 弹出软键盘定时器
			InputMethodManager inputManager = (InputMethodManager) edit_text
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(edit_text, 0);
			break;
		case R.id.option:// 提交/修改超时定时器
			// The template is filled with the modify or the submit error text, depending on the
			// mode.
			if (questionuid != -1) {
				MLog.makeLongText(String.format(
						getString(R.string.string_net_error_message),
						getString(R.string.string_modify_question_error)));
			} else {
				MLog.makeLongText(String.format(
						getString(R.string.string_net_error_message),
						getString(R.string.string_submit_question_error)));
			}
			// Only the dialog and timer are closed; nothing here cancels the HTTP request, so its
			// callback can still run later.
			closeResource();
			break;
		case R.id.btn_pos:// 删除超时定时器
			MLog.makeLongText(String.format(
					getString(R.string.string_net_error_message),
					getString(R.string.string_delete_question_error)));
			closeResource();
			break;
		default:
			break;
		}
	}
}
