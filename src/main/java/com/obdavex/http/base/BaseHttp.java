package com.obdavex.http.base;

import com.obdavex.http.api.RequestHttpCallback;

import org.json.JSONObject;

/**
 * Covers URL building plus GET and POST dispatch; each callback receives its own result.
 */
public interface BaseHttp {
	
	/**
	 * Builds the Baidu request URL from the given JSON fields.
	 */
	public String setBaiduUrl(JSONObject jo);
	
	public String setUrl(String module, String act, JSONObject jo,
			String... userId);
	
	public String setUrl(String module, String act, String... userId);
	
	public String setServerIp(String router);
	
	/**
	 * 进行网络请求 
	 * @param url 网络地址
	 * @param post true:post请求; false:get请求
	 * @param callback 回调接口
	 */
	public void requestHttp(String url,boolean post,boolean sync,RequestHttpCallback callback);
	
	/**
	 * The sync and post parameters come in the opposite order to requestHttp, so callers must
	 * match this order exactly.
	 */
	public void requestIsSync(String url,boolean sync,boolean post,RequestHttpCallback callback);
	
	/**
	 * The param varargs may be empty, in which case the POST is sent with no extra parameters.
	 */
	public void doPost(String url,RequestHttpCallback callback,String...param);
	
	public void doGet(String url,RequestHttpCallback callback);
	
}
