package com.obdavex.summitplus.app.server;

import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;

import org.json.JSONObject;

/**
 * Account requests; the varargs token lets calls that need no login, such as registration, omit
 * it.
 */
public interface UserHttpServer {
	/**
	 * 用户登陆 (callback/账号/密码)
	 * @param callback
	 * @param email
	 * @param password
	 */
	public void requestLogin(String email, String password,
			UserHttpServerImpl.HttpLoginCallback callback);

	/**
	 * 用户注册  (callback/jsonObject employeeSchema/ token）
	 * @param callback
	 * @param jsonObject
	 * @param token
	 */
	public void requestRegister(JSONObject jsonObject,
			UserHttpServerImpl.HttpRegisterCallback callback, String... token);

	/**
	 * 检查邮件是否已经存在 (callback/jsonObject userEmail)
	 * @param callback
	 * @param jsonObject
	 */
	public void requestCheckEmailExist(JSONObject jsonObject,
			UserHttpServerImpl.HttpCheckEmailCallback callback);
	
	/**
	 * 发送短信验证码 (callback/jsonObject userTelePhone)
	 * @param callback
	 * @param jsonObject
	 */
	public void requestSendSMSConfirmCode(JSONObject jsonObject,
			UserHttpServerImpl.HttpSendSMSConfirmCodeCallback callback);
	
	/**
	 * 忘记密码(callback/jsonObject employeeSchema)
	 * @param callback
	 * @param jsonObject
	 */
	public void requestForgetPwd(JSONObject jsonObject,
			UserHttpServerImpl.HttpForgetPasswordCallback callback);

	/**
	 * 返回用户资料 （callback/用户ID/token）
	 * @param callback
	 * @param intUserId
	 * @param strToken
	 */
	public void requestUserProfile(int intUserId, String strToken,
			UserHttpServerImpl.HttpUserInfoCallback callback);

	/**
	 * 更新用户个人信息 (callback/jsonObject employeeSchema/token)
	 * @param callback
	 * @param jsonObject
	 * @param token
	 */
	public void requestModifyUserProfile(JSONObject jsonObject,
			UserHttpServerImpl.HttpModifyUserProfileCallback callback, String... token);

	/**
	 * 更新用户密码 (callback/jsonObject employeeSchema/token)
	 * @param callback
	 * @param jsonObject
	 * @param token
	 */
	public void requestModifyPwd(JSONObject jsonObject,
			UserHttpServerImpl.HttpModifyPasswordCallback callback, String... token);
}
