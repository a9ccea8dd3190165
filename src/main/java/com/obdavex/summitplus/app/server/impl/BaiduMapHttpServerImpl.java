/*
 * Sends a JSON location query to the Baidu map service and reduces the reply to a success flag
 * plus a string. init creates one shared instance, keeps the first context, gets the shared
 * HttpServerImpl that builds the request address, and creates the library map client. setBaiduUrl
 * builds the address from the JSON, hands it to that client and maps each outcome onto the
 * callback. init must run before setBaiduUrl, because the static fields stay null until then.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.server.BaiduMapHttpServer;
import com.obdavex.summitplus.app.server.HttpServer;

import org.json.JSONObject;

public class BaiduMapHttpServerImpl implements BaiduMapHttpServer {
	@SuppressWarnings("unused")
	private static final String TAG = HttpServerImpl.class.getName();

	private static BaiduMapHttpServerImpl baiduMapHttpServerImpl = null;

	private static Context context = null;

	private static com.obdavex.http.baidu.api.server.BaiduMapHttpServer baiduMapHttpServer = null;
	private static HttpServer httpServer = null;

	private BaiduMapHttpServerImpl() {
		httpServer = HttpServerImpl.init(context);
	}

	public static BaiduMapHttpServerImpl init(Context mContext) {
		if (baiduMapHttpServerImpl == null) {
			// Set before the constructor runs, because the constructor passes this context to
			// HttpServerImpl.init; later init calls ignore their argument.
			context = mContext;
			baiduMapHttpServerImpl = new BaiduMapHttpServerImpl();
			baiduMapHttpServer = new com.obdavex.http.baidu.api.server.impl.BaiduMapHttpServerImpl(
					context, new Handler());
		}
		return baiduMapHttpServerImpl;
	}

	@Override
	public void setBaiduUrl(final HttpBaiduMapCallback callback,
			JSONObject jsonObject) {
		try {
			baiduMapHttpServer.requestLocationGeocon(httpServer
					.setBaiduUrl(jsonObject), new RequestHttpCallback() {
				@Override
				public void callback(HttpResult httpResult) {
					try {
						if (httpResult == null) {// 网络链接失败
							callback.isSuccess(false, context.getResources()
									.getString(R.string.string_baidu_map_error_message));
						} else if (httpResult.getCode() == 200) {// 返回成功
							callback.isSuccess(true, httpResult.getResult());
						} else {// 返回失败
							// 网络链接已经建立，但请求失败。方便开发人员调试，
							// 把请求失败的原因返回。
							callback.isSuccess(false, httpResult.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isSuccess(false, context.getResources()
								.getString(R.string.string_baidu_map_error_message));
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, context.getResources().getString(
					R.string.string_baidu_map_error_message));
		}
	}

	/**
	 * message holds the response body on success and an error message on failure.
	 */
	public interface HttpBaiduMapCallback {
		public void isSuccess(boolean isSuccess, String message);
	}
}
