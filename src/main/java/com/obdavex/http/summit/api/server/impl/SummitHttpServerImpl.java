package com.obdavex.http.summit.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.summit.api.server.SummitHttpServer;

/**
 * The list and detail calls pass true as the third flag, while adding a summit passes false.
 */
public class SummitHttpServerImpl extends HttpFunction implements SummitHttpServer {
	protected static final String TAG = SummitHttpServerImpl.class.getName();

	public SummitHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}

	/**
	 * Sends a GET, since the third argument is true.
	 */
	public void requestSummitList(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	public void requestSummitDetail(String url,RequestHttpCallback callback) {
		requestHttp(url, false, true, callback);
	}

	/**
	 * Creating a summit is sent as a POST with no form fields, so all of the summit's fields must
	 * fit in the URL.
	 */
	public void requestAddSummit(String url,RequestHttpCallback callback) {
		requestHttp(url, false, false, callback);
	}
}
