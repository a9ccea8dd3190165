/*
 * Declares one request for the location geocon URL, answered through a callback.
 */
package com.obdavex.http.baidu.api.server;

import com.obdavex.http.api.RequestHttpCallback;

public interface BaiduMapHttpServer {
	public void requestLocationGeocon(String url,RequestHttpCallback callback);
}
