package com.obdavex.http.base;

import com.obdavex.http.api.RequestHttpCallback;

import org.json.JSONObject;

/**
 * A narrower contract than BaseHttp; here the third flag of requestHttp is named unSetUrl rather
 * than sync.
 */
public interface BaseHttpServer {
	
	public String setBaiduUrl(JSONObject jo);
	/**
	 * The value varargs may be empty.
	 */
	public String setUrl(String module, String act, JSONObject jo,String... value);
	
	public String setUrl(String module, String act, String... value);

	
	/**
	 * Returns a server address built for the given router.
	 */
	public String setServerIp(String router);
	
	/**
	 * 进行网络请求 
	 * @param url 网络地址
	 * @param post true:post请求; false:get请求
	 * @param callback 回调接口
	 */
	public void requestHttp(String url,boolean post,boolean unSetUrl,RequestHttpCallback callback);
	
}
