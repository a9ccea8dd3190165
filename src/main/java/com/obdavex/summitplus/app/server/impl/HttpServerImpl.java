/*
 * Builds request addresses for the server by delegating to one HttpFunction, and defines the
 * service-name and method-name strings used to build them. init creates a single shared instance
 * and the HttpFunction on its first call; every instance method goes through that HttpFunction, so
 * init must run before any of them. The server address and the last built URL live in static
 * fields, so all callers share them. Both setUrl overloads overwrite that shared URL; setBaiduUrl
 * only returns its address.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpFunction;
import com.obdavex.http.base.BaseHttpServer;
import com.obdavex.summitplus.app.server.HttpServer;

import org.json.JSONObject;

public class HttpServerImpl implements HttpServer {
	@SuppressWarnings("unused")
	private static final String TAG = HttpServerImpl.class.getName();
	// server of user
	public static final String UserService = "com.obdavex.summitplus.service.UserService";
	// Service of UserQuery
	public static final String UserQueryService = "com.obdavex.summitplus.service.UserQueryService";
	// Service of SummitService
	public static final String SummitService = "com.obdavex.summitplus.service.SummitService";
	// Service of SummitQueryService
	public static final String SummitQueryService = "com.obdavex.summitplus.service.SummitQueryService";
	// Service of DocumentQueryService
	public static final String DocumentQueryService = "com.obdavex.summitplus.service.DocumentQueryService";
	// Service of SpeakerQueryService
	public static final String SpeakerQueryService = "com.obdavex.summitplus.service.SpeakerQueryService";
	// Service of AttendeeQueryService
	public static final String AttendeeQueryService = "com.obdavex.summitplus.service.AttendeeQueryService";
	// Service of SponsorQueryService
	public static final String SponsorQueryService = "com.obdavex.summitplus.service.SponsorQueryService";
	// Service of QuestionQueryService
	public static final String QuestionQueryService = "com.obdavex.summitplus.service.QuestionQueryService";
	// Service of QuestionService
	public static final String QuestionService = "com.obdavex.summitplus.service.QuestionService";
	// Service of SessionService
	public static final String SessionService = "com.obdavex.summitplus.service.SessionService";
	// user's logo
	public final static String USERLOGO = "USERLOGO";
	// Service of SessionQueryService
	public static final String SessionQueryService = "com.obdavex.summitplus.service.SessionQueryService";
	// Service of QuestionaireService
	public static final String QuestionaireService = "com.obdavex.summitplus.service.QuestionaireService";
	// Service of QuestionaireQueryService
	public static final String QuestionaireQueryService = "com.obdavex.summitplus.service.QuestionaireQueryService";
	// a implement of httpServer
	private static HttpServerImpl httpServer = null;
	/**
	 * Set only by the first init call that finds no instance; later calls leave it unchanged.
	 */
	private static Context context = null;
	// a implement of httpFunction
	private static BaseHttpServer httpFunction = null;
	/**
	 * Holds what httpFunction.setServerIp returned, not necessarily the argument; null until
	 * setServerIp is first called.
	 */
	private static String serverIp = null;
	/**
	 * The most recent address from either setUrl overload; setBaiduUrl does not change it.
	 */
	private static String url = null;

	// -----------------------------Methods Header------------------------

	// ******************************************************************************************
	// extends from UserService
	// 登陆
	public static final String userLogin = "userLogin";
	// 注册
	public static final String userRegister = "userRegister";
	// 忘记密码
	public static final String forgetPW = "forgetPW";
	// 修改密码
	public static final String userPWModify = "userPWModify";
	// 修改个人信息
	public static final String userProfileModify = "userProfileModify";
	// 检查电话
	public static final String checkTelephoneExist = "checkTelephoneExist";
	// 发送短信验证码
	public static final String sendSMSConfirmCode = "sendSMSConfirmCode";
	
	// *******************************************************************************************
	// extends from UserQueryService
	// 获取用户信息
	public static final String getUserProfile = "getUserProfile";
	// 检查邮箱
	public static final String checkEmailExist = "checkEmailExist";
	// ********************************************************************************************
	// extends from SummitService
	public static final String addSummit = "addSummit";
	// ********************************************************************************************
	// extends from SummitQueryService
	// 获取大会列表
	public static final String getSummitList = "getSummitList";
	// 获取大会详情
	public static final String getSummitDetail = "getSummitDetail";
	// 获取我的大会列表
	public static final String getMySummitList = "getMySummitList";
	// **********************************************************************************************
	// extends from DocumentQueryService
	// 获取大会资料列表
	public static final String getDocumentList = "getDocumentList";
	// 获取大会论文列表
	public static final String getPaperList = "getPaperList";
	// **********************************************************************************************
	// extends from SpeakerQueryService
	// 获取演讲者列表
	public static final String getSpeakerList = "getSpeakerList";
	// 获取演讲者详情
	public static final String getSpeakerDetail = "getSpeakerDetail";
	// ********************************************************************************************
	// extends from AttendeeQueryService
	// 获取参与者列表
	public static final String getAttendeeList = "getAttendeeList";
	// *********************************************************************************************
	// extends from SponsorQueryService
	// 获取赞助列表
	public static final String getSponsorList = "getSponsorList";
	// 获取赞助者详情
	public static final String getSponsorDetail = "getSponsorDetail";
	// **********************************************************************************************
	// extends from QuestionQueryService
	// 获取问答列表
	public static final String getQuestionList = "getQuestionList";
	// 获取回复列表
	public static final String getReplyList = "getReplyList";
	// ***********************************************************************************************
	// extends from QuestionService
	// 新增问答
	public static final String addQuestion = "addQuestion";
	// 新增回复
	public static final String addReply = "addReply";
	// 修改问答
	public static final String modifyQuestion = "modifyQuestion";
	// 修改回复
	public static final String modifyReply = "modifyReply";
	// 删除回复
	public static final String deleteReply = "deleteReply";
	// 删除问答
	public static final String deleteQuestion = "deleteQuestion";
	// 设置问答投票
	public static final String setQuestionVote = "setQuestionVote";
	// 设置回复投票
	public static final String setAnswerVote = "setAnswerVote";
	// 设置论文
	public static final String setPaper = "setPaper";
	// **********************************************************************************************
	// extends from SessionService
	public static final String setSession = "setSession";
	// **********************************************************************************************
	// extends from SessionQueryService
	public static final String getSessionList = "getSessionList";
	/**
	 * Like the service names above, these method names are plain constants; nothing in this class
	 * joins a method to a service, so callers of setUrl choose each pair.
	 */
	public static final String getSessionDetail = "getSessionDetail";
	public static final String enrollSession = "enrollSession";

	// ----------------------------------------------------------------------------------------
	private HttpServerImpl() {
	}

	public static HttpServerImpl getHttpServer() {
		return httpServer;
	}

	/**
	 * Replaces only the shared instance; context and httpFunction stay as they were. Setting null
	 * makes the next init build a new instance and a new HttpFunction with the context it is
	 * given.
	 */
	public static void setHttpServer(HttpServerImpl httpServer) {
		HttpServerImpl.httpServer = httpServer;
	}

	// 初期化方法
	public static HttpServerImpl init(Context mContext) {
		// Only the first call, or the first after setHttpServer(null), creates anything; otherwise
		// mContext is ignored and the existing instance is returned.
		if (httpServer == null) {
			httpServer = new HttpServerImpl();
			context = mContext;
			// Every instance method delegates to this field, so calling one before init throws a
			// NullPointerException.
			httpFunction = new HttpFunction(context, new Handler());
		}
		return httpServer;
	}

	@Override
	public String setServerIp(String serverIp) {
		// Stores the value HttpFunction reports, so getServerIp returns that value rather than the
		// raw argument.
		HttpServerImpl.serverIp = httpFunction.setServerIp(serverIp);
		return HttpServerImpl.serverIp;
	}

	@Override
	public String getServerIp() {
		// Returns null until setServerIp has been called.
		return serverIp;
	}

	@Override
	public String setUrl(String serviceName, String method, String... args) {
		// Overwrites the shared url; if two addresses are built in turn, getUrl returns the
		// second, whichever caller built it.
		url = httpFunction.setUrl(serviceName, method, args);
		return url;
	}

	@Override
	public String getUrl() {
		// Returns the last address from either setUrl overload, or null if neither has run.
		return url;
	}

	@Override
	public String setUrl(String serviceName, String method,
			JSONObject jsonObject, String... args) {
		// Shares the url field with the other overload, so the last call of either one decides
		// what getUrl returns.
		url = httpFunction.setUrl(serviceName, method, jsonObject, args);
		return url;
	}

	@Override
	public String setBaiduUrl(JSONObject jsonObject) {
		// The address is only returned, so getUrl keeps giving the last setUrl result.
		return httpFunction.setBaiduUrl(jsonObject);
	}
}
