/*
 * Declares one call that sends a JSON map query and answers through a callback.
 */
package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.BaiduMapHttpServerImpl;

import org.json.JSONObject;

public interface BaiduMapHttpServer {
	public void setBaiduUrl(BaiduMapHttpServerImpl.HttpBaiduMapCallback callback,JSONObject jsonObject);
}
