/*
 * Wraps a lower-level contact HTTP client so screens can fetch speakers, sponsors, documents and
 * attendees for a summit and get back parsed model objects. Each request method builds a JSON
 * parameter object. It asks the shared HttpServer to turn a service name, a method name and that
 * JSON into a URL, then hands the URL to the client together with an anonymous
 * RequestHttpCallback. That callback runs later, parses the response body into Speaker, Sponsor,
 * Document or UserInfo objects, and reports through a per-request callback interface carrying a
 * success flag, the data and an error message. All state is static and is set by init, which must
 * run before any request method.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Document;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.ContactHttpServer;
import com.obdavex.summitplus.app.server.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton facade; callers obtain it through init and never construct it directly.
 */
public class ContactHttpServerImpl implements ContactHttpServer {
	private static final String TAG = ContactHttpServerImpl.class.getName();
	
	/**
	 * Single shared instance created on the first init call; every later init returns this same
	 * object.
	 */
	private static ContactHttpServerImpl contactServerImpl = null;
	/**
	 * Kept statically because the private constructor and every response callback read it, the
	 * callbacks to look up error message strings.
	 */
	private static Context context = null;
	/**
	 * Lower-level client that actually performs the requests. The name is fully qualified because
	 * it shares its simple name with this class's own interface.
	 */
	private static com.obdavex.http.contact.api.server.ContactHttpServer contactHttpServer = null;
	/**
	 * Builds request URLs from a service name, a method name and the JSON parameter string.
	 */
	private static HttpServer httpServer = null;
	/**
	 * Application object, used only by requestSpeakerDetail to format session dates and times.
	 */
	private static MainApplication mainApplication = null;

	/**
	 * Reads the static context field instead of taking a parameter, so init must assign context
	 * before it calls this constructor.
	 */
	private ContactHttpServerImpl() {
		httpServer = HttpServerImpl.init(context);
	}

	/**
	 * Only the first call does any setup. Later calls ignore mContext and return the existing
	 * instance. The no-argument Handler is bound to the calling thread's Looper, so the first call
	 * must come from a thread that has one, such as the main thread.
	 */
	public static ContactHttpServerImpl init(Context mContext) {
		if (contactServerImpl == null) {
			// Assigned before the constructor runs, because the constructor passes this static
			// value to HttpServerImpl.init.
			context = mContext;
			contactServerImpl = new ContactHttpServerImpl();
			contactHttpServer = new com.obdavex.http.contact.api.server.impl.ContactHttpServerImpl(
					context, new Handler());
			// The cast requires the app's Application class to be MainApplication; otherwise the
			// first init throws ClassCastException.
			mainApplication = (MainApplication) context.getApplicationContext();
		}
		
		return contactServerImpl;
	}

	/**
	 * Receives the speaker list result: on success the list or null, on failure null and a
	 * message.
	 */
	public interface HttpSpeakerListCallback {
		void isSuccess(boolean isSuccess, List<Speaker> speakerList, String errorMsg);
	}
	
	@Override
	public void requestSpeakerList(int useruid, String token, int summituid,
			final HttpSpeakerListCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// The user id and token are sent only as a pair. For example, useruid 5, token "abc"
			// and summituid -1 give {"useruid":5,"token":"abc"}, while useruid -1 sends neither. A
			// value of -1 means "not set" throughout this class.
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if (summituid != -1) {
				jsonObjectParams.put("summituid", summituid);
			}
			
			// The URL is built synchronously on the caller's thread, and the anonymous callback
			// receives the outcome once the client finishes.
			contactHttpServer.requestSpeakerList(httpServer.setUrl(
							HttpServerImpl.SpeakerQueryService,
							HttpServerImpl.getSpeakerList, jsonObjectParams.toString()),
							
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								// A null result is reported as a failure with the login-null
								// message string rather than the server's text.
								if (httpResult == null) {
									callback.isSuccess(
											false,
											null,
											context.getResources()
											.getString(R.string.string_login_null_message));

								} else if (httpResult.getCode() == 200) {
									String result = httpResult.getResult();

									// A body of two characters or fewer counts as "no data": an
									// empty array "[]" has length 2, so it reports success with a
									// null list instead of parsing.
									if (result != null && result.length() > 2) {
										Integer speakeruid;
										String lastname, firstname, company, jobtitle, logo;
										
										List<Speaker> speakerList = new ArrayList<Speaker>();
										JSONArray jsonArray = new JSONArray(
												result);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray
													.get(i);
											
											// Missing or JSON-null keys fall back to -1 or null. A
											// present speakeruid that org.json did not parse as an
											// Integer fails the cast, and the catch below reports
											// that as a data error.
											speakeruid = !jsonObject.isNull("speakeruid") ? (Integer) jsonObject.get("speakeruid") : -1;
											lastname = !jsonObject.isNull("lastname") ? (String) jsonObject.get("lastname") : null;
											firstname = !jsonObject.isNull("firstname") ? (String) jsonObject.get("firstname") : null;
											company = !jsonObject.isNull("company") ? (String) jsonObject.get("company") : null;
											jobtitle = !jsonObject.isNull("jobtitle") ? (String) jsonObject.get("jobtitle") : null;
											logo = !jsonObject.isNull("logo") ? (String) jsonObject.get("logo") : null;

											
											// The last argument is null because list entries carry
											// no introduction; only requestSpeakerDetail fills it.
											Speaker speaker = new Speaker(
													speakeruid.intValue(),
													lastname, firstname, company, jobtitle, logo, null);
											speakerList.add(speaker);
										}
										if (speakerList != null && speakerList.size() > 0) {
											callback.isSuccess(true, speakerList, null);
										}
										
									} else {
										callback.isSuccess(true, null, null);
									}
								} else {
									// Any HTTP code other than 200 is a failure, and the message
									// comes from the HttpResult itself.
									callback.isSuccess(false, null,
											httpResult.getMessage());
								}
							} catch (Exception e) {
								// Catches JSON parsing errors and cast failures from any entry and
								// reports them with the generic data-error string, so one bad
								// record fails the whole list.
								e.printStackTrace();
								callback.isSuccess(
										false,
										null,
										context.getResources()
												.getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			// This outer catch only covers exceptions thrown synchronously while building the
			// parameters or dispatching the request, and it reports them on the caller's thread.
			e.printStackTrace();
			callback.isSuccess(false,
					null,
					context.getResources().getString(
							R.string.string_data_error_message));
		}
	}

	public interface HttpSpeakerDetailCallback {
		void isSuccess(boolean isSuccess, Speaker speakerInfo, String errorMsg);
	}
	
	@Override
	public void requestSpeakerDetail(int speakeruid, int useruid, String token,
			final HttpSpeakerDetailCallback callback) {
		// A speakeruid of -1 sends no request and never invokes the callback, so callers must pass
		// a real id.
		if (speakeruid != -1) {
			try {
				JSONObject jsonObjectParams = new JSONObject();
				jsonObjectParams.put("speakeruid", speakeruid);
				// Unlike the list requests, useruid and token are added independently here, so
				// either one can be sent without the other.
				if (useruid != -1) {
					jsonObjectParams.put("useruid", useruid);
				}
				if (token != null) {
					jsonObjectParams.put("token", token);
				}
				
				contactHttpServer.requestSpeakerDetail(httpServer.setUrl(
						HttpServerImpl.SpeakerQueryService,
						HttpServerImpl.getSpeakerDetail, jsonObjectParams.toString()),
				
						new RequestHttpCallback() {
	
							@Override
							public void callback(HttpResult httpResult) {
								try {
									// Same error mapping as the list requests: a null result gives
									// the login-null message, non-200 gives the server message,
									// and a parse failure gives the data-error message.
									if (httpResult == null) {
										callback.isSuccess(
												false,
												null,
												context.getResources()
												.getString(R.string.string_login_null_message));
	
									} else if (httpResult.getCode() == 200) {
										String result = httpResult.getResult();
	
										// The body here is a single JSON object, not an array;
										// "{}" has length 2 and so reports success with a null
										// speaker.
										if (result != null && result.length() > 2) {
											Integer speakeruid;
											String lastname, firstname,
													company, jobtitle, logo,
													introduction;
	
											JSONObject jsonObject = new JSONObject(
													result);
	
											speakeruid = !jsonObject.isNull("speakeruid") ? (Integer) jsonObject.get("speakeruid") : -1;
											lastname = !jsonObject.isNull("lastname") ? (String) jsonObject.get("lastname") : null;
											firstname = !jsonObject.isNull("firstname") ? (String) jsonObject.get("firstname") : null;
											company = !jsonObject.isNull("company") ? (String) jsonObject.get("company") : null;
											jobtitle = !jsonObject.isNull("jobtitle") ? (String) jsonObject.get("jobtitle") : null;
											logo = !jsonObject.isNull("logo") ? (String) jsonObject.get("logo") : null;
											introduction = !jsonObject.isNull("introduction") ? (String) jsonObject.get("introduction") : null;
											
											Vector<Session> sessionsVc = new Vector<Session>();
											// optJSONArray returns null when "sessionlist" is
											// missing or is not an array, which leaves the speaker
											// with an empty session Vector.
											JSONArray jsonArraySession = jsonObject.optJSONArray("sessionlist");
											if (jsonArraySession != null) {
												for (int i = 0; i < jsonArraySession.length(); i++) {
													JSONObject object = (JSONObject) jsonArraySession.get(i);
													
													Integer sessionuid;
													Long sessiondate;
													String subject, begintime, endtime, placename;
													boolean ischecked;
													
													// Each session field falls back to -1, null or false
													// when missing; sessiondate stays null when absent.
													sessionuid = !object.isNull("sessionuid") ? (Integer) object.get("sessionuid") : -1;
													subject = !object.isNull("subject") ? (String) object.get("subject") : null;
													sessiondate = !object.isNull("sessiondate") ? (Long) object.get("sessiondate") : null;
													begintime = !object.isNull("begintime") ? (String) object.get("begintime") : null;
													endtime = !object.isNull("endtime") ? (String) object.get("endtime") : null;
													placename = !object.isNull("placename") ? (String) object.get("placename") : null;
													ischecked = !object.isNull("ischecked") ? (Boolean) object.get("ischecked") : false;
													
													
													// Formats the timestamp with a year-month-day
													// pattern that uses Chinese date characters. The
													// formatted text feeds both the Session and the
													// start and end strings built below.
													String sessiondateFormat = mainApplication.getConvertTime(sessiondate, "yyyy年MM月dd日");
													
													// The start and end inputs for the duration are
													// formed by concatenating the formatted date with
													// begintime and endtime. Each session is stamped
													// with the current time at parse time.
													Session session = new Session(sessionuid, subject,
															sessiondateFormat, sessiondate, 
															mainApplication.setSessionDateDifference(sessiondateFormat + begintime, sessiondateFormat + endtime),
															mainApplication.setSessionDate(begintime),
															mainApplication.setSessionDate(endtime), placename, ischecked, System.currentTimeMillis(), null);
													sessionsVc.add(session);
												}
											}
											
											Speaker speakerInfo = new Speaker(
													speakeruid.intValue(),
													lastname, firstname,
													company, jobtitle, logo,
													introduction);
											// The sessions are attached after construction because
											// the Speaker constructor takes only the scalar
											// fields.
											speakerInfo.setSessionVc(sessionsVc);
											
											callback.isSuccess(true,
													speakerInfo, null);
	
										} else {
											// A short body is still a success, but with a null
											// speaker, so callers must null-check speakerInfo even
											// when isSuccess is true.
											callback.isSuccess(true, null, null);
										}
	
									} else {
										callback.isSuccess(false, null,
												httpResult.getMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
									callback.isSuccess(
											false,
											null,
											context.getResources()
													.getString(R.string.string_data_error_message));
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				callback.isSuccess(false, null,
						context.getResources().getString(
								R.string.string_data_error_message));
			}
		}
	}

	/**
	 * Receives the sponsor list result, shaped like the speaker list callback.
	 */
	public interface HttpSponsorListCallback {
		void isSuccess(boolean isSuccess, List<Sponsor> sponsorList, String errorMsg);
	}
	
	@Override
	public void requestSponsorList(int useruid, String token, int summituid,
			final HttpSponsorListCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// The user id and token are sent together or not at all, and summituid is sent only
			// when it is not -1.
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if (summituid != -1) {
				jsonObjectParams.put("summituid", summituid);
			}
			
			contactHttpServer.requestSponsorList(httpServer.setUrl(
							HttpServerImpl.SponsorQueryService,
							HttpServerImpl.getSponsorList, jsonObjectParams.toString()),
							
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								if (httpResult == null) {
									callback.isSuccess(
											false,
											null,
											context.getResources()
											.getString(R.string.string_login_null_message));

								} else if (httpResult.getCode() == 200) {
									String result = httpResult.getResult();

									// "[]" (length 2) or an empty body reports success with a null
									// list.
									if (result != null && result.length() > 2) {
										Integer sponsoruid;
										String name, logo, description;
										
										List<Sponsor> sponsorList = new ArrayList<Sponsor>();
										JSONArray jsonArray = new JSONArray(
												result);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray
													.get(i);
											
											// Only the id, name, description and logo are read for
											// the list; the contact fields are filled only by
											// requestSponsorDetail.
											sponsoruid = !jsonObject.isNull("sponsoruid") ? (Integer) jsonObject.get("sponsoruid") : -1;
											name = !jsonObject.isNull("name") ? (String) jsonObject.get("name") : null;
											description = !jsonObject.isNull("description") ? (String) jsonObject.get("description") : null;
											logo = !jsonObject.isNull("logo") ? (String) jsonObject.get("logo") : null;

											
											Sponsor sponsor = new Sponsor(
													sponsoruid.intValue(),
													name, logo, description);
											sponsorList.add(sponsor);
										}
										// The list is reported only when it holds at least one
										// sponsor.
										if (sponsorList != null && sponsorList.size() > 0) {
											callback.isSuccess(true, sponsorList, null);
										}
										
									} else {
										callback.isSuccess(true, null, null);
									}
								} else {
									callback.isSuccess(false, null,
											httpResult.getMessage());
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback.isSuccess(
										false,
										null,
										context.getResources()
												.getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false,
					null,
					context.getResources().getString(
							R.string.string_data_error_message));
		}
	}

	/**
	 * Receives one sponsor with its contact details, or null.
	 */
	public interface HttpSponsorDetailCallback {
		void isSuccess(boolean isSuccess, Sponsor sponsorInfo, String errorMsg);
	}
	
	@Override
	public void requestSponsorDetail(int sponsoruid,
			final HttpSponsorDetailCallback callback) {
		// A sponsoruid of -1 sends no request and never invokes the callback.
		if (sponsoruid != -1) {
			try {
				JSONObject jsonObjectParams = new JSONObject();
				// The sponsor id is the only parameter; no user id or token is sent for this
				// request.
				jsonObjectParams.put("sponsoruid", sponsoruid);
				
				contactHttpServer.requestSpeakerDetail(httpServer.setUrl(
						HttpServerImpl.SponsorQueryService,
						HttpServerImpl.getSponsorDetail, jsonObjectParams.toString()),
				
						new RequestHttpCallback() {
	
							@Override
							public void callback(HttpResult httpResult) {
								try {
									if (httpResult == null) {
										callback.isSuccess(
												false,
												null,
												context.getResources()
												.getString(R.string.string_login_null_message));
	
									} else if (httpResult.getCode() == 200) {
										String result = httpResult.getResult();
	
										// Parses a single object; a body of two characters or
										// fewer, such as "{}", is success with a null sponsor.
										if (result != null && result.length() > 2) {
											Integer sponsoruid;
											String name, logo,
													description, url, email, telephone, address, contact;
	
											JSONObject jsonObject = new JSONObject(
													result);
	
											// Every string field defaults to null when missing; a
											// non-Integer sponsoruid fails the cast and is
											// reported as a data error.
											sponsoruid = !jsonObject.isNull("sponsoruid") ? (Integer) jsonObject.get("sponsoruid") : -1;
											name = !jsonObject.isNull("name") ? (String) jsonObject.get("name") : null;
											logo = !jsonObject.isNull("logo") ? (String) jsonObject.get("logo") : null;
											description = !jsonObject.isNull("description") ? (String) jsonObject.get("description") : null;
											url = !jsonObject.isNull("url") ? (String) jsonObject.get("url") : null;
											email = !jsonObject.isNull("email") ? (String) jsonObject.get("email") : null;
											telephone = !jsonObject.isNull("telephone") ? (String) jsonObject.get("telephone") : null;
											address = !jsonObject.isNull("address") ? (String) jsonObject.get("address") : null;
											contact = !jsonObject.isNull("contact") ? (String) jsonObject.get("contact") : null;
											
											// Uses the nine-argument Sponsor constructor, which
											// also carries url, email, telephone, address and
											// contact.
											Sponsor sponsorInfo = new Sponsor(
													sponsoruid.intValue(), name, logo, description, url, email, telephone, address, contact);
											callback.isSuccess(true, sponsorInfo, null);
	
										} else {
											callback.isSuccess(true, null, null);
										}
	
									} else {
										callback.isSuccess(false, null,
												httpResult.getMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
									callback.isSuccess(
											false,
											null,
											context.getResources()
													.getString(R.string.string_data_error_message));
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				callback.isSuccess(false, null,
						context.getResources().getString(
								R.string.string_data_error_message));
			}
		}
	}
	
	/**
	 * Receives the document list for a summit.
	 */
	public interface HttpDocumentListCallback {
		void isSuccess(boolean isSuccess, List<Document> documentList, String errorMsg);
	}
	
	@Override
	public void requestDocumentList(int useruid, String token, int summituid,
			final HttpDocumentListCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if (summituid != -1) {
				jsonObjectParams.put("summituid", summituid);
			}
			
			contactHttpServer.requestDocumentList(httpServer.setUrl(
							HttpServerImpl.DocumentQueryService,
							HttpServerImpl.getDocumentList, jsonObjectParams.toString()),
							
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								if (httpResult == null) {
									callback.isSuccess(
											false,
											null,
											context.getResources()
											.getString(R.string.string_login_null_message));

								} else if (httpResult.getCode() == 200) {
									String result = httpResult.getResult();

									// An empty array "[]" has length 2, so it yields success with
									// a null list.
									if (result != null && result.length() > 2) {
										Integer docuid, sessionuid;
										String documentuid, filename, docurl;
										
										List<Document> documentList = new ArrayList<Document>();
										JSONArray jsonArray = new JSONArray(
												result);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray
													.get(i);
											
											// Both ids default to -1 when missing or null;
											// documentuid is a string id, separate from the
											// numeric docuid.
											docuid = !jsonObject.isNull("docuid") ? (Integer) jsonObject.get("docuid") : -1;
											sessionuid = !jsonObject.isNull("sessionuid") ? (Integer) jsonObject.get("sessionuid") : -1;
											documentuid = !jsonObject.isNull("documentuid") ? (String) jsonObject.get("documentuid") : null;
											filename = !jsonObject.isNull("filename") ? (String) jsonObject.get("filename") : null;
											docurl = !jsonObject.isNull("docurl") ? (String) jsonObject.get("docurl") : null;

											
											// docuid is unboxed while sessionuid is passed as an
											// Integer object.
											Document document = new Document(docuid.intValue(), sessionuid, documentuid, filename, docurl);
											documentList.add(document);
										}
										// The list is reported only when at least one document was
										// parsed.
										if (documentList != null && documentList.size() > 0) {
											callback.isSuccess(true, documentList, null);
										}
										
									} else {
										callback.isSuccess(true, null, null);
									}
								} else {
									callback.isSuccess(false, null,
											httpResult.getMessage());
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback.isSuccess(
										false,
										null,
										context.getResources()
												.getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false,
					null,
					context.getResources().getString(
							R.string.string_data_error_message));
		}
	}
	
	/**
	 * Receives attendees as UserInfo objects.
	 */
	public interface HttpAttendeeListCallback {
		void isSuccess(boolean isSuccess, List<UserInfo> attendeeList, String errorMsg);
	}
	
	@Override
	public void requestAttendeeList(int useruid, String token, int summituid,
			final HttpAttendeeListCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if (summituid != -1) {
				jsonObjectParams.put("summituid", summituid);
			}
			
			contactHttpServer.requestAttendeeList(httpServer.setUrl(
							HttpServerImpl.AttendeeQueryService,
							HttpServerImpl.getAttendeeList, jsonObjectParams.toString()),
							
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								if (httpResult == null) {
									callback.isSuccess(
											false,
											null,
											context.getResources()
											.getString(R.string.string_login_null_message));

								} else if (httpResult.getCode() == 200) {
									String result = httpResult.getResult();

									// "[]" or a shorter body gives success with a null attendee
									// list.
									if (result != null && result.length() > 2) {
										Integer useruid, status;
										long qq;
										// These locals shadow the enclosing method's useruid and
										// token parameters, so inside this loop they hold each
										// attendee's own values, not the caller's.
										String email, passwordhash, firstname, lastname, jobtitle, telephone, company, introduction, website, wechat, logo, token;
														
										List<UserInfo> attendeeList = new ArrayList<UserInfo>();
										JSONArray jsonArray = new JSONArray(
												result);
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray
													.get(i);
											
											useruid = !jsonObject.isNull("useruid") ? (Integer) jsonObject.get("useruid") : -1;
											email = !jsonObject.isNull("email") ? (String) jsonObject.get("email") : null;
											passwordhash = !jsonObject.isNull("passwordhash") ? (String) jsonObject.get("passwordhash") : null;
											firstname = !jsonObject.isNull("firstname") ? (String) jsonObject.get("firstname") : null;
											lastname = !jsonObject.isNull("lastname") ? (String) jsonObject.get("lastname") : null;
											jobtitle = !jsonObject.isNull("jobtitle") ? (String) jsonObject.get("jobtitle") : null;
											telephone = !jsonObject.isNull("telephone") ? (String) jsonObject.get("telephone") : null;
											company = !jsonObject.isNull("company") ? (String) jsonObject.get("company") : null;
											introduction = !jsonObject.isNull("introduction") ? (String) jsonObject.get("introduction") : null;
											website = !jsonObject.isNull("website") ? (String) jsonObject.get("website") : null;
											// qq is read with getLong, which accepts a JSON number
											// or a numeric string, rather than a cast; -1 means
											// absent.
											qq = !jsonObject.isNull("qq") ? jsonObject.getLong("qq") : -1;
											wechat = !jsonObject.isNull("wechat") ? (String) jsonObject.get("wechat") : null;
											logo = !jsonObject.isNull("logo") ? (String) jsonObject.get("logo") : null;
											token = !jsonObject.isNull("token") ? (String) jsonObject.get("token") : null;

											// A missing status becomes -1. It is applied through a
											// setter because the UserInfo constructor has no
											// status parameter.
											status = !jsonObject.isNull("status") ? (Integer) jsonObject.get("status") : -1;
											
											// The final constructor argument is passed as null for
											// attendees.
											UserInfo userInfo = new UserInfo(useruid.intValue(), email, passwordhash, firstname, lastname, jobtitle, telephone,
													company, introduction, website, qq, wechat, logo, token, null);
											userInfo.setStatus(status);
											
											attendeeList.add(userInfo);
										}
										// The list is reported only when at least one attendee was
										// parsed.
										if (attendeeList != null && attendeeList.size() > 0) {
											callback.isSuccess(true, attendeeList, null);
										}
										
									} else {
										callback.isSuccess(true, null, null);
									}
								} else {
									callback.isSuccess(false, null,
											httpResult.getMessage());
								}
							} catch (Exception e) {
								// A cast or parse failure on any attendee record fails the whole
								// request with the data-error message.
								e.printStackTrace();
								callback.isSuccess(
										false,
										null,
										context.getResources()
												.getString(R.string.string_data_error_message));
							}
						}
					});
		} catch (Exception e) {
			// Catches failures while building the parameters or starting the request, before any
			// network callback exists.
			e.printStackTrace();
			callback.isSuccess(false,
					null,
					context.getResources().getString(
							R.string.string_data_error_message));
		}
	}

}
