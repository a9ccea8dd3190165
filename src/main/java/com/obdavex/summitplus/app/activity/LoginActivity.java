/*
 * Signs a user in with an account and password, then fetches the profile before closing with
 * MainActivity.IS_LOGIN_OK. A tap on the login button runs isValidate and a network check; login
 * then shows a progress dialog, arms a timer and calls requestLogin, and on success saves the
 * credentials and chains requestUserProfile. closeResource tears down the dialog and timer on
 * failure, on timeout and in onDestroy. onActivityResult handles returns from registration, which
 * logs in at once, and from password recovery, which refills only the account.
 */
package com.obdavex.summitplus.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.CommAlertDialogUtils;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Timer;

public class LoginActivity extends BaseActivity  implements View.OnClickListener,OnTimerListener{

	protected static final String TAG = LoginActivity.class.getName();
	/**
	 * Both codes are checked in onActivityResult without regard to requestCode, so any returning
	 * screen that sets 100 or 101 triggers that branch.
	 */
	public static final int REGISTER_OK = 100;
	public static final int FORGET_OK = 101;
	private EditText account_et =null;
	private EditText password_et =null;
	/**
	 * Created anew on each login call; it is null before the first attempt and after
	 * closeResource.
	 */
	private CommAlertDialogUtils commAlertDialogUtils = null;
	private ImageView pwd_eye =null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		initFindViewById();
	}
	
	public void initFindViewById() {
		setTitle(R.string.string_login_tv);
		account_et = (EditText) findViewById(R.id.account_et);
		password_et = (EditText) findViewById(R.id.password_et);
		pwd_eye = (ImageView) findViewById(R.id.pwd_eye);
		
		userServer = UserHttpServerImpl.init(this);
		
		getAccount();
		
	}
	
	
	public void getAccount(){
		// Reads the same preferences file and key that login writes through saveUserInfo, so the
		// last signed-in account is prefilled on the next visit.
		String account=mainApplication.getSharedPreferences("login", "loginaccount");
		if(account==null || account.trim().equals("")){
			account_et.setText(null);
		}else{
			account_et.setText(account);
			account_et.setSelection(account_et.getText().length());
			account_et.setFocusable(true);
			account_et.requestFocus();
		}
	}
	
	
	public void login(String account,String password){
		commAlertDialogUtils = new CommAlertDialogUtils(this, R.layout.bottom_progress_layout, getString(R.string.string_login_loading_message), false);
		
		// The timer is armed before the request is sent, with the value 30 * 1000 = 30000. If
		// onTimer fires first, it shows a network error and closes the dialog.
		setOnTimerListener(this, R.layout.login);
		
		executeTimerTask(30 * 1000L);
		
		userServer.requestLogin(account, password,new UserHttpServerImpl.HttpLoginCallback() {
			
			@Override
			public void isLogin(boolean isLogin, UserInfo userInfo, String message) {
			
                if(isLogin){
                	
                	getUserLogo(userInfo.getLogo());
                	
                	// The static fields take the arguments passed to login, while saveUserInfo
                	// below reads the current field text; after registration both come from the
                	// same returned extras.
                	MainApplication.LOGIN_ACCOUNT=account;
                	
                	MainApplication.LOGIN_PASSWORD=password;
                	
                	mainApplication.saveUserInfo("login", account_et.getText().toString(), password_et.getText().toString(), "loginaccount", "password");
                	
					// The profile request uses the uid and token from the login reply. The
					// activity finishes only if this second call succeeds, and a failure here also
					// calls closeResource.
					userServer.requestUserProfile(userInfo.getUseruid(), userInfo.getToken(), new UserHttpServerImpl.HttpUserInfoCallback() {
						
						@Override
						public void isUserInfo(boolean isUser, UserInfo userInfo, String message) {
							
							if(isUser){
								
								setResult(MainActivity.IS_LOGIN_OK);
								
								// closeResource is not called on this path; the dialog and timer
								// are released when onDestroy runs after finish.
								finish();
								
								if(message!=null){
									MLog.makeShortText(message);
								}
								
							}else{
								closeResource();
							
								if(message!=null){
									MLog.makeShortText(message);
								}
								
							}
						}
					});
					
					if(message!=null){
						MLog.makeShortText(message);
					}
                	
                }else{
                	closeResource();
	            	if(message!=null){
						MLog.makeShortText(message);
					}
                }
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.register_layout:
			
			startActivityForResult(RegisterActivity.class);
			
			break;
			case R.id.back:
			this.finish();
			
			break;
			case R.id.forget_pwd_layout:
				
			startActivityForResult(ForgetPwdActivity.class);
			
			break;
			
			case R.id.login_btn_layout:
			if(isValidate()){
				
				// network type 3 means no network
				if(MainApplication.NET_TYPE==3 || !MainApplication.IS_NET_AVAILABLE){
					MLog.makeShortText(getString(R.string.string_no_net_title));
				}else{
					login(account_et.getText().toString(),password_et.getText().toString());
				}
			}
			
			break;
			 
			case R.id.pwd_eye:
			setPasswordIsDisplay(pwd_eye, password_et);
			
			break;
		}
	}
	
	
	public boolean isValidate(){
		String account = account_et.getText().toString();
		// Account and password are checked only for being non-blank after trimming; no length rule
		// applies here.
		if(account!=null && !account.trim().equals("")){
			String password = password_et.getText().toString();
			if(password==null || password.trim().equals("")){
				password_et.setFocusable(true);
				password_et.requestFocus();
				MLog.makeShortText(getString(R.string.string_password_empty_message));
				return false;
			}
		}else{
			account_et.setFocusable(true);
			account_et.requestFocus();
			MLog.makeShortText(getString(R.string.string_account_empty_message));
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 释放资源
	 */
	protected void closeResource(){
		// Can run more than once: the dialog is dismissed only when present and the reference is
		// then nulled, so a later call from onDestroy only repeats cancelTimer.
		cancelTimer();
		if(this.commAlertDialogUtils!=null){
			this.commAlertDialogUtils.dismissProgressDialog();
		}
		this.commAlertDialogUtils = null;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeResource();
	}


	@Override
	public void onTimer(Timer timer, int code) {
		MLog.makeLongText(String.format(getString(R.string.string_net_error_message),getString(R.string.string_login_tv)) );
		closeResource();
	}
	
	
	/**
	 * 设置是否显示密码明文
	 * @param pwd_img
	 * @param pwd_edit
	 */
	public void setPasswordIsDisplay(ImageView pwd_img,EditText pwd_edit){
		// The image's selected state records whether the password is shown in plain text, and each
		// call flips it.
		if(pwd_img.isSelected()){
			pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd_edit.setSelection(pwd_edit.getText().length());
			pwd_img.setSelected(false);
		}else{
			pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			pwd_edit.setSelection(pwd_edit.getText().length());
			pwd_img.setSelected(true);
		}
	}
	
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		// The "login_success" text is passed on through sendMessage, and handleMessage closes this
		// screen when a message with the same text arrives.
		if(params!=null && params.trim().equals("login_success")){
			sendMessage("login_success");
		}
		
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg!=null && msg.obj.toString().trim().equals("login_success")){
			finish();
		}
	}
	
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On REGISTER_OK the returned account and password fill the fields, the password is
		// masked, the eye is reset, and login starts at once. With no data, both fields are
		// cleared and login receives null values.
		if(resultCode==REGISTER_OK){
			String account = null;
			String password = null;
			if(data!=null){
				account = data.getStringExtra("loginaccount");
				password = data.getStringExtra("password");
			}
			
			account_et.setText(account);
			password_et.setText(password);
			
			password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd_eye.setSelected(false);
			login(account,password);
			
		}else if(resultCode==FORGET_OK){
			String account = null;
			if(data!=null){
				account = data.getStringExtra("loginaccount");
			}
			
			account_et.setText(account);
			if(account!=null){
				account_et.setSelection(account_et.getText().length());
			}
			
			password_et.setText(null);
			
			account_et.setFocusable(true);
			account_et.requestFocus();
			
			password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			pwd_eye.setSelected(false);
		}
	}
	
	
	/**
	 * Assigned in initFindViewById and used by login for both the login request and the profile
	 * request.
	 */
	private UserHttpServer userServer = null;
	
	


}
