/*
 * Lets the logged-in user change their password. onClick checks the network state and that the
 * user is validated before calling save. save checks the three fields in order and stops at the
 * first failure with a toast and focus on that field. If all pass, it opens a progress dialog,
 * arms a 10-second timer and sends the token, user id, old password and new password to the
 * server. The request callback and the timer both end in closeResource, and a successful change
 * arrives in handleMessage as message 1 carrying the server's text.
 */
package com.obdavex.summitplus.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.CommAlertDialogUtils;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Timer;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity 
		implements View.OnClickListener , OnTimerListener{
	
	protected static final String TAG = ModifyPasswordActivity.class.getName();
	
	private EditText old_password_et = null; 
	
	private EditText new_password_et = null;
	
	private EditText new_password_confirm_et = null;
	
	private UserHttpServer userHttpServer = null;
	
	/**
	 * Non-null only while a request is pending; closeResource dismisses it and resets it to null,
	 * so a second call leaves the dialog alone.
	 */
	private CommAlertDialogUtils commAlertDialogUtils = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.modify_password);
		
		initFindViewById();
	}
	
	public void initFindViewById(){
		
		setTitle(R.string.string_modify_password);
		
		old_password_et = (EditText)findViewById(R.id.old_password_et);
		
		new_password_et = (EditText)findViewById(R.id.new_password_et);
		
		new_password_confirm_et = (EditText)findViewById(R.id.new_password_confirm_et);
		
		userHttpServer = UserHttpServerImpl.init(this);
	}
	
	public void save(){
		
		try {
			
			// Checks run as: empty old, short old, empty new, short new, empty confirm, short
			// confirm, mismatch, unchanged. Emptiness is tested after trimming but length before
			// it, so six spaces fail the empty check while " abcde" (length 6) passes the length
			// check.
			if(old_password_et.getText()==null 
					|| old_password_et.getText().toString().trim().equals("")){
				MLog.makeShortText(getString(R.string.string_old_password_is_null_message));
				
				old_password_et.setFocusable(true);
				old_password_et.requestFocus();
				
				return;
			}
			
			if(old_password_et.getText() != null && old_password_et.getText().toString().length() <6){
				MLog.makeShortText(getString(R.string.string_password_length_message));
				
				old_password_et.setFocusable(true);
				old_password_et.requestFocus();
				
				return;
			}
			
			if(new_password_et.getText()==null 
					|| new_password_et.getText().toString().trim().equals("")){
				MLog.makeShortText(getString(R.string.string_new_password_is_null_message));
				
				new_password_et.setFocusable(true);
				new_password_et.requestFocus();
				
				return;
			}
			
			if(new_password_et.getText() != null && new_password_et.getText().toString().length() <6){
				MLog.makeShortText(getString(R.string.string_password_length_message));
				
				new_password_et.setFocusable(true);
				new_password_et.requestFocus();
				
				return;
			}
			
			if(new_password_confirm_et.getText()==null 
					|| new_password_confirm_et.getText().toString().trim().equals("")){
				MLog.makeShortText(getString(R.string.string_new_password_confirm_is_null_message));
				
				new_password_confirm_et.setFocusable(true);
				new_password_confirm_et.requestFocus();
				
				return;
			}
			
			if(new_password_confirm_et.getText() != null && new_password_confirm_et.getText().toString().length() <6){
				MLog.makeShortText(getString(R.string.string_password_length_message));
				
				new_password_confirm_et.setFocusable(true);
				new_password_confirm_et.requestFocus();
				
				return;
			}
			
			// Compared after trimming, and the trimmed new password is what gets sent.
			if(new_password_et.getText()!=null 
					&& new_password_confirm_et.getText() != null 
					&& !new_password_et.getText().toString().trim().equals(new_password_confirm_et.getText().toString().trim())){
				
				MLog.makeShortText(getString(R.string.string_new_password_validate_message));
				
				return;
			}
			
			// Rejects a new password equal to the old one, also compared trimmed, so "secret1" and
			// " secret1 " count as the same.
			if(old_password_et.getText()!=null 
					&& new_password_et.getText() != null 
					&& old_password_et.getText().toString().trim().equals(new_password_et.getText().toString().trim())){
				
				MLog.makeShortText(getString(R.string.string_old_new_password_validate_message));
				
				return;
			
			}
				
			// Checked again as in onClick; a NET_TYPE of 3 blocks the request the same way an
			// unavailable network does.
			if (MainApplication.NET_TYPE != 3
					&& MainApplication.IS_NET_AVAILABLE) {
				
				commAlertDialogUtils = new CommAlertDialogUtils(this , 
						R.layout.bottom_progress_layout,
						getString(R.string.string_update_loading_message), false);
				
				// Armed before the request: if no callback closes it within 10000 ms, onTimer
				// shows a network error and dismisses the dialog.
				setOnTimerListener(this, R.id.option);
				executeTimerTask(10000L);
				
				JSONObject jsonObject = new JSONObject();
				
				// Key names are taken from a string array resource by position, so indexes 10, 11,
				// 14 and 15 depend on that array's order. USER_INFO is non-null here because
				// onClick checks it before calling save. The old password is sent as typed, but
				// the new one is trimmed.
				String[] columns = getResources().getStringArray(R.array.string_user_columns);
				
				jsonObject.put(columns[10], MainApplication.USER_INFO.getToken());
				jsonObject.put(columns[11], MainApplication.USER_INFO.getUseruid());
				jsonObject.put(columns[14], old_password_et.getText().toString());
				jsonObject.put(columns[15], new_password_et.getText().toString().trim());

				userHttpServer.requestModifyPwd(
				jsonObject, new UserHttpServerImpl.HttpModifyPasswordCallback() {
		    	    
		    	    @Override
		    	    public void isModifyPassword(boolean isModifyPassword, String message) {
		    	    
						// A failure message is toasted at once. A success message goes through
						// sendMessage(1, message) so handleMessage shows it. A null message leaves
						// the dialog and timer running until onTimer fires.
						if(isModifyPassword){
							
							if(message != null){
								
								closeResource();
								
								sendMessage(1 , message);
							}
						}else{
							
							if(message != null){
								
								MLog.makeShortText(message);
								
								closeResource();
							}
						}
					}
		    }, null);
		
			}else
				MLog.makeShortText(getString(R.string.string_no_net_title));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if(msg != null){
			switch (msg.what) {
				case 1:
					// msg.obj holds the server's success text passed in from save.
					confirmAlertDialog(msg.obj.toString(), 
							getString(R.string.string_ok), 
							false ,
							this);
					
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
			case R.id.back:
				finish();
				break;
				
			case R.id.modify_pwd_btn_layout:
				
				if (MainApplication.NET_TYPE != 3
						&& MainApplication.IS_NET_AVAILABLE) {
					
					// save runs only for a user whose isValidate returns true; otherwise the click
					// does nothing.
					if(MainApplication.USER_INFO!=null && MainApplication.USER_INFO.isValidate())
						save();
				}else
					MLog.makeShortText(getString(R.string.string_no_net_title));
				
				break;
			case R.id.btn_neg:
				// Reports IS_MODIFY_PWD_OK to the calling activity before closing.
				this.setResult(MainActivity.IS_MODIFY_PWD_OK);
				finish();
				break;
	
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the timer here keeps it from showing its error toast after the screen is
		// gone.
		closeResource();
	}
	
	protected void closeResource(){
		
		cancelTimer();
		
		if(commAlertDialogUtils != null)
			commAlertDialogUtils.dismissProgressDialog();
		
		commAlertDialogUtils = null;
	}

	@Override
	public void onTimer(Timer timer, int timerId) 
	{
		// String.format puts the update-error text into the network-error template.
		MLog.makeLongText(String.format(
						getString(R.string.string_net_error_message),
						getString(R.string.string_update_user_error)));
		
		closeResource();
	}
}
