package com.obdavex.http.contact.api.server;

import com.obdavex.http.api.RequestHttpCallback;

/**
 * Every method takes a prebuilt URL, so the callers own building the query.
 */
public interface ContactHttpServer {
	
	/**
	 * 获取speaker列表	
	 * @param url 接口地址
	 * @param callback 回调
	 */
	public void requestSpeakerList(String url,RequestHttpCallback callback);
	
	/**
	 * 获取speaker信息	
	 * @param url 接口地址
	 * @param callback 回调
	 */
	public void requestSpeakerDetail(String url,RequestHttpCallback callback);
	
	/**
	 * 获取Sponsor列表	
	 * @param url 接口地址
	 * @param callback 回调
	 */
	public void requestSponsorList(String url,RequestHttpCallback callback);
	
	/**
	 * 获取Sponsor信息	
	 * @param url 接口地址
	 * @param callback 回调
	 */
	public void requestSponsorDetail(String url,RequestHttpCallback callback);
	
	/**
	 * 获取相关文档	
	 * @param url 接口地址
	 */
	public void requestDocumentList(String url,RequestHttpCallback callback);
	
	/**
	 * 获取参会者列表	
	 * @param url 接口地址
	 */
	public void requestAttendeeList(String url,RequestHttpCallback callback);

}
