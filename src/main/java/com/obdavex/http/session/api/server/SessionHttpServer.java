package com.obdavex.http.session.api.server;

import com.obdavex.http.api.RequestHttpCallback;

/**
 * The list and detail calls are reads; the set and enroll calls change state on the server.
 */
public interface SessionHttpServer {

	/**
	 * 获取session列表数据
	 * @param url
	 * @param callback
	 */
	public void requestSessionList(String url,RequestHttpCallback callback);
	
	/**
	 * 获取session详细信息
	 * @param url
	 * @param callback
	 */
	public void requestSessionDetail(String url,RequestHttpCallback callback);
	
	/**
	 * set专属日程
	 * @param url
	 * @param callback
	 */
	public void requestSetSession(String url,RequestHttpCallback callback);
	
	/**
	 * 报名
	 * @param url
	 * @param callback
	 */
	public void requestEnrollSession(String url,RequestHttpCallback callback);
}
