package com.obdavex.http.summit.api.server;

import com.obdavex.http.api.RequestHttpCallback;

/**
 * Two read calls and one create call, all taking a prebuilt URL.
 */
public interface SummitHttpServer {

	/**
	 * 获取summit列表数据
	 * @param url
	 * @param callback
	 */
	public void requestSummitList(String url,RequestHttpCallback callback);
	
	/**
	 * 获取summit详细信息
	 * @param url
	 * @param callback
	 */
	public void requestSummitDetail(String url,RequestHttpCallback callback);
	
	/**
	 * 新增活动
	 * @param url
	 * @param callback
	 */
	public void requestAddSummit(String url,RequestHttpCallback callback);
}
