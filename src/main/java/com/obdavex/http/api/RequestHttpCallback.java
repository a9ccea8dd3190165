/*
 * Abstract receiver for request outcomes: HttpUtil passes callback an HttpResult, or null when the
 * request could not be built, sent or read. The static counters are mutable ints that start at
 * zero.
 */
package com.obdavex.http.api;

public abstract class RequestHttpCallback {

	/**
	 * 请求http失败
	 */
	public static int requestHttpFail = 0;

	/**
	 * 登陆失败
	 */
	public static int requestHttpUserLoginFail = 0;

	/**
	 * 初始化Profile失败
	 */
	public static int requestHttpUserProFileFail = 0;

	/**
	 * 初始化用户信息失败
	 */
	public static int requestHttpUserFail = 0;

	/**
	 * 初始化summit失败
	 */
	public static int requestHttpSummitFail = 0;
	/**
	 * 请求http session失败
	 */
	public static int requestHttpSessionFail = 0;

	public abstract void callback(HttpResult result);
}
