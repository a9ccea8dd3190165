package com.obdavex.http.base;

import com.obdavex.http.api.RequestHttpCallback;

import org.json.JSONObject;

/**
 * A narrower contract than BaseHttp.
 */
public interface BaseHttpServer {
	
	public String setBaiduUrl(JSONObject jo);
	/**
	 * The args varargs may be empty.
	 */
	public String setUrl(String serviceName, String method, JSONObject jsonObject,String... args);
	
	public String setUrl(String serviceName, String method, String... args);

	
	/**
	 * Stores the given server address and returns it.
	 */
	public String setServerIp(String serverIp);
	
	/**
	 * 进行网络请求 
	 * @param url 网络地址
	 * @param isSync true:同步请求; false:异步请求
	 * @param isGet true:get请求; false:post请求
	 * @param callback 回调接口
	 */
	public void requestHttp(String url,boolean isSync,boolean isGet,RequestHttpCallback callback);
	
}
