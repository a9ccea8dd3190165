/*
 * Wraps a session HTTP client from the http library with JSON request building and response
 * parsing, turning the JSON replies into Session, Room and Speaker objects and reporting back
 * through the four callback interfaces declared at the end. init must run first, because every
 * method relies on the static Context, the library client, the shared HttpServer used to build
 * URLs, and the MainApplication used to format dates. Each request method puts its arguments into
 * a JSON parameter object and passes it through httpServer.setUrl. An anonymous
 * RequestHttpCallback then sorts the HttpResult into one of three cases: null, code 200, or any
 * other code, which forwards the server message. The list request also caches its parsed list
 * under a key built from the request arguments.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Room;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.server.HttpServer;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.util.CacheUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton whose collaborators all live in static fields, so every instance method
 * depends on state that init sets up.
 */
public class SessionHttpServerImpl implements SessionHttpServer {
	private static final String TAG = SessionHttpServerImpl.class.getName();
	
	/**
	 * Holds the single instance; it stays null until init runs, and no other code path creates an
	 * instance.
	 */
	private static SessionHttpServerImpl sessionServerImpl = null;
	
	/**
	 * Assigned only on the first init call and read by the constructor, by resource lookups for
	 * error messages, and by the library client.
	 */
	private static Context context = null;
	
	private static com.obdavex.http.session.api.server.SessionHttpServer sessionHttpServer = null;
	
	private static HttpServer httpServer = null;
	
	private static MainApplication mainApplication = null;

	/**
	 * Reads the static context, which is why init assigns context before it calls this
	 * constructor; reversing those two steps would pass null to HttpServerImpl.init.
	 */
	private SessionHttpServerImpl() {
		httpServer = HttpServerImpl.init(context);
	}
	
	/**
	 * Only the first call uses its argument; later calls ignore mContext and return the existing
	 * instance.
	 */
	public static SessionHttpServerImpl init(Context mContext){
		if(sessionServerImpl == null){
			context = mContext;
			sessionServerImpl = new SessionHttpServerImpl();
			// new Handler() binds to the Looper of the calling thread, so the first init call must
			// come from a thread that has one, such as the main thread.
			sessionHttpServer = new com.obdavex.http.session.api.server.impl.SessionHttpServerImpl(
					context, new Handler());
			// The cast requires the application object to be a MainApplication, which supplies the
			// date conversion helpers used when parsing.
			mainApplication = (MainApplication) context.getApplicationContext();
			
		}
		return sessionServerImpl;
	}
	
	/*************************************	Common Interface Methods	********************************************/
	
	// 请求得到当前用户参加的或当前大会所有的session接口（未登录的用户 useruid 传 -1 或 token 传 null）
	@Override
	public void requestSessionList(final int useruid, final String token, final int summituid, 
			final boolean isLeft, final HttpSessionListCallback callback) {
		// Any exception raised while building parameters or starting the request reaches the catch
		// below and is reported to the callback before this method returns.
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// Credentials are sent only as a pair: a useruid of -1 or a null token means logged
			// out, and neither key is added.
			if(useruid != -1 && token != null){
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			// A summituid of -1 leaves out the summit filter.
			if(summituid != -1){
				jsonObjectParams.put("summituid", summituid);
			}
			sessionHttpServer.requestSessionList(httpServer.setUrl(
					HttpServerImpl.SessionQueryService, 
					HttpServerImpl.getSessionList, 
					jsonObjectParams.toString()), new RequestHttpCallback() {
				//记录缓存名称
				private String cacheName=null;
				/**
				 * 1.解析回调的json数据
				 * 2.放进列表并缓存
				 * 3.返回集合
				 */
				@Override
				public void callback(HttpResult httpResult) {
					try {
						// A null result is reported as a failure using the
						// string_login_null_message text.
						if(httpResult == null){
							callback.isSuccess(false, null, context.getResources().getString(R.string.string_login_null_message));						
						}else if(httpResult.getCode() == 200){
							// A body of two characters or fewer, such as "[]", counts as empty and
							// reaches the success-with-null-list branch further down.
							if(httpResult.getResult() != null && httpResult.getResult().length() > 2){
								/***************	初始化存储的名字	***************/
								//判断是否登录状态
								if(useruid !=-1 && token !=null){
									// The cache key combines login state, summit id and side, for
									// example user 7, summit 3, left side gives "session7_3left"; a
									// logged-out request uses "session" with no user id.
									cacheName="session"+useruid;
								}else{
									cacheName="session";
								}
								if(summituid != -1){
									cacheName=cacheName+"_"+summituid;
								}
								if(isLeft){
									cacheName=cacheName+"left";							
								}else{
									cacheName=cacheName+"right";							
								}
								/***************	初始化结束	***************/
								//初始化
								List<Session> sessionList = new ArrayList<Session>();
								// 用于存放日期天数
								Set<Long> setDateLongs = new TreeSet<Long>();
								// Each array element is cast to JSONObject, and each field is cast
								// to an exact type. A value of a different type throws, and the
								// catch reports it as a data error.
								JSONArray jsonArray = new JSONArray(httpResult.getResult());
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									// Absent or JSON-null fields fall back to -1, null or false.
									Integer sessionuid = -1;
									if (!jsonObject.isNull("sessionuid")) {
										sessionuid = (Integer) jsonObject.get(
												"sessionuid");
									}
									String subject = null;
									if (!jsonObject.isNull("subject")) {
										subject = (String) jsonObject.get("subject");
									}
									Long sessiondate = null;
									if (!jsonObject.isNull("sessiondate")) {
										sessiondate = (Long) jsonObject.get("sessiondate");
									}
									String begintime = null;
									if (!jsonObject.isNull("begintime")) {
										begintime = (String) jsonObject.get("begintime");
									}
									String endtime = null;
									if (!jsonObject.isNull("endtime")) {
										endtime = (String) jsonObject.get("endtime");
									}
									String placename = null;
									if (!jsonObject.isNull("placename")) {
										placename = (String) jsonObject.get("placename");
									}
									boolean ischecked = false;
									if (!jsonObject.isNull("ischecked")) {
										ischecked = (Boolean) jsonObject.get("ischecked");
									}
									
									// 收集需要展示在listview里面的数据的日期
									if(isLeft && jsonObject.isNull("ischecked")){
										//将sessiondate存入set集合
										setDateLongs.add(sessiondate);
									}else if(isLeft){
										//将sessiondate存入set集合
										setDateLongs.add(sessiondate);
									}else if(!isLeft && ischecked){
										//将sessiondate存入set集合
										setDateLongs.add(sessiondate);
									}
									
	
									// 日期格式转换为yyyy年MM月dd日
									String sessiondateFormat = 
											mainApplication.getConvertTime(sessiondate, "yyyy年MM月dd日");
	
									// A Session is built for every element, but it is kept only
									// under the same rule as the date set. On the left side every
									// session is kept, because both isLeft branches add. On the
									// right side only checked ones are kept: with isLeft false and
									// ischecked false, both the session and its date are dropped.
									Session session = new Session(sessionuid, subject, sessiondateFormat,
											sessiondate,
											mainApplication.setSessionDateDifference(sessiondateFormat + begintime,
													sessiondateFormat + endtime), 
											mainApplication.setSessionDate(begintime),
											mainApplication.setSessionDate(endtime), 
											placename, ischecked,
											System.currentTimeMillis(), null);
									// The raw begin and end strings are stored separately because
									// the comparator below sorts on them.
									session.setBegin(begintime);
									session.setEnd(endtime);
									// 将需要展示在listview里面的数据放到列表里面
									if(isLeft && jsonObject.isNull("ischecked")){
										sessionList.add(session);
									}else if(isLeft){
										sessionList.add(session);
									}else if(!isLeft && ischecked){
										sessionList.add(session);
									}
								}
								/***************************  设置DateMap数据结构  ********************************/
								 // 用于显示时间表上面的日期
								Map<String, Long> dateMap = new TreeMap<String, Long>();			
								// Date titles are filled from the sorted TreeSet, so they come out
								// in string order. With the fixed-width yyyy年MM月dd日 pattern,
								// string order matches calendar order.
								Vector<String> dateVc = new Vector<String>(); // 存放日期标题
								// Deduplicates formatted days, so several sessions on the same day
								// produce a single title.
								Set<String> setDateVc = new TreeSet<String>();	
								if(setDateLongs !=null && setDateLongs.size() >0){
									//将set集合转换为list集合
									List<Long> list = new ArrayList<Long>(setDateLongs);
									//使用Collections帮助类对list集合升序排序
									Collections.sort(list);
									// 上面是为了让日期按照升序排序
									for(Long date :list){
										// Two different timestamps on the same day format to the
										// same key. Because the list is ascending, the later put
										// wins and dateMap keeps the larger timestamp for that
										// day.
										String dateStr = 
												mainApplication.getConvertTime(date, 
														"yyyy年MM月dd日");
										setDateVc.add(dateStr);
										dateMap.put(dateStr, date);
									}
									// dateVc receives the titles in the ascending order of the
									// TreeSet.
									dateVc.addAll(setDateVc);
								}
								/***************************  上面是设置DateMap数据结构  ********************************/
								
								//设置日期表数据
								if(sessionList != null && sessionList.size() > 0){
									// Every session in the list shares the same dateMap and dateVc
									// instances rather than its own copy.
									for(int i = 0;i < sessionList.size();i++){
										sessionList.get(i).setDateMap(dateMap);
										sessionList.get(i).setDateVc(dateVc);
									}
									// The cache is written only when at least one session passed
									// the filter; if none did, no cache write happens for that
									// name.
									CacheUtil.init().setCommonCache(cacheName, sessionList);
								}
								//按日期从小到大对list集合排序，缺开始或结束时间的排在后面
								Collections.sort(sessionList, new Comparator<Session>() {
									@Override
									public int compare(Session session1, Session session2) {
										// Orders by sessiondate first, then by the begin string,
										// then by the end string.
										int i = session1.getSessiondate().compareTo(session2.getSessiondate());
										if(i == 0){
											// String.valueOf turns a null time into "null".
											// Because 'n' sorts after digits, a begin of "09:00"
											// compares before null, which moves sessions with
											// missing times later.
											i = String.valueOf(session1.getBegin()).compareTo(String.valueOf(session2.getBegin()));
											if(i == 0){
												i = String.valueOf(session1.getEnd()).compareTo(String.valueOf(session2.getEnd()));	
											}
										}
										return i;
									}
								});
								// The list may be empty but not null here, for example when every
								// element was unchecked on the right side.
								callback.isSuccess(true, sessionList, null);
							}else {
								// Success with a null list means the server returned an empty
								// body.
								callback.isSuccess(true, null, null);
							}
						}else{
							// Any code other than 200 is a failure that carries the server's
							// message.
							callback.isSuccess(false, null, httpResult.getMessage());						
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse and cast errors from the loop end up here as
						// string_data_error_message.
						callback.isSuccess(false, null, context.getResources().getString(R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, null, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public void requestSessionDetail(final int sessionuid, final HttpSessionDetailCallback callback) {
		// When sessionuid is -1 the method does nothing at all, and the callback is never called.
		if(sessionuid != -1){
			try {
				JSONObject jsonObjectParams = new JSONObject();
				jsonObjectParams.put("sessionuid", sessionuid);
				sessionHttpServer.requestSessionDetail(httpServer.setUrl(
						HttpServerImpl.SessionQueryService, 
						HttpServerImpl.getSessionDetail, 
						jsonObjectParams.toString()), new RequestHttpCallback() {
					@Override
					public void callback(HttpResult httpResult) {
						try {
							if(httpResult == null){
								callback.isSuccess(false, null, context.getResources().getString(R.string.string_login_null_message));						
							}else if(httpResult.getCode() == 200){
								if(httpResult.getResult() != null && httpResult.getResult().length() > 2){
									// The detail reply is a single JSON object, not an array.
									JSONObject jsonObject = new JSONObject(httpResult.getResult());
									Integer sessionuid = -1;
									if (!jsonObject.isNull("sessionuid")) {
										sessionuid = (Integer) jsonObject.get("sessionuid");
									}
									String subject = null;
									if (!jsonObject.isNull("subject")) {
										subject = (String) jsonObject.get("subject");
									}
									Long sessiondate = null;
									if (!jsonObject.isNull("sessiondate")) {
										sessiondate = (Long) jsonObject.get("sessiondate");
									}
									String begintime = null;
									if (!jsonObject.isNull("begintime")) {
										begintime = (String) jsonObject.get("begintime");
									}
									String endtime = null;
									if (!jsonObject.isNull("endtime")) {
										endtime = (String) jsonObject.get("endtime");
									}
									String placename = null;
									if (!jsonObject.isNull("placename")) {
										placename = (String) jsonObject.get("placename");
									}
									boolean ischecked = false;
									if (!jsonObject.isNull("ischecked")) {
										ischecked = (Boolean) jsonObject.get("ischecked");
									}
									// 房间
									Vector<Room> roomVc = new Vector<Room>();
									// getJSONArray in org.json throws when the key is missing or
									// is not an array. A reply without roomlist therefore ends up
									// as a data error; the same holds for speakerlist and
									// documentlist.
									JSONArray jsonArrayRoom = jsonObject.getJSONArray("roomlist");
									if (jsonArrayRoom != null) {
										JSONObject jsonObjectRoom;
										for (int i = 0; i < jsonArrayRoom.length(); i++) {
											jsonObjectRoom = (JSONObject) jsonArrayRoom.get(i);
											Integer roomuid = -1;
											if (!jsonObjectRoom.isNull("roomuid")) {
												roomuid = (Integer) jsonObjectRoom.get(
														"roomuid");
											}
											String name = null;
											if (!jsonObjectRoom.isNull("name")) {
												name = (String) jsonObjectRoom.get("name");
											}
											Integer maxcapacity = -1;
											if (!jsonObjectRoom.isNull("maxcapacity")) {
												maxcapacity = (Integer) jsonObjectRoom.get(
														"maxcapacity");
											}
											String place = null;
											if (!jsonObjectRoom.isNull("place")) {
												place = (String) jsonObjectRoom.get("place");
											}
											// Each room keeps -1 or null for any field the reply
											// leaves out.
											Room room = new Room(roomuid, name, maxcapacity, place);
											roomVc.add(room);	
										}
									}
									// 演讲者
									Vector<Speaker> speakersVc = new Vector<Speaker>();
									JSONArray jsonArraySpeaker = 
											jsonObject.getJSONArray("speakerlist");
									if (jsonArraySpeaker != null) {
										JSONObject jsonObjectSpeaker;
										for (int i = 0; i < jsonArraySpeaker.length(); i++) {
											jsonObjectSpeaker = jsonArraySpeaker.getJSONObject(i);
											Integer speakeruid = -1;
											if (!jsonObjectSpeaker.isNull("speakeruid")) {
												speakeruid = (Integer) jsonObjectSpeaker.get(
														"speakeruid");
											}
											String lastname = null;
											if (!jsonObjectSpeaker.isNull("lastname")) {
												lastname = (String) jsonObjectSpeaker.get(
														"lastname");
											}
											String firstname = null;
											if (!jsonObjectSpeaker.isNull("firstname")) {
												firstname = (String) jsonObjectSpeaker.get(
														"firstname");
											}
											String company = null;
											if (!jsonObjectSpeaker.isNull("company")) {
												company = (String) jsonObjectSpeaker.get("company");
											}
											String jobtitle = null;
											if (!jsonObjectSpeaker.isNull("jobtitle")) {
												jobtitle = (String) jsonObjectSpeaker.get(
														"jobtitle");
											}
											String logo = null;
											if (!jsonObjectSpeaker.isNull("logo")) {
												logo = (String) jsonObjectSpeaker.get("logo");
											}
											// Built with its last argument null, so only the six
											// parsed fields come from the reply.
											Speaker speaker = new Speaker(speakeruid, lastname, firstname, 
													company, jobtitle, logo, null);
											speakersVc.add(speaker);
										}
									}
									// This capacity is read at session level, separate from each
									// room's maxcapacity.
									Integer maxcapacity = -1;
									if (!jsonObject.isNull("maxcapacity")) {
										maxcapacity = (Integer) jsonObject.get("maxcapacity");
									}
									// 文档列表只取每个对象的键名
									Vector<String> documentVc = new Vector<String>();
									JSONArray jsonArrayDocument = jsonObject.getJSONArray("documentlist");
									if (jsonArrayDocument != null) {
										for(int i = 0;i < jsonArrayDocument.length();i++){
											// Only key names are kept and the values are dropped.
											// For example, an element {"x":1,"y":2} adds "x" and
											// "y" in whatever order the iterator yields them.
											Iterator iterator = jsonArrayDocument.getJSONObject(i).keys();
											while(iterator.hasNext()){
												documentVc.add(iterator.next().toString());
											}
										}
									}
									String description = null;
									if (!jsonObject.isNull("description")) {
										description = (String) jsonObject.get("description");
									}
									// 日期格式转换为yyyy年MM月dd日
									String sessiondateFormat = 
											mainApplication.getConvertTime(sessiondate, "yyyy年MM月dd日");
									// Uses the detail form of the Session constructor, which also
									// carries capacity, rooms, speakers, documents and
									// description.
									Session sessionInfo = new Session(sessionuid, subject, sessiondateFormat,
											sessiondate,
											mainApplication.setSessionDateDifference(sessiondateFormat + begintime,
													sessiondateFormat + endtime),
											mainApplication.setSessionDate(begintime), 
											mainApplication.setSessionDate(endtime), 
											placename, ischecked, maxcapacity, roomVc, speakersVc, 
											documentVc, description, System.currentTimeMillis(), null);
									sessionInfo.setBegin(begintime);
									sessionInfo.setEnd(endtime);
									callback.isSuccess(true, sessionInfo, null);
								}else {
									// Success with a null session means the body was two
									// characters or fewer.
									callback.isSuccess(true, null, null);
								}
							}else{
								callback.isSuccess(false, null, httpResult.getMessage());						
							}
						} catch (Exception e) {
							e.printStackTrace();
							callback.isSuccess(false, null, context.getResources().getString(
									R.string.string_data_error_message));
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				callback.isSuccess(false, null, context.getResources().getString(R.string.string_data_error_message));
			}
		}
	}

	@Override
	public void requestSetSession(int useruid, String token, int sessionuid, int enable,
			final HttpSetSessionCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// Uses the same paired-credential rule as the list request; a sessionuid of -1 leaves
			// out the session key.
			if(useruid != -1 && token != null){
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if(sessionuid != -1){
				jsonObjectParams.put("sessionuid", sessionuid);
			}
			// enable is always sent, whatever its value.
			jsonObjectParams.put("enable", enable);
			// Goes to SessionService through the JSONObject form of setUrl, passing null as the
			// fourth argument, unlike the query calls, which pass a string.
			sessionHttpServer.requestSetSession(httpServer.setUrl(
					HttpServerImpl.SessionService, 
					HttpServerImpl.setSession, 
					jsonObjectParams, null), new RequestHttpCallback() {
				@Override
				public void callback(HttpResult httpResult) {
					try {
						if(httpResult == null){
							callback.isSuccess(false, context.getResources().getString(R.string.string_login_null_message));						
						}else if(httpResult.getCode() == 200){
							// Code 200 alone means success; the response body is not read, and the
							// message is null.
							callback.isSuccess(true, null);							
						}else{
							callback.isSuccess(false, httpResult.getMessage());						
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isSuccess(false, context.getResources().getString(
								R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}

	@Override
	public void requestEnrollSession(JSONObject jsonObject, final HttpEnrollSessionCallback callback) {
		try {
			// The caller's JSONObject is sent as given, with no parameters added or checked here.
			sessionHttpServer.requestEnrollSession(httpServer.setUrl(
					HttpServerImpl.SessionService, 
					HttpServerImpl.enrollSession, 
					jsonObject, null), new RequestHttpCallback() {
				@Override
				public void callback(HttpResult httpResult) {
					try {
						if(httpResult == null){
							callback.isSuccess(false, context.getResources().getString(R.string.string_login_null_message));						
						}else if(httpResult.getCode() == 200){
							// Success reports the string_sign_success_message text instead of
							// anything from the reply.
							callback.isSuccess(true, context.getResources().getString(R.string.string_sign_success_message));							
						}else{
							callback.isSuccess(false, httpResult.getMessage());						
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isSuccess(false, context.getResources().getString(
								R.string.string_data_error_message));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, context.getResources().getString(R.string.string_data_error_message));
		}
	}
	
	/*************************************	上面是Common Interface Methods	****************************************/

	/*************************************	Callback Interface Methods	********************************************/
	// 获取session列表时的回调方法
	public interface HttpSessionListCallback{
		/**
		 * true with a null list means an empty reply, and true with a list gives sessions sorted
		 * by date and time; false always comes with a null list and a message.
		 */
		public void isSuccess(boolean isSuccess, List<Session> sessionList, String message);
	}
	
	// 获取session详情时的回调方法
	public interface HttpSessionDetailCallback{
		/**
		 * false always comes with a null session; true may also come with a null session when the
		 * body is empty.
		 */
		public void isSuccess(boolean isSuccess, Session sessionInfo, String message);
	}
	
	// 设置session的回调方法
	public interface HttpSetSessionCallback{
		/**
		 * On success the message is null; on failure it is the server message or a resource
		 * string.
		 */
		public void isSuccess(boolean isSuccess, String message);
	}
	
	// 注册session的回调方法
	public interface HttpEnrollSessionCallback{
		/**
		 * On success the message is the sign-success resource string; on failure it is the server
		 * message or a resource string.
		 */
		public void isSuccess(boolean isSuccess, String message);
	}
	
	/*************************************	上面是Callback Interface Methods	****************************************/
}
