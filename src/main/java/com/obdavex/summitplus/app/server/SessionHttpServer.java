package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;

import org.json.JSONObject;

/**
 * Session requests; list queries are paged, and setUp on requestSetSession is passed as an int
 * flag rather than a boolean.
 */
public interface SessionHttpServer {
	/**
	 * 获取大会论文列表
	 * @param callback
	 * @param summitId  大会id
	 * @param userToken  用户token
	 * @param page  页码
	 * @param mySession  是否是我的章节
	 */
	public void requestSessionList(int summitId,String userToken,int page, boolean mySession,SessionHttpServerImpl.HttpSessionListCallback callback);
	/**
	 * 获取论文详情
	 * @param callback
	 * @param sessionId  论文章节id
	 */
	public void requestSessionDetail( int sessionId,SessionHttpServerImpl.HttpSessionDetailCallback callback);
	/**
	 * 设置论文
	 * @param callback
	 * @param summitId 大会id
	 * @param userToken  用户token
	 * @param sessionId 论文章节id
	 * @param setUp  是否添加
	 */
	public void requestSetSession(int summitId,String userToken,int sessionId,int setUp, SessionHttpServerImpl.HttpSetSessionCallback callback);
	/**
	 * 论文注册
	 * @param callback
	 * @param jsonObject
	 */
	public void requestEnrollSession(JSONObject jsonObject, SessionHttpServerImpl.HttpEnrollSessionCallback callback);
}
