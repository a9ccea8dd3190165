package com.obdavex.http.session.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.session.api.server.SessionHttpServer;

/**
 * The reads pass true as the third flag and the two state-changing calls pass false.
 */
public class SessionHttpServerImpl extends HttpFunction implements SessionHttpServer {
	protected static final String TAG = SessionHttpServerImpl.class.getName();
	
	public SessionHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}

	/**
	 * Sends a GET, since the third argument is true.
	 */
	public void requestSessionList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestSessionDetail(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	/**
	 * Changes state on the server as a POST with no form fields, so its parameters must be
	 * encoded in the URL.
	 */
	public void requestSetSession(String url,RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}

	public void requestEnrollSession(String url,RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}
}
