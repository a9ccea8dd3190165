package com.obdavex.summitplus.app.server;

import org.json.JSONObject;

/**
 * HttpServer接口定义了request/response处理的接口
 * 
 */
public interface HttpServer {

	/**
	 * 设置HttpServer的serverIP地址
	 * @param serverIp
	 *            IP地址
	 * @return IP地址
	 */
	public String setServerIp(String serverIp);

	/**
	 * 返回HttpServer的ServerIP地址
	 * @return
	 */
	public String getServerIp();
	
	/**
	 * 设置HttpServer的url
	 * @param serviceName
	 * @param method
	 * @param args
	 * @return
	 */
	public String setUrl(String serviceName, String method, String... args);
	
	/**
	 * 获得HttpServer的url
	 * @return
	 */
	public String getUrl();
	
	/**
	 * Same as the other setUrl, but also appends a JSON argument; the resulting address replaces
	 * the stored url.
	 */
	public String setUrl(String serviceName, String method,JSONObject jsonObject, String... args);
	
	/**
	 * Builds a map service address from the JSON; unlike setUrl, this does not change the stored
	 * url.
	 */
	public String setBaiduUrl(JSONObject jsonObject);
	
}
