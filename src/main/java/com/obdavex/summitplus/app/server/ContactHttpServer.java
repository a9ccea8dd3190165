package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.ContactHttpServerImpl;

/**
 * Contact lookups for one summit; each result is delivered asynchronously through the matching
 * callback in ContactHttpServerImpl.
 */
public interface ContactHttpServer {
	/**
	 * 获取大会资料列表
	 * @param callback
	 * @param summitId  大会id
	 * @param userToken  用户token
	 * @param page  页码
	 */
	public void requestDocumentList(int summitId,String userToken,int page,ContactHttpServerImpl.HttpDocumentListCallback callback);
	/**
	 * 获取演讲者列表
	 * @param callback
	 * @param summitId  大会id
	 * @param userToken  用户token
	 * @param page  页码
	 */
	public void requestSpeakerList(int summitId,String userToken,int page, ContactHttpServerImpl.HttpSpeakerListCallback callback);
	/**
	 * 获取演讲者详情
	 * @param callback
	 * @param summitId  大会id
	 * @param userId  用户id
	 * @param userToken  用户token
	 */
	public void requestSpeakerDetail( int summitId, int userId,String userToken, ContactHttpServerImpl.HttpSpeakerDetailCallback callback);
	/**
	 * 获取参会人员列表
	 * @param callback
	 * @param summitId  大会id
	 * @param userToken  用户token
	 * @param page  页码
	 */
	public void requestAttendeeList(int summitId,String userToken,int page,ContactHttpServerImpl.HttpAttendeeListCallback callback);
	/**
	 * 获取赞助人列表
	 * @param callback
	 * @param summitId 大会id
	 * @param userToken  用户token
	 * @param page 页码
	 */
	public void requestSponsorList(int summitId,String userToken,int page, ContactHttpServerImpl.HttpSponsorListCallback callback);
	/**
	 * 获取赞助人详情
	 * @param callback
	 * @param userId  用户id
	 */
	public void requestSponsorDetail( int userId, ContactHttpServerImpl.HttpSponsorDetailCallback callback);
}
