/*
 * Wraps a lower-level user HTTP client as a process-wide singleton that the rest of the app
 * reaches through init. Each request method builds its URL with the shared HttpServer.setUrl from
 * a service constant, an action constant and a JSON body or id, then hands it to the library
 * client with an anonymous RequestHttpCallback. That callback turns the HttpResult into a success
 * flag and a message on one of the nested callback interfaces. Login and profile responses are
 * also parsed into a UserInfo, published in MainApplication.USER_INFO and written to the
 * "userinfo" table. init must run before any request, because the constructor and every callback
 * read the static context.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.HttpServer;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.util.MLog;

import java.util.Vector;

import org.json.JSONObject;

public class UserHttpServerImpl implements UserHttpServer {
	/**
	 * Log tag taken from HttpServerImpl's class name, so this class logs under that name.
	 */
	private static final String TAG = HttpServerImpl.class.getName();

	// ===========================================================
	// Fields
	// ===========================================================
	private static UserHttpServerImpl userServerImpl = null;
	/**
	 * Set once by the first init call. The constructor uses it, and every callback uses it to read
	 * string resources.
	 */
	private static Context context = null;
	/**
	 * Library client that performs the requests; init creates it right after the singleton
	 * instance.
	 */
	private static com.obdavex.http.user.api.server.UserHttpServer userHttpServer = null;
	/**
	 * Shared URL builder used by every request method.
	 */
	private static HttpServer httpServer = null;
	/**
	 * Created lazily by the login and profile paths the first time either needs to write to the
	 * database.
	 */
	private IDataBaseDao dbDao = null;

	// ===========================================================
	// Constructors
	// ===========================================================
	private UserHttpServerImpl() {
		// Reads the static context, so init has to assign context before it calls this
		// constructor.
		httpServer = HttpServerImpl.init(context);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public static UserHttpServerImpl init(Context mContext) {
		// Only the first call builds anything. Later calls ignore their mContext and return the
		// existing instance.
		if (userServerImpl == null) {
			context = mContext;
			userServerImpl = new UserHttpServerImpl();
			// new Handler() binds to the Looper of the calling thread, so the first init must run
			// on a thread that has one, such as the main thread.
			userHttpServer = new com.obdavex.http.user.api.server.impl.UserHttpServerImpl(context, new Handler());
		}
		return userServerImpl;
	}

	/**
	 * The instance lock is held only while the request is built and handed off. The callback body
	 * itself takes no lock.
	 */
	@Override
	public synchronized void requestLogin(final String userName, final String password, final HttpLoginCallback callback) {
		// A null name or password returns without calling the callback, so the caller gets no
		// reply at all.
		if (userName == null || password == null)
			return;
		try {
			JSONObject jsonObject = new JSONObject();
			if (userName != null) {
				jsonObject.put("loginaccount", userName);
			}
			if (password != null) {
				jsonObject.put("password", password);
			}

			// Created here so the response callback below can store the account.
			if (dbDao == null) {
				dbDao = new DataBaseDao(context);
			}

			// setUrl combines the UserService path, the userLogin action and the JSON body
			// carrying loginaccount and password.
			userHttpServer.requestLogin(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.userLogin, jsonObject), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						// A null result means no response arrived, and the login-null message is
						// reported.
						if (httpResult == null) {
							callback.isLogin(false, null, context.getResources().getString(R.string.string_login_null_message));
						} else {
							if (httpResult.getCode() == 200) {
								String result = httpResult.getResult();
								// The length check rejects bodies of at most two characters such
								// as "{}". Those still count as a successful login, but with a
								// null user and a null message.
								if (result != null && result.length() > 2) {
									JSONObject jsonObject = new JSONObject(result);
									// A missing or JSON-null useruid becomes -1. A value that is
									// not an Integer throws ClassCastException, which the catch
									// below reports as a data error.
									Integer uid = jsonObject.isNull("useruid") ? -1 : (Integer) jsonObject.get("useruid");
									String token = jsonObject.isNull("token") ? null : (String) jsonObject.get("token");
									String logo = jsonObject.isNull("logo") ? null : (String) jsonObject.get("logo");
									UserInfo userInfo = null;
									// A UserInfo is built only for a non-blank token. Otherwise
									// USER_INFO is set to null below.
									if (token != null && !token.trim().equals("")) {
										Log.i(TAG, "requestLogin: token received");
										userInfo = new UserInfo(uid, token, logo);
										userInfo.setValidate(true);
									}
									MainApplication.USER_INFO = userInfo;
									MLog.logInfo(TAG, "requestLogin是否通过token验证:" + MainApplication.USER_INFO.isValidate());

									// Column names and values are paired by position: column 11
									// gets the uid, column 9 the user name and column 7 the
									// password. The same indices carry the same values in
									// requestUserProfile, so both vectors must keep this order.
									String[] columns = context.getResources().getStringArray(R.array.string_user_columns);
									Vector<String> vcColumns = new Vector<String>();
									vcColumns.add(columns[11]);
									vcColumns.add(columns[9]);
									vcColumns.add(columns[7]);

									Vector<String> vcParams = new Vector<String>();
									vcParams.add(String.valueOf(uid));
									vcParams.add(userName);
									vcParams.add(password);
									// replaceData writes the three pairs into the "userinfo"
									// table.
									dbDao.replaceData("userinfo", vcColumns, vcParams);

									callback.isLogin(true, userInfo, context.getResources().getString(R.string.string_login_success_message));
								} else {
									callback.isLogin(true, null, null);
								}

							} else {
								// For a non-200 code the server's own message is passed to the
								// caller.
								callback.isLogin(false, null, httpResult.getMessage());
							}
						}
					} catch (Exception e) {
						// Covers parse errors, failed casts, resource lookups and the database
						// write, and reports all of them as a data error.
						e.printStackTrace();
						callback.isLogin(false, null, context.getResources().getString(R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Catches failures while building the JSON body or dispatching the request.
			callback.isLogin(false, null, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public synchronized void requestRegister(JSONObject jsonObject, final HttpRegisterCallback callback, String... token) {
		try {
			// The optional token varargs go straight to setUrl. Only the status code is checked
			// and the response body is ignored.
			userHttpServer.requestRegister(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.userRegister, jsonObject, token), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						if (httpResult == null) {
							callback.isRegister(false, context.getResources().getString(R.string.string_login_null_message));
						} else {
							if (httpResult.getCode() == 200) {
								callback.isRegister(true, context.getResources().getString(R.string.string_register_message));
							} else {
								callback.isRegister(false, httpResult.getMessage());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isRegister(false, context.getResources().getString(R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isRegister(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public synchronized void requestForgetPwd(JSONObject jsonObject, final HttpForgetPasswordCallback callback) {

		try {
			// Sends a null token. On success the caller receives the server's message rather than
			// a resource string.
			userHttpServer.requestForgetPwd(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.forgetPW, jsonObject, null),
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								if (httpResult == null) {
									callback.isForgetPassword(false, context.getResources().getString(R.string.string_login_null_message));
								} else {
									if (httpResult.getCode() == 200) {
										callback.isForgetPassword(true, httpResult.getMessage());
									} else {
										callback.isForgetPassword(false, httpResult.getMessage());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback.isForgetPassword(false, context.getResources().getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// The outer failure here passes a null message, not the data-error string that the
			// callback's catch uses.
			callback.isForgetPassword(false, null);
		}
	}

	@Override
	public synchronized void requestUserProfile(int id, String token, final HttpUserInfoCallback callback) {
		try {
			// Queries UserQueryService by the numeric id turned into a string, rather than with a
			// JSON body.
			userHttpServer.requestUserProfile(httpServer.setUrl(HttpServerImpl.UserQueryService, HttpServerImpl.getUserProfile, String.valueOf(id), token), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					// The null check sits outside the try, so only the branch below is guarded
					// against exceptions.
					if (httpResult == null) {
						callback.isUserInfo(false, null, context.getResources().getString(R.string.string_login_null_message));
					} else {
						try {
							if (httpResult.getCode() == 200) {
								String result = httpResult.getResult();
								if (result != null && result.length() > 2) {
									JSONObject jsonObject = new JSONObject(result);
									Integer uid = jsonObject.isNull("useruid") ? -1 : (Integer) jsonObject.get("useruid");
									String email = jsonObject.isNull("email") ? null : (String) jsonObject.get("email");
									String passwordhash = jsonObject.isNull("passwordhash") ? null : (String) jsonObject.get("passwordhash");
									String firstname = jsonObject.isNull("firstname") ? null : (String) jsonObject.get("firstname");
									String lastname = jsonObject.isNull("lastname") ? null : (String) jsonObject.get("lastname");
									String jobtitle = jsonObject.isNull("jobtitle") ? null : (String) jsonObject.get("jobtitle");
									String telephone = jsonObject.isNull("telephone") ? null : (String) jsonObject.get("telephone");
									String company = jsonObject.isNull("company") ? null : (String) jsonObject.get("company");
									String introduction = jsonObject.isNull("introduction") ? null : (String) jsonObject.get("introduction");
									String website = jsonObject.isNull("website") ? null : (String) jsonObject.get("website");
									// getLong accepts qq whether it was parsed as Integer or Long.
									// A missing value becomes -1, which is stored as the string
									// "-1".
									long qq = jsonObject.isNull("qq") ? -1 : jsonObject.getLong("qq");
									String wechat = jsonObject.isNull("wechat") ? null : (String) jsonObject.get("wechat");
									String logo = jsonObject.isNull("logo") ? null : (String) jsonObject.get("logo");
									String resultToken = jsonObject.isNull("token") ? null : (String) jsonObject.get("token");
									UserInfo userInfo = null;
									if (resultToken != null && !resultToken.trim().equals("")) {
										Log.i(TAG, "requestUserProfile: token received");
										// The bitmap is carried over from the current USER_INFO,
										// because the response does not contain one.
										userInfo = new UserInfo(uid, email, passwordhash, firstname, lastname, jobtitle, telephone, company, introduction, website, qq, wechat, logo, resultToken, MainApplication.USER_INFO.getBitmap());
										userInfo.setValidate(true);
										// Marks that the full profile, not just the login token,
										// has been loaded.
										userInfo.setProfile(true);
									}
									MainApplication.USER_INFO = userInfo;
									MLog.logInfo(TAG, "requestUserProfile是否通过token验证:" + MainApplication.USER_INFO.isValidate());
									MLog.logInfo(TAG, "requestUserProfile是否获取到资料:" + MainApplication.USER_INFO.isProfile());

									// Twelve columns are paired with twelve values by position: 0
									// company, 2 lastname, 3 introduction, 4 jobtitle, 5
									// firstname, 6 logo, 7 password, 8 qq, 9 account, 11 uid, 12
									// website, 13 wechat. Indices 1 and 10 are skipped, and email,
									// telephone and passwordhash are not stored.
									String[] columns = context.getResources().getStringArray(R.array.string_user_columns);
									Vector<String> vcColumns = new Vector<String>();
									vcColumns.add(columns[0]);
									vcColumns.add(columns[2]);
									vcColumns.add(columns[3]);
									vcColumns.add(columns[4]);
									vcColumns.add(columns[5]);
									vcColumns.add(columns[6]);
									vcColumns.add(columns[7]);
									vcColumns.add(columns[8]);
									vcColumns.add(columns[9]);
									vcColumns.add(columns[11]);
									vcColumns.add(columns[12]);
									vcColumns.add(columns[13]);

									Vector<String> vcParams = new Vector<String>();
									vcParams.add(company);
									vcParams.add(lastname);
									vcParams.add(introduction);
									vcParams.add(jobtitle);
									vcParams.add(firstname);
									vcParams.add(logo);
									// The password and account come from MainApplication's login
									// fields, not from this response, so they keep matching what
									// requestLogin stored under columns 7 and 9.
									vcParams.add(MainApplication.LOGIN_PASSWORD);
									vcParams.add(String.valueOf(qq));
									vcParams.add(MainApplication.LOGIN_ACCOUNT);
									vcParams.add(String.valueOf(uid));
									vcParams.add(website);
									vcParams.add(wechat);
									// Also created here, because a profile request can arrive
									// before any login in this process.
									if (dbDao == null) {
										dbDao = new DataBaseDao(context);
									}
									dbDao.replaceData("userinfo", vcColumns, vcParams);

									// Success is reported with a null message. A body of at most
									// two characters also reports success, but with a null user.
									callback.isUserInfo(true, userInfo, null);
								} else {
									callback.isUserInfo(true, null, null);
								}
							} else {
								callback.isUserInfo(false, null, httpResult.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.isUserInfo(false, null, context.getResources().getString(R.string.string_data_error_message));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isUserInfo(false, null, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public synchronized void requestModifyUserProfile(JSONObject jsonObject, final HttpModifyUserProfileCallback callback, String... token) {
		try {
			// Sends the edited profile to the userProfileModify action. Only the status code
			// decides the outcome.
			userHttpServer.requestModifyUserProfile(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.userProfileModify, jsonObject, token), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						if (httpResult == null) {
							callback.isModifyUserProfile(false, context.getResources().getString(R.string.string_login_null_message));
						} else {
							if (httpResult.getCode() == 200) {
								// The success text is a local resource string, and the server's
								// message is used only for failures.
								callback.isModifyUserProfile(true, context.getResources().getString(R.string.string_modify_user_message));
							} else {
								callback.isModifyUserProfile(false, httpResult.getMessage());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isModifyUserProfile(false, context.getResources().getString(R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isModifyUserProfile(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public synchronized void requestModifyPwd(JSONObject jsonObject, final HttpModifyPasswordCallback callback, String... token) {
		try {
			// Same flow as the profile change, with the userPWModify action and its own success
			// string.
			userHttpServer.requestModifyPwd(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.userPWModify, jsonObject, token), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						if (httpResult == null) {
							callback.isModifyPassword(false, context.getResources().getString(R.string.string_login_null_message));
						} else {
							if (httpResult.getCode() == 200) {
								callback.isModifyPassword(true, context.getResources().getString(R.string.string_modify_password_message));
							} else {
								callback.isModifyPassword(false, httpResult.getMessage());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isModifyPassword(false, context.getResources().getString(R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isModifyPassword(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	/**
	 * Unlike the methods above, this one and requestSendSMSConfirmCode are not synchronized.
	 */
	@Override
	public void requestCheckEmailExist(JSONObject jsonObject, final HttpCheckEmailCallback callback) {
		try {
			// Queries UserQueryService with the checkTelephoneExist action and a null token.
			userHttpServer.requestCheckEmailExist(httpServer.setUrl(HttpServerImpl.UserQueryService, HttpServerImpl.checkTelephoneExist, jsonObject, null),
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult result) {
							try {
								if (result == null) {
									callback.isSuccess(false, context.getResources().getString(R.string.string_login_null_message));
								} else {
									if (result.getCode() == 200) {
										String key = result.getResult();
										// A body longer than two characters is passed back as key.
										// A shorter one still reports success, but with a null
										// key.
										if (key != null && key.length() > 2) {
											callback.isSuccess(true, key);
										} else {
											callback.isSuccess(true, null);
										}
									} else {
										callback.isSuccess(false, result.getMessage());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback.isSuccess(false, context.getResources().getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public void requestSendSMSConfirmCode(JSONObject jsonObject, final HttpSendSMSConfirmCodeCallback callback) {
		try {
			// Posts to the sendSMSConfirmCode action on UserService with a null token.
			userHttpServer.requestSendSMSConfirmCode(httpServer.setUrl(HttpServerImpl.UserService, HttpServerImpl.sendSMSConfirmCode, jsonObject, null),
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult result) {
							try {
								if (result == null) {
									callback.isSuccess(false, null, context.getResources().getString(R.string.string_login_null_message));
								} else {
									if (result.getCode() == 200) {
										String key = result.getResult();
										if (key != null && key.length() > 2) {
											// On success the body goes out as key and the server
											// message goes with it.
											callback.isSuccess(true, result.getResult(), result.getMessage());
										} else {
											callback.isSuccess(true, null, result.getMessage());
										}
									} else {
										callback.isSuccess(false, null, result.getMessage());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback.isSuccess(false, null, context.getResources().getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, null, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	public interface HttpLoginCallback {
		/**
		 * isLogin can be true while userInfo is null, either when the body is at most two
		 * characters or when the returned token is blank.
		 */
		public void isLogin(boolean isLogin, UserInfo userInfo, String message);
	}

	public interface HttpCheckEmailCallback {
		/**
		 * On failure the second argument holds the error message instead of a key.
		 */
		public void isSuccess(boolean isSuccess, String key);
	}

	public interface HttpSendSMSConfirmCodeCallback {
		/**
		 * key is non-null only for a successful response whose body is longer than two characters.
		 */
		public void isSuccess(boolean isSuccess, String key, String message);
	}

	public interface HttpRegisterCallback {
		/**
		 * message is a resource string on success and on local errors, and the server's message on
		 * a non-200 code.
		 */
		public void isRegister(boolean isRegister, String message);
	}

	public interface HttpForgetPasswordCallback {
		/**
		 * message can be null when the request could not be built or dispatched.
		 */
		public void isForgetPassword(boolean isForgetPassword, String message);
	}

	public interface HttpUserInfoCallback {
		/**
		 * On success userInfo is null for a short body or a blank returned token, and message is
		 * always null.
		 */
		public void isUserInfo(boolean isUserInfo, UserInfo userInfo, String message);
	}

	public interface HttpModifyUserProfileCallback {
		/**
		 * Reports whether the server answered 200 to the profile change.
		 */
		public void isModifyUserProfile(boolean isModifyUserProfile, String message);
	}

	public interface HttpModifyPasswordCallback {
		/**
		 * Reports whether the server answered 200 to the password change.
		 */
		public void isModifyPassword(boolean isModifyPassword, String message);
	}
}
