/*
 * Wraps the shared HttpUtil instance, so that screens can build server URLs and send requests
 * through one object. Besides passing calls through, it adds toast helpers that post to the
 * supplied Handler. Because of this, code on a worker thread, such as an async request callback,
 * can show messages on the Handler's thread. The helpers do nothing when the Context or Handler is
 * null.
 */
package com.obdavex.http.api;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.obdavex.http.base.BaseHttpServer;

import org.json.JSONObject;

public class HttpFunction implements BaseHttpServer {
	protected static final String TAG = HttpFunction.class.getName();

	protected HttpUtil httpUtil = null;
	protected Context context = null;
	protected Handler handler = null;

	public HttpFunction(Context context, Handler handler) {
		if (this.httpUtil == null) {
			// init hands back the shared instance; only the Context from the first init call is
			// kept by HttpUtil, so the context passed here may not be the one used for error
			// strings.
			this.httpUtil = HttpUtil.init(context);
		}
		this.context = context;
		this.handler = handler;
	}

	public void makeToastLong(final String text) {
		if (context == null || handler == null) {
			return;
		}
		// Posting moves the toast onto the Handler's thread, so these helpers can be called from
		// pool threads that run async callbacks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void makeToastShort(final String text) {
		if (context == null || handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public String setServerIp(String serverIp) {
		return httpUtil.setServerIp(serverIp);
	}

	public String setUrl(String serviceName, String method, String... args) {
		return httpUtil.setUrl(serviceName, method, args);
	}
	/**
	 * 线程睡眠
	 * 
	 * @param time 单位毫秒
	 */
	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof InterruptedException) {
				// Catching InterruptedException clears the thread's interrupt flag, so it is set
				// again for code further up the stack.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void requestHttp(String url, boolean isSync, boolean isGet,
			RequestHttpCallback callback) {
		httpUtil.requestHttp(url, isSync, isGet, callback);
	}

	@Override
	public String setUrl(String serviceName, String method, JSONObject jsonObject, String... args) {
		return httpUtil.setUrl(serviceName, method, jsonObject, args);
	}
	
	@Override
	public String setBaiduUrl(JSONObject jsonObject) {
		return httpUtil.setBaiduUrl(jsonObject);
	}
	 
}
