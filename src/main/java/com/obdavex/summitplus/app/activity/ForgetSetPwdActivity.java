/*
 * Checks a new password and its confirmation, entered on the forget_password layout, and when both
 * pass it ends the screen with the ForgetPwdActivity.IS_FORGET_OK result. Taps reach onClick,
 * which either closes the screen or runs submit. submit stops at the first rule that fails, shows
 * a short message and moves focus to the field at fault.
 */
package com.obdavex.summitplus.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Timer;

/**
 * 找回密码后重置密码
 * 
 */
public class ForgetSetPwdActivity extends BaseActivity implements View.OnClickListener,OnTimerListener{

	protected static final String TAG = ForgetSetPwdActivity.class.getName();
	
	/**
	 * Both fields are bound in initByFindViewById, which onCreate calls right after
	 * setContentView, so submit relies on onCreate having run first.
	 */
	private EditText new_password_et =null;
	private EditText new_password_confirm_et =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		initByFindViewById();
		
	}


	public void initByFindViewById() {
		this.setTitle(R.string.string_forget_password_title);
		new_password_et = (EditText) this.findViewById(R.id.new_password_et);
		new_password_confirm_et = (EditText) this.findViewById(R.id.new_password_confirm_et);
	}
	
	
	public void submit() {
		
		// Blankness is judged on trimmed text but the length rule below on raw text, so "  ab  "
		// is not blank and has length 6, passing both checks.
		if(new_password_et.getText()!=null && !new_password_et.getText().toString().trim().equals("")){
			
			if(new_password_et.getText()!=null && new_password_et.getText().toString().length()<6){
				MLog.makeShortText(getString(R.string.string_password_length_message));
				new_password_et.setFocusable(true);
				new_password_et.requestFocus();
				return ;
			}
			
		}else{
				MLog.makeShortText(getString(R.string.string_new_password_is_null_message1));
				new_password_et.setFocusable(true);
				new_password_et.requestFocus();
			return ;
		}
		
		// The confirmation field gets the same two checks as the new password, but a blank
		// confirmation shows its own message.
		if(new_password_confirm_et.getText()!=null && !new_password_confirm_et.getText().toString().trim().equals("")){
			
			if(new_password_confirm_et.getText()!=null && new_password_confirm_et.getText().toString().length()<6){
				MLog.makeShortText(getString(R.string.string_password_length_message));
				new_password_confirm_et.setFocusable(true);
				new_password_confirm_et.requestFocus();
				return ;
			}
			
		}else{
			MLog.makeShortText(getString(R.string.string_new_password_confirm_is_null_message));
			new_password_confirm_et.setFocusable(true);
			new_password_confirm_et.requestFocus();
			return ;
		}
		
		// Reached only when both fields hold at least six raw characters; the comparison trims
		// both sides, so "secret1 " matches "secret1".
		if(new_password_et.getText()!=null && new_password_confirm_et.getText()!=null 
				&& !new_password_et.getText().toString().trim().equals(new_password_confirm_et.getText().toString().trim()) ){
			MLog.makeShortText(getString(R.string.string_new_password_validate_message));
			return ;
		}
		
		MLog.makeLongText("password is ok");
		
		// Only the result code is returned, with no data intent, so the caller learns of success
		// but gets no password text.
		this.setResult(ForgetPwdActivity.IS_FORGET_OK);
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back:
				this.finish();
			break;
			case R.id.forget_pwd_btn_layout:
				submit();
			break;
		}
	}

	/**
	 * Left empty because no timer is started anywhere in this class.
	 */
	@Override
	public void onTimer(Timer timer, int code) {
	
	}
}
