/*
 * Declares the account calls: login, registration, password change and recovery, profile read and
 * update, an email existence check, an SMS confirmation code and an upload endpoint. Each takes a
 * ready URL and a callback and returns nothing.
 */
package com.obdavex.http.user.api.server;

import com.obdavex.http.api.RequestHttpCallback;

public interface UserHttpServer {

	public void requestLogin(String url,RequestHttpCallback callback);
	
	public void requestRegister(String url,RequestHttpCallback callback);
	
	public void requestModifyPwd(String url,RequestHttpCallback callback);
	
	public void requestForgetPwd(String url,RequestHttpCallback callback);
	
	public void requestUserProfile(String url,RequestHttpCallback callback);
	
	public void requestModifyUserProfile(String url,RequestHttpCallback callback);
	
	public void requestCheckEmailExist(String url,RequestHttpCallback callback);

	public void requestSendSMSConfirmCode(String url,RequestHttpCallback callback);
	
	public void requestUploadFileServlet(String url,RequestHttpCallback callback);
}
