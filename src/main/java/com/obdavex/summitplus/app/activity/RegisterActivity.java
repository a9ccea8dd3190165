/*
 * Runs an account registration screen: the account is checked with the server when its field loses
 * focus, a verification code is then requested by SMS, and registration is sent once the typed
 * code matches the code the server returned. Network callbacks, timers and a pool thread post
 * numbered messages through sendMessage, and handleMessage turns each number into UI changes, so
 * those numbers link the two sides. The existence icon's visibility and selected state carry the
 * check result to the code button. mCode, count and getCodeTimer are shared between click
 * handlers, callbacks and background threads.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.CommAlertDialogUtils;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnTimerListener, View.OnFocusChangeListener {

	protected static final String TAG = RegisterActivity.class.getName();
	private EditText account_et = null;
	private EditText password_et = null;
	private EditText register_code = null;
	private Button register_get_btn = null;
	private UserHttpServer userHttpServer = null;
	private CommAlertDialogUtils commAlertDialogUtils = null;
	private ImageView is_exist_iv = null;
	/**
	 * Raw message from the last successful existence check; text containing "true" means the
	 * account is already taken, and onFocusChange replays it when the account is unchanged.
	 */
	private String isAccountValidate = null;
	/**
	 * Account text seen at the previous focus loss, used to skip a repeat server check for
	 * unchanged input.
	 */
	private String oldAccount = null;
	/**
	 * Seconds left in the resend countdown; the pool thread decrements it once a second, and
	 * setting it to 0 ends that loop.
	 */
	private int count = 60;// 60秒 后发送验证码
	/**
	 * Code returned by the SMS request with quotes stripped; null until a request succeeds, and
	 * the text watcher resets it whenever the account text changes.
	 */
	private String mCode = null;
	/**
	 * Code delivered through updateUI; handleMessage copies it into the code field only when it
	 * has exactly 6 characters.
	 */
	private String smsCode = null;
	/**
	 * One-shot timer that makes the code button clickable again 60 seconds after a request.
	 */
	private Timer getCodeTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Must follow setContentView, because the lookups need the inflated layout.
		this.initFindViewById();
	}

	/**
	 * 描述：初始化视图
	 */
	public void initFindViewById() {
		this.setTitle(R.string.string_register_tv);
		this.account_et = (EditText) findViewById(R.id.account_et);
		this.password_et = (EditText) findViewById(R.id.password_et);
		this.register_code = (EditText) findViewById(R.id.register_code);
		this.register_get_btn = (Button) findViewById(R.id.register_get_btn);
		this.is_exist_iv = (ImageView) findViewById(R.id.is_exist_iv);
		// Losing focus starts the existence check, and any edit hides the icon and clears mCode,
		// so each new account needs a fresh check and code.
		this.account_et.setOnFocusChangeListener(this);
		this.account_et.addTextChangedListener(textWatcher);
		this.userHttpServer = UserHttpServerImpl.init(this);
	}

	/**
	 * 描述：执行注册
	 */
	@SuppressWarnings("static-access")
	public void register() {
		// Checks run in order and stop at the first failure, showing a toast and focusing the
		// field at fault: non-empty account, numeric accounts must be mobile numbers (non-numeric
		// ones skip this), password not blank and at least 6 characters, code not blank, a code
		// requested, and typed code equal to mCode after trimming. For example, "abc12" fails the
		// length check.
		try {
			if (this.account_et != null && this.account_et.getText() != null && !this.account_et.getText().toString().trim().equals("")) {

				if (this.mainApplication.isNumeric(this.account_et.getText().toString().trim())) {
					if (!this.mainApplication.isMobileNO(this.account_et.getText().toString().trim())) {
						MLog.makeShortText(this.getString(R.string.string_validate_phone_error));
						this.account_et.setFocusable(true);
						this.account_et.requestFocus();
						return;
					}
				}

				if (this.password_et != null && this.password_et.getText() != null && !this.password_et.getText().toString().trim().equals("")) {
					if (this.password_et != null && this.password_et.getText() != null && this.password_et.getText().toString().length() < 6) {
						MLog.makeShortText(this.getString(R.string.string_password_length_message));
						this.password_et.setFocusable(true);
						this.password_et.requestFocus();
						return;
					}

					if (this.register_code != null && this.register_code.getText() != null && !this.register_code.getText().toString().trim().equals("")) {
						// Null means no successful code reply yet, or the account changed after
						// the request.
						if (this.mCode == null) {
							MLog.makeShortText(this.getString(R.string.string_code_first_message));
							this.register_get_btn.setFocusable(true);
							this.register_get_btn.requestFocus();
						} else {
							if (this.mCode != null && !this.mCode.trim().equals(this.register_code.getText().toString().trim())) {
								MLog.makeShortText(this.getString(R.string.string_code_input_error_message));
								this.register_code.setFocusable(true);
								this.register_code.requestFocus();
							} else {
								registerAccount();
							}
						}
					} else {
						MLog.makeShortText(this.getString(R.string.string_code_is_null_message));
						this.register_code.setFocusable(true);
						this.register_code.requestFocus();
					}
				} else {
					MLog.makeShortText(this.getString(R.string.string_password_is_null_message));
					this.password_et.setFocusable(true);
					this.password_et.requestFocus();
				}
			} else {
				MLog.makeShortText(this.getString(R.string.string_account_empty_message));
				this.account_et.setFocusable(true);
				this.account_et.requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：注册账户
	 */
	public void registerAccount() {
		try {
			// Same network gate as the click handlers: NET_TYPE must not be 3 and the availability
			// flag must be set.
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				// Index 9 of this resource array is the account key and index 7 the password key
				// in the request body.
				final String[] columns = this.getResources().getStringArray(R.array.string_user_columns);
				// The progress dialog opens before a 10-second timer is armed; if no reply arrives
				// first, onTimer shows a network error and closes the dialog.
				this.commAlertDialogUtils = new CommAlertDialogUtils(this, R.layout.bottom_progress_layout, this.getString(R.string.string_register_loading_message), false);
				this.setOnTimerListener(this, R.id.option);
				this.executeTimerTask(10000L);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(columns[9], this.account_et.getText().toString());
				jsonObject.put(columns[7], this.password_et.getText().toString());
				this.userHttpServer.requestRegister(jsonObject, new UserHttpServerImpl.HttpRegisterCallback() {
					@Override
					public void isRegister(boolean isRegister, String message) {
						if (isRegister) {// 注册成功
							RegisterActivity.this.closeResource();
							// Message 1 makes handleMessage show the server's message in a confirm
							// dialog.
							RegisterActivity.this.sendMessage(1, message);
						} else {// 注册失败
							if (message != null) {
								MLog.makeShortText(message);
							}
							// On failure the dialog is still closed, so the user can retry.
							RegisterActivity.this.closeResource();
						}
					}

				}, null);
			} else {
				MLog.makeShortText(this.getString(R.string.string_no_net_title));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收系统广播
	 */
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// A non-null parameter is treated as the received SMS code; posting 8 defers filling the
		// field to handleMessage.
		if (params != null) {
			this.smsCode = params;
			this.sendMessage(8);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.what == 1) {
			// After success, the saved login account is cleared. The dialog gets this activity as
			// its click listener.
			this.mainApplication.saveString("login", "loginaccount", null);
			this.confirmAlertDialog(msg.obj.toString(), getString(R.string.string_ok), false, this);
		} else if (msg != null && msg.what == 2) {// 账户已经存在
			MLog.makeLongText(getResources().getString(R.string.string_account_exist_message));
			this.account_et.setFocusable(true);
			this.account_et.requestFocus();
			this.is_exist_iv.setVisibility(View.VISIBLE);
			this.is_exist_iv.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.extension_share_done_fail, 0, 0));
			this.is_exist_iv.setSelected(false);
		} else if (msg != null && msg.what == 3) {// 邮箱账户不存在
			// Account available: selected is true, which is the only state that lets onClick
			// request a code.
			this.is_exist_iv.setVisibility(View.VISIBLE);
			this.is_exist_iv.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.success, 0, 0));
			this.is_exist_iv.setSelected(true);
		} else if (msg != null && msg.what == 4) {// 邮箱账户为空
			MLog.makeShortText(this.getString(R.string.string_account_empty_message));
			this.account_et.setFocusable(true);
			this.account_et.requestFocus();
		} else if (msg != null && msg.what == 6) {// 重新获取
			// Shows the current countdown value, from 60 down to 1.
			this.register_get_btn.setText(String.format(this.getString(R.string.string_code_click_message), this.count));
		} else if (msg != null && msg.what == 7) {
			// Zeroing count also ends the countdown thread if it is still running, before the
			// button is re-enabled.
			this.count = 0;
			this.register_get_btn.setText(this.getResources().getString(R.string.string_forget_get_code_hint));
			this.register_get_btn.setClickable(true);
		} else if (msg != null && msg.what == 8) {
			if (this.smsCode != null && this.smsCode.length() == 6) {
				this.register_code.setText(this.smsCode);
			}
		} else if (msg != null && msg.what == 9) {// 手机号码非法
			MLog.makeShortText(this.getString(R.string.string_validate_phone_error));
			this.account_et.setFocusable(true);
			this.account_et.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			this.finish();
			break;
		case R.id.register_get_btn:// 获取验证码
			try {
				// Network is checked before the account is validated.
				if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
					MLog.makeLongText(this.getString(R.string.string_no_net_title));
					return;
				}

				if (this.account_et != null && this.account_et.getText() != null && !this.account_et.getText().toString().trim().equals("")) {
					if (this.mainApplication.isNumeric(this.account_et.getText().toString().trim())) {
						if (!this.mainApplication.isMobileNO(this.account_et.getText().toString().trim())) {
							MLog.makeShortText(this.getString(R.string.string_validate_phone_error));
							this.account_et.setFocusable(true);
							this.account_et.requestFocus();
							return;
						}
					}
				} else {
					MLog.makeShortText(this.getString(R.string.string_account_empty_message));
					this.account_et.setFocusable(true);
					this.account_et.requestFocus();
					return;
				}

				// A code is requested only after a passed existence check (icon visible and
				// selected, set by message 3).
				if (this.is_exist_iv != null && this.is_exist_iv.getVisibility() == View.VISIBLE && this.is_exist_iv.isSelected()) {
					// The countdown restarts at 60, and the timer posts 7 after 60 seconds to
					// restore the button text and clickability.
					this.count = 60;
					this.getCodeTimer = new Timer();
					this.getCodeTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							RegisterActivity.this.cancelTimer(RegisterActivity.this.getCodeTimer);
							if (RegisterActivity.this.handler != null) {
								RegisterActivity.this.sendMessage(7);
							}
						}
					}, 60 * 1000L);

					// Blocks repeat requests until message 7 re-enables the button.
					this.register_get_btn.setClickable(false);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(this.getResources().getStringArray(R.array.string_user_columns)[9], this.account_et.getText().toString());

					if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
						MLog.makeLongText(this.getString(R.string.string_no_net_title));
					} else {
						//获取焦点
					    this.register_code.setFocusable(true);
					    this.register_code.requestFocus();
					    // Focuses the code field and opens the keyboard so the code can be typed
					    // as soon as it arrives.
					    InputMethodManager inputManager = (InputMethodManager) this.register_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    inputManager.showSoftInput(this.register_code, 0);

						this.userHttpServer.requestSendSMSConfirmCode(jsonObject, new UserHttpServerImpl.HttpSendSMSConfirmCodeCallback() {
							@Override
							public void isSuccess(boolean isSuccess, String code, String msg) {
								if (isSuccess) {
									// Only a successful reply sets mCode; surrounding double
									// quotes are removed, so "\"123456\"" becomes 123456.
									RegisterActivity.this.mCode = code.replace("\"", "").trim();
								}
							}
						});
						// Posts 6 and then decrements once per second, so starting at 60 it posts
						// 60 updates; it stops when count reaches 0 or another path sets it to 0.
						CachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								while (RegisterActivity.this.count > 0) {
									RegisterActivity.this.sendMessage(6);
									RegisterActivity.this.count--;
									MainApplication.sleep(1000L);
								}
							}
						});
					}
				} else if (this.is_exist_iv != null && this.is_exist_iv.getVisibility() != View.VISIBLE) {// 号码还没检测过
					// A hidden icon means the current text has no check result yet, so the check
					// runs as if the field had lost focus.
					this.onFocusChange(this.account_et, false);
				} else {
					// Icon visible but not selected means the account exists; message 2 repeats
					// that warning.
					this.sendMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.register_btn_layout:// 注册账户
			// Registration also needs the network, so register runs only when it is available.
			if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
				MLog.makeShortText(this.getString(R.string.string_no_net_title));
				return;
			}
			this.register();
			break;
		case R.id.btn_neg:
			// Returns the entered account and password to the caller with
			// LoginActivity.REGISTER_OK.
			Intent intent = new Intent();
			intent.putExtra("loginaccount", this.account_et.getText().toString());
			intent.putExtra("password", this.password_et.getText().toString());
			this.setResult(LoginActivity.REGISTER_OK, intent);
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroing count stops the countdown thread; the progress dialog and the resend timer are
		// also closed.
		this.count = 0;
		this.closeResource();
		this.cancelTimer(this.getCodeTimer);
	}

	/**
	 * 描述：关闭资源
	 */
	protected void closeResource() {
		this.cancelTimer();
		if (this.commAlertDialogUtils != null) {
			this.commAlertDialogUtils.dismissProgressDialog();
		}
		// Cleared so later calls skip dismissing a dialog that is already gone.
		this.commAlertDialogUtils = null;
	}

	@Override
	public void onTimer(Timer timer, int id) {
		// Fires when the registration request arms this timer and no reply comes within 10
		// seconds.
		MLog.makeLongText(String.format(this.getString(R.string.string_net_error_message), this.getString(R.string.string_register_user_error)));
		this.closeResource();
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clears the icon background, choosing the setter by SDK level.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				RegisterActivity.this.is_exist_iv.setBackgroundDrawable(null);
			} else {
				RegisterActivity.this.is_exist_iv.setBackground(null);
			}
			// Hiding the icon makes the code button rerun the existence check for the new text.
			RegisterActivity.this.is_exist_iv.setVisibility(View.GONE);
			// 换了号码，之前取的验证码不再有效
			RegisterActivity.this.mCode = null;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		try {
			// Work happens only when focus is lost.
			if (!hasFocus) {
				/*
				 * 如果是账户为空，不做检测
				 * */
				if (((EditText) view).getText() != null && ((EditText) view).getText().toString().trim().equals("")) {
					this.sendMessage(4);
					return;
				} else if (this.mainApplication.isNumeric(((EditText) view).getText().toString().trim())) {
					if(!this.mainApplication.isMobileNO(((EditText) view).getText().toString().trim())){
						this.sendMessage(9);
						return;
					}
				}

				// First focus loss stores the text and checks it. Later, identical text sets
				// isNext false and replays the cached result (2 if it contains "true", else 3)
				// without a request; different text is stored and checked again.
				boolean isNext = true;//判断内容是否发生改变，如果发生改变就需要在此计算是否邮箱存在或者是否可以注册
				if (this.oldAccount == null) {
					this.oldAccount = ((EditText) view).getText().toString();
				} else {
					if (this.oldAccount != null && ((EditText) view).getText() != null && this.oldAccount.equals(((EditText) view).getText().toString())) {
						isNext = false;
						if (this.isAccountValidate != null && this.isAccountValidate.trim().contains("true")) {
							this.sendMessage(2);
						} else {
							this.sendMessage(3);
						}
					}
					this.oldAccount = ((EditText) view).getText().toString();
				}

				if (isNext) {
					final String[] columns = this.getResources().getStringArray(R.array.string_user_columns);
					// Without network nothing is sent and the icon keeps its current state.
					if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(columns[9], this.account_et.getText().toString());
						this.userHttpServer.requestCheckEmailExist(jsonObject, new UserHttpServerImpl.HttpCheckEmailCallback() {
							@Override
							public void isSuccess(boolean isSuccess, String message) {
								if (isSuccess) {
									// A message containing "true" means the account is already
									// registered.
									if (message != null && message.contains("true")) {
										RegisterActivity.this.sendMessage(2);
									} else {
										RegisterActivity.this.sendMessage(3);
									}
									// Cached only on success, for replay when the same account
									// loses focus again.
									RegisterActivity.this.isAccountValidate = message;
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
