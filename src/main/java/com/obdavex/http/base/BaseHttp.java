/*
 * Contract for building request URLs, storing the server address and sending HTTP requests. The
 * setters return their result as a String. The request methods take a URL and report through a
 * RequestHttpCallback instead of returning a value.
 */
package com.obdavex.http.base;

import com.obdavex.http.api.RequestHttpCallback;

import org.json.JSONObject;

public interface BaseHttp {
	
	public String setBaiduUrl(JSONObject jo);
	
	public String setUrl(String serviceName, String method, JSONObject jsonObject,
			String... args);
	
	public String setUrl(String serviceName, String method, String... args);
	
	public String setServerIp(String serverIp);
	
	/**
	 * 进行网络请求 
	 * @param url 网络地址
	 * @param isSync true:同步请求; false:异步请求
	 * @param isGet true:get请求; false:post请求
	 * @param callback 回调接口
	 */
	public void requestHttp(String url,boolean isSync,boolean isGet,RequestHttpCallback callback);
	
	public void requestIsSync(String url,boolean isSync,boolean isGet,RequestHttpCallback callback);
	
	/**
	 * param is varargs, so a call may pass no fields at all.
	 */
	public void doPost(String url,RequestHttpCallback callback,String...param);
	
	public void doGet(String url,RequestHttpCallback callback);
	
}
