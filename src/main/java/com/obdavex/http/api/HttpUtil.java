/*
 * Builds request URLs for one servlet endpoint and for the Baidu coordinate-conversion service,
 * sends them with Apache HttpClient and turns server error codes into localized messages. init
 * creates a single instance and must run before requests, since requestHttp reads its stored
 * Context. A normal call sets the server IP, builds a URL with setUrl, then calls requestHttp.
 * requestHttp goes through requestIsSync, on the caller's thread or a cached pool, to doGet or
 * doPost and then execute. Each HttpResult passes through requestHttp's wrapper before reaching
 * the caller. serverIp, the Baidu address and the logout listener are state shared by every
 * caller.
 */
package com.obdavex.http.api;

import android.content.Context;
import android.util.Log;

import com.obdavex.http.R;
import com.obdavex.http.base.BaseHttp;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http工具类 用来处理http操作，需初始化HttpUtil操作类 HttpUtil.init(this)
 * 
 */
public class HttpUtil implements BaseHttp {
	protected static final String TAG = HttpUtil.class.getName();

	/**
	 * Set only by the first init call; requestHttp loads error-message strings from it for every
	 * non-200 response.
	 */
	private static Context mContext;
	/**
	 * 单例模式
	 */
	private static HttpUtil httpUtil = null;
	/**
	 * 服务器地址和端口号
	 */
	private String serverIp = null;

	/**
	 * Servlet path that both setUrl overloads put after the server address.
	 */
	private final String system = "summitplus/api/AppClientServlet";
	private final String serviceName = "?serviceName=";
	private final String method = "&method=";
	/**
	 * Written before every argument, so each argument becomes its own arguments[] pair in the
	 * query.
	 */
	private final String arguments = "&arguments[]=";
	/**
	 * Both timeouts are in milliseconds, 15 seconds each, and execute applies them to every
	 * request.
	 */
	private int connectionTimeout = 15000;
	private int timeout = 15000;
	// 线程池
	private ExecutorService service = Executors.newCachedThreadPool();
	private final int socketBufferSize = 8 * 1024;
	private final String encode = "utf-8";
	
	/**
	 * Base address for setBaiduUrl; it ends with '?' so the query parameters follow directly.
	 */
	private String baiduMap = "http://api.map.baidu.com/geoconv/v1/?";
	private OnLogoutListener onLogoutListener = null;
	/**
	 * Any URL containing this text skips resolveUrl in doGet and doPost and is sent exactly as
	 * given.
	 */
	private String baiduStr = "api.map.baidu.com";
	
	/**
	 * Creates the instance lazily; later calls return the same object and do not replace the
	 * stored Context.
	 */
	public static HttpUtil init(Context context) {
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
			HttpUtil.mContext = context;
		}
		return httpUtil;
	}

	private HttpUtil() {

	}

	/*
	 * 执行get请求
	 * 
	 * @param strUrl http请求地址
	 */
	@Override
	public void doGet(final String strUrl, final RequestHttpCallback callback) {
		try {
			HttpGet httpGet=null;
			// A null URL, for example from setUrl before any server IP is set, sends nothing and
			// never calls the callback.
			if (strUrl != null) {
				if (!strUrl.contains(baiduStr)) {
					// Servlet URLs carry raw arguments, so they go through resolveUrl for quoting;
					// Baidu URLs from setBaiduUrl are used as they are.
					URI uri = resolveUrl(strUrl);
					httpGet = new HttpGet(uri);
				}else{
					httpGet = new HttpGet(strUrl);
				}
				execute(callback, true, httpGet, null);
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Failures in building the request are reported as a null result, the same signal
			// execute uses.
			callback.callback(null);
		}
	}

	@Override
	/*
	 * 执行请求post的方式
	 */
	public void doPost(String strUrl,final RequestHttpCallback callback,
			String... params) {
		try {
			HttpPost httpPost = null;
			if (strUrl != null) {
				if (!strUrl.contains(baiduStr)) {
					URI uri = resolveUrl(strUrl);
					httpPost = new HttpPost(uri);
				}else{
					httpPost = new HttpPost(strUrl);
				}
				List<BasicNameValuePair> lists = null;

				// requestIsSync calls this with no extra arguments, so params is an empty array,
				// not null, and an empty form body is still attached.
				if (params != null) {// post参数
					lists = new LinkedList<BasicNameValuePair>();
					for (String str : params) {
						// Each string is used as both the field name and its value.
						lists.add(new BasicNameValuePair(str, str));
					}
				}
				if (lists != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(lists,
							encode));
				}
				execute(callback, false, null, httpPost);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.callback(null);
		}
	}
	
	/**
	 * 解析http请求，主要是解析url里面有中文编码
	 */
	public URI resolveUrl(String strUrl){
		URI uri = null;
		try {
			// Splitting the URL into protocol, authority, path and query lets the multi-argument
			// URI constructor quote characters that are illegal in each part. That constructor
			// always quotes '%', so URLs must arrive unencoded: an existing %20 would become
			// %2520.
			URL url = new URL(strUrl);
			try {
				String hostAndPort="";
				if (url.getPort()!=-1) {// 判断url是否由端口号
					hostAndPort=url.getHost()+":"+url.getPort();
				}else{
					hostAndPort=url.getHost();
				}
				// Any fragment is dropped by passing null.
				uri = new URI(url.getProtocol(),hostAndPort,url.getPath(),url.getQuery(),null);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Null when either parsing step fails; the exception is only printed.
		return uri;
	}
	
	public void execute(RequestHttpCallback callback,boolean isGet,HttpGet httpGet,HttpPost httpPost){
		try {
		// A new client is created for each call, so nothing is shared between requests and the
		// settings below affect this request only.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();// 超时设置
		if(params==null){
			params=new BasicHttpParams();
		}
		HttpConnectionParams.setConnectionTimeout(params,
				connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		HttpConnectionParams.setSocketBufferSize(params,
				socketBufferSize);
		
		HttpResponse response=null;
		// The isGet flag chooses the branch; if the matching request is null, the method returns
		// without calling the callback.
		if(isGet){
			if(httpGet==null){
				return;
			}
			httpGet.setParams(params);
			response = httpClient.execute(httpGet);
		}else{
			if(httpPost==null){
				return;
			}
			httpPost.setParams(params);
			response = httpClient.execute(httpPost);
		}
			HttpResult httpResult = new HttpResult();
			// Every status is passed on, errors included; requestHttp decides what a non-200 code
			// means.
			httpResult.setCode(response.getStatusLine()
					.getStatusCode());
			String result = EntityUtils
					.toString(response.getEntity(), encode);
			httpResult.setResult(result);
			callback.callback(httpResult);
		} catch (Exception e) {
			e.printStackTrace();
			callback.callback(null);
		} finally {
			// Aborting in finally releases the request whether execution succeeded or threw.
			if (httpGet != null) {
				httpGet.abort();
			}
			if (httpPost != null) {
				httpPost.abort();
			}
		}
	}
	

	/**
	 * 请求地址是否同步
	 * 
	 * @param url
	 * @param callback
	 */
	@Override
	public void requestIsSync(final String url, boolean isSync,
			final boolean isGet, final RequestHttpCallback callback) {
		// In sync mode the request and its callback run on the calling thread and block it up to
		// the timeouts. Async mode runs both on a pool thread, so callbacks must not touch views
		// directly.
		if (isSync) {
			if (isGet) {
				doGet(url, callback);
			} else {
				doPost(url, callback);
			}
		} else {
			service.execute(new Runnable() {
				@Override
				public void run() {
					if (isGet) {
						doGet(url, callback);
					} else {
						doPost(url, callback);
					}

				}
			});
		}
	}

	public String getServerIp() {
		return serverIp;
	}

	public String setServerIp(String serverIp) {
		this.serverIp = serverIp;
		return this.serverIp;
	}

	/**
	 * 设置百度坐标转换服务地址；含该地址的请求照原样发送
	 */
	public void setBaiduMap(String baiduMap) {
		this.baiduMap = baiduMap;
		// The whole address also becomes the bypass marker, so only URLs containing this full
		// prefix skip resolveUrl.
		this.baiduStr = baiduMap;
	}

	@Override
	public String setUrl(String serviceName, String method, String... args) {
		String httpUrl = null;
		if (serverIp != null) {// 判断是否设置ip
			StringBuffer sb = new StringBuffer();
			if (!serverIp.contains("http"))
				sb.append("http://").append(serverIp);
			else
				sb.append(serverIp);
			// system is a non-null constant, so this check always passes.
			if (system != null) {
				sb.append("/").append(system);
				if (serviceName != null) {
					sb.append("?serviceName=").append(serviceName);
					if (method != null) {
						sb.append("&method=").append(method);
						if (args != null) {
							// Arguments are appended raw and quoted later by resolveUrl; a null
							// element appends the text 'null'.
							for (String arg : args) {
								sb.append(arguments).append(arg);
							}
						}
						Log.i(TAG, "httpUrl:" + sb.toString());
						httpUrl = sb.toString();
					}
				}
			}
		}
		return httpUrl;
	}

	/**
	 * http请求
	 * 
	 * @param url
	 *            http地址
	 * @param callback
	 *            回调方法
	 */
	@Override
	public void requestHttp(String url, boolean isSync, boolean isGet,
			final RequestHttpCallback callback) {
		// Wraps the caller's callback so that status and server error codes are interpreted before
		// the caller sees the result.
		requestIsSync(url, isSync, isGet, new RequestHttpCallback() {

			@Override
			public void callback(HttpResult httpResult) {
				try {
					// A null result, from a build, network or read failure, is forwarded
					// unchanged.
					if (httpResult == null) {
						callback.callback(httpResult);
					} else {
						String result = httpResult.getResult();
						Log.i(TAG, "result:" + result);
						// On HTTP 200 the body is passed on without JSON parsing.
						if (httpResult.getCode() == 200) {
							httpResult.setCode(httpResult.getCode());
							httpResult.setResult(result);
							callback.callback(httpResult);
						} else {
							// Any other status expects a JSON body with an integer 'code'. A body
							// that is not JSON, or a code that is not an integer, throws and ends
							// in the catch below.
							JSONObject jsonObject = new JSONObject(result);
							// The server's code replaces the HTTP status. For example, status 500
							// with body {"code":1001} leaves code 1001 and sets the localized 1001
							// string.
							httpResult.setCode((Integer) jsonObject.get("code"));
							switch (httpResult.getCode()) {
							case 1000:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1000));
								break;
							case 1001:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1001));
								break;
							case 1002:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1002));
								break;
							case 1003:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1003));
								break;
							case 1004:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1004));
								break;
							case 1005:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1005));
								break;
							case 1006:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1006));
								break;
							case 1007:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1007));
								break;
							case 1008:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1008));
								break;
							case 1010:
								// Code 1010 also notifies the logout listener, on the callback's
								// thread, before the message is set.
								if(onLogoutListener!=null){
									onLogoutListener.logout(1010, mContext.getResources().getString(R.string.string_error_code_1010));
								}
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_1010));
								break;
							case 2000:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2000));
								break;
							case 2001:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2001));
								break;
							case 2002:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2002));
								break;
							case 2003:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2003));
								break;
							case 2004:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2004));
								break;
							case 2005:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2005));
								break;
							case 2006:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2006));
								break;
							case 2007:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2007));
								break;
							case 2008:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2008));
								break;
							case 2009:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2009));
								break;
							case 2011:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2011));
								break;
							case 2016:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2016));
								break;
							case 2018:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_2018));
								break;
							case 3001:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_3001));
								break;
							case 3002:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_3002));
								break;
							case 3003:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_3003));
								break;
							case 5000:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_5000));
								break;
							case 5001:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_5001));
								break;
							case 5002:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_5002));
								break;
							case 5003:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_5003));
								break;
							case 5004:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_5004));
								break;
							case 9999:
								httpResult.setMessage(mContext.getResources().getString(R.string.string_error_code_9999));
								break;
							default:
								// Codes not listed above take the server's 'message' field, which
								// must be a string or the cast throws.
								httpResult.setMessage((String) jsonObject.get("message"));
								break;
							}

							httpResult.setResult(result);
							// The caller receives the raw body, the parsed object and the message
							// together.
							httpResult.setJsonObject(jsonObject);
							callback.callback(httpResult);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (httpResult == null) {
						httpResult = new HttpResult();
					}
					// Code -1 with null message and result marks a failure while handling the
					// result. The try also covers the caller's callback, so an exception thrown
					// there lands here and the callback runs a second time.
					httpResult.setCode(-1);
					httpResult.setMessage(null);
					httpResult.setResult(null);
					callback.callback(httpResult);
				}
			}
		});
	}

	@Override
	public String setUrl(String serviceName, String method,
			JSONObject jsonObject, String... args) {
		// Follows the same build and null rules as the other setUrl, then adds the JSON text as
		// the last arguments[] value. For example, {"id":1} adds '&arguments[]={"id":1}', and
		// resolveUrl later quotes its braces and quotes.
		String httpUrl = null;
		if (serverIp != null) {// 判断是否设置ip
			StringBuffer sb = new StringBuffer();
			if (!serverIp.contains("http"))
				sb.append("http://").append(serverIp);
			else
				sb.append(serverIp);
			if (system != null) {
				sb.append("/").append(system);
				if (serviceName != null) {
					sb.append("?serviceName=").append(serviceName);
					if (method != null) {
						sb.append("&method=").append(method);
						if (args != null) {
							for (String arg : args) {
								sb.append(arguments).append(arg);
							}
						}
						if(jsonObject!=null){
							sb.append(arguments).append(jsonObject.toString());
						}
						Log.i(TAG, "httpUrl:" + sb.toString());
						httpUrl = sb.toString();
					}
				}
			}
		}
		return httpUrl;
	}

	@Override
	public String setBaiduUrl(JSONObject jsonObject) {
		// Adds only keys that are present and non-null; from and to use -1 to mean absent. For
		// example, {"coords":"114.2,30.5","from":1,"to":5} gives the base address plus
		// 'coords=114.2,30.5&from=1&to=5'. A null jsonObject returns the bare base address.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append(baiduMap);
			String coords=null;//地理坐标，两组坐标点以“;”分隔
			Integer from=-1;//源坐标类型:1 （GPS设备获取的角度坐标，wgs84坐标）；2 （GPS获取的度坐标，wgs84坐标）；3 （搜狗地图所用坐标，类似mc坐标）；4 （火星坐标）； 5 （3中列举的地图坐标对应的米制坐标）； 6 （百度地图所用米制坐标）；
			Integer to=-1;//目标坐标类型：5 （百度地图所使用坐标类型，bdmc）; 6（百度地图所使用坐标类型，bd09ll）
			String ak=null;//开发者在百度地图开发者平台申请得到的密钥 ，必选。若无，请访问http://developer.baidu.com
			if (jsonObject!=null) {
				if (!jsonObject.isNull("coords")) {
					coords=(String) jsonObject.get("coords");
				}
				if (!jsonObject.isNull("from")) {
					// from and to must be JSON integers. Another type throws ClassCastException,
					// which the catch swallows, and only the parts appended so far are returned.
					from=(Integer) jsonObject.get("from");
				}
				if (!jsonObject.isNull("to")) {
					to=(Integer) jsonObject.get("to");
				}
				if (!jsonObject.isNull("ak")) {
					ak=(String) jsonObject.get("ak");
				}
				
				if (coords!=null) {
					sb.append("coords=").append(coords);
				}
				
				if (from!=-1) {
					sb.append("&from=").append(from);
				}
				
				if(to!=-1){
					sb.append("&to=").append(to);
				}
				
				if (ak!=null) {
					sb.append("&ak=").append(ak);
				}
				
			}
			// 日志中不输出密钥
			String logUrl = (ak != null && ak.length() > 0) ? sb.toString().replace(ak, "***") : sb.toString();
			Log.i(TAG, "httpUrl:" + logUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * 回调，当出现1010时退出登录
	 * @param onLogoutListener
	 */
	public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
		// Replaces any earlier listener; null turns off the 1010 notification.
		this.onLogoutListener = onLogoutListener;
	}
	/**
	 * Called on the thread that runs the request callback, which is a pool thread for async
	 * requests.
	 */
	public interface OnLogoutListener{
		/**
		 * 退出登录
		 */
		public void logout(int code,String message);
	}
}
