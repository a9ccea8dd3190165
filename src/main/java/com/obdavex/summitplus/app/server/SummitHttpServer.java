package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.SummitHttpServerImpl;

import org.json.JSONObject;

/**
 * Summit requests; isMySummit chooses between the user's own list and the general list.
 */
public interface SummitHttpServer {
	/**
	 * 获取大会列表（我的大会和大会/免费/收费）
	 * @param callback 
	 * @param useruid
	 * @param token
	 * @param isMySummit
	 */
	public void requestSummitList(int useruid,String token,boolean isMySummit, SummitHttpServerImpl.HttpSummitListCallback callback);
	/**
	 * 显示大会详细（缩略/详细）
	 * @param callback
	 * @param useruid
	 * @param token
	 * @param summituid
	 */
	public void requestSummitDetail(int useruid,String token,int summituid, SummitHttpServerImpl.HttpSummitDetailCallback callback);
	/**
	 * 添加大会
	 * @param callback
	 * @param jsonObject
	 */
	public void requestAddSummit(JSONObject jsonObject,SummitHttpServerImpl.HttpAddSummitCodeCallback callback);
}
