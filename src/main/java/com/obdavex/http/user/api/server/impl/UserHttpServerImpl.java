/*
 * Sends each account call through the inherited requestHttp asynchronously and picks the HTTP
 * method per call. Login and the profile read use GET. Registration, both password calls, profile
 * update, email check, SMS code and upload use POST. This class adds no parameters of its own, so
 * the URL passed in is the whole request description.
 */
package com.obdavex.http.user.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.user.api.server.UserHttpServer;

public class UserHttpServerImpl extends HttpFunction implements UserHttpServer {
	protected static final String TAG = UserHttpServerImpl.class.getName();

	/**
	 * Context and handler pass straight to HttpFunction.
	 */
	public UserHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}

	/**
	 * Passes true as the GET flag, and the profile read is the only other account call here that
	 * does.
	 */
	public void requestLogin(String url, RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestRegister(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestModifyPwd(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	/**
	 * Uses the same flags as the other account writes: POST, with false as the third flag.
	 */
	public void requestForgetPwd(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestUserProfile(String url, RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestModifyUserProfile(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	/**
	 * Checking an email passes false as the GET flag, so it is sent as a POST like the updates.
	 */
	public void requestCheckEmailExist(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestSendSMSConfirmCode(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	/**
	 * Despite its name, this passes only a URL, so no file body is sent from here.
	 */
	public void requestUploadFileServlet(String url, RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

}
