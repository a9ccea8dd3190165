package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;

import org.json.JSONObject;

/**
 * Session requests; enable on requestSetSession is passed as an int flag rather than a boolean.
 */
public interface SessionHttpServer {
	/**
	 * 获取大会论文列表
	 * @param callback
	 * @param useruid  用户id
	 * @param token  用户token
	 * @param summituid  大会id
	 * @param isLeft  是否是全部章节（否则只取我的章节）
	 */
	public void requestSessionList(int useruid,String token,int summituid, boolean isLeft,SessionHttpServerImpl.HttpSessionListCallback callback);
	/**
	 * 获取论文详情
	 * @param callback
	 * @param sessionuid  论文章节id
	 */
	public void requestSessionDetail( int sessionuid,SessionHttpServerImpl.HttpSessionDetailCallback callback);
	/**
	 * 设置论文
	 * @param callback
	 * @param useruid 用户id
	 * @param token  用户token
	 * @param sessionuid 论文章节id
	 * @param enable  是否添加
	 */
	public void requestSetSession(int useruid,String token,int sessionuid,int enable, SessionHttpServerImpl.HttpSetSessionCallback callback);
	/**
	 * 论文注册
	 * @param callback
	 * @param jsonObject
	 */
	public void requestEnrollSession(JSONObject jsonObject, SessionHttpServerImpl.HttpEnrollSessionCallback callback);
}
