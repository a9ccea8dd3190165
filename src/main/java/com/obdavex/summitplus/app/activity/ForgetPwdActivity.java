/*
 * Takes an account from the user, checks it and sends a forget-password request through
 * UserHttpServer when the network is available. A successful request posts what 3, which the
 * handler turns into a confirmation dialog. The btn_neg click returns the typed account to the
 * caller with LoginActivity.FORGET_OK.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.MLog;

import org.json.JSONObject;

/**
 * 功能描述:忘记密码
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements  View.OnClickListener{
	public static final int IS_FORGET_OK = 100 ;
	protected static final String TAG= ForgetPwdActivity.class.getName() ;
	private EditText forget_content = null ;
	/** 验证码 */
	private EditText forget_code = null ;
	private Button  forget_get_btn = null ;
	/** 用户操作类 */
	private UserHttpServer userHttpServer = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_layout);
		initByFindViewById() ;
	}
	
	/**
	 * 功能描述:初始化控件事件
	 *
	 */
	public void initByFindViewById() {
		setTitle(R.string.string_forget_pwd);
		forget_content = (EditText) findViewById(R.id.forget_content) ;
		forget_code = (EditText) findViewById(R.id.forget_code) ;
		forget_get_btn = (Button) findViewById(R.id.forget_get_btn) ;
		userHttpServer =  UserHttpServerImpl.init(this) ;
	}
	
	/**
	 * 功能描述:下一步
	 */
	public void next() {
		/** 输入框为空，不能提交 */
		if(forget_content.getText() != null &&  !forget_content.getText().toString().trim().equals("")
				) {
			 /** 判断登录用户是否为手机号码登录 */ 
			 if(mainApplication.isNumeric(forget_content.getText().toString().trim()) &&
					 !mainApplication.isMobileNO(forget_content.getText().toString().trim())) {
					// Input is rejected here only when it is all digits and yet not a valid mobile
					// number; input that isn't all digits goes on to the request.
					makeShortText(getString(R.string.string_validate_phone_error));
					forget_content.setFocusable(true);
					forget_content.requestFocus();//获取焦点
				} else {
					try {
						/** 初始化字段  */
						String[] columns = getResources().getStringArray(R.array.string_user_columns) ;
						JSONObject jsonObject = new JSONObject() ;
						jsonObject.put(columns[9], forget_content.getText().toString()) ;
						/** 网络不可用或者是手机断网状态直接返回 */
						if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
							// The request is sent only when NET_TYPE isn't 3 and the network flag
							// is set; otherwise a no-network toast is shown.
							userHttpServer.requestForgetPwd(jsonObject, new UserHttpServerImpl.HttpForgetPasswordCallback() {
								@Override
								public void isForgetPassword(boolean isForgetPassword,String message) {
									// Success posts what 3 to the handler; a failure shows its message.
									if(isForgetPassword) {
										sendMessage(3);
									} else if(message != null) {
										MLog.makeLongText(message);
									}
								}
							});
						} else {
							MLog.makeLongText(getString(R.string.string_no_net_title));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		} else {
			 // Empty or blank input shows a message and puts focus back on the account field.
			 MLog.makeShortText(getString(R.string.string_account_empty_message));
			 forget_content.setFocusable(true);
			 forget_content.requestFocus();//获取焦点
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn_layout: //下一步
			next() ;
			break ;
		case R.id.back: //返回上一个界面
			finish() ;
			break ;
		// Returns the typed account as the "loginaccount" extra with result code FORGET_OK and
		// closes this screen.
		case R.id.btn_neg:
			Intent intent = new Intent();
			intent.putExtra("loginaccount", forget_content.getText().toString());
			setResult(LoginActivity.FORGET_OK, intent);
			finish() ;
			break ;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Matches the what 3 that the success callback posts.
		if(msg != null && msg.what == 3) {
			confirmAlertDialog(getString(R.string.string_forget_password_success),getString(R.string.string_ok),false,this) ;
		}
		
	}
}
