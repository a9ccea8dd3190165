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
	 * @param useruid  用户id
	 * @param token  用户token
	 * @param summituid  大会id
	 */
	public void requestDocumentList(int useruid,String token,int summituid,ContactHttpServerImpl.HttpDocumentListCallback callback);
	/**
	 * 获取演讲者列表
	 * @param callback
	 * @param useruid  用户id
	 * @param token  用户token
	 * @param summituid  大会id
	 */
	public void requestSpeakerList(int useruid,String token,int summituid, ContactHttpServerImpl.HttpSpeakerListCallback callback);
	/**
	 * 获取演讲者详情
	 * @param callback
	 * @param speakeruid  演讲者id
	 * @param useruid  用户id
	 * @param token  用户token
	 */
	public void requestSpeakerDetail( int speakeruid, int useruid,String token, ContactHttpServerImpl.HttpSpeakerDetailCallback callback);
	/**
	 * 获取参会人员列表
	 * @param callback
	 * @param useruid  用户id
	 * @param token  用户token
	 * @param summituid  大会id
	 */
	public void requestAttendeeList(int useruid,String token,int summituid,ContactHttpServerImpl.HttpAttendeeListCallback callback);
	/**
	 * 获取赞助人列表
	 * @param callback
	 * @param useruid  用户id
	 * @param token  用户token
	 * @param summituid 大会id
	 */
	public void requestSponsorList(int useruid,String token,int summituid, ContactHttpServerImpl.HttpSponsorListCallback callback);
	/**
	 * 获取赞助人详情
	 * @param callback
	 * @param sponsoruid  赞助人id
	 */
	public void requestSponsorDetail( int sponsoruid, ContactHttpServerImpl.HttpSponsorDetailCallback callback);
}
