package com.obdavex.http.baidu.api.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.http.baidu.api.server.BaiduMapHttpServer;

/**
 * Every request is issued through the inherited requestHttp; this class only picks the flags.
 */
public class BaiduMapHttpServerImpl extends HttpFunction implements BaiduMapHttpServer{
	protected static final String TAG = BaiduMapHttpServerImpl.class.getName();
	public BaiduMapHttpServerImpl(Context context, Handler hander) {
		super(context, hander);
	}
	/**
	 * Sends a POST, since the third flag is false, unlike the list and detail reads in the other
	 * servers.
	 */
	public void requestLocationGeocon(String url,RequestHttpCallback callback) {
		requestHttp(url,false,false,callback);
	}
	
}
