/*
 * Fetches summit lists and single summit details from a remote query service, caches each parsed
 * record in the local database, and posts new summits to a second service. init creates one shared
 * instance, and with it the URL helper, an HTTP client bound to a Handler, and the application
 * object; every request method expects init to have run first. Each request builds a JSON
 * parameter string and passes a URL to the client. In the reply callback it parses the body,
 * writes rows through a DAO created on first use, and then calls the caller's callback. Exceptions
 * before or during parsing become a failure carrying a generic data error message.
 */
package com.obdavex.summitplus.app.server.impl;

import android.content.Context;
import android.os.Handler;

import com.obdavex.http.api.HttpResult;
import com.obdavex.http.api.RequestHttpCallback;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.Place;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.server.HttpServer;
import com.obdavex.summitplus.app.server.SummitHttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummitHttpServerImpl implements SummitHttpServer {
	private static final String TAG = SummitHttpServerImpl.class.getName();

	/**
	 * The one shared instance, set on the first init call and returned unchanged by every later
	 * call.
	 */
	private static SummitHttpServerImpl summitServerImpl = null;

	/**
	 * Context from the first init call. It is kept statically and used by every reply callback to
	 * read resources and open the DAO, so a later init with another context has no effect.
	 */
	private static Context context = null;

	/**
	 * Client that performs the requests. Its Handler is created on the thread that first calls
	 * init, so on Android that thread needs a Looper, as new Handler() requires.
	 */
	private static com.obdavex.http.summit.api.server.SummitHttpServer summitHttpServer = null;

	/**
	 * URL builder obtained in the constructor from HttpServerImpl.init, which is given the static
	 * context.
	 */
	private static HttpServer httpServer = null;

	/**
	 * Supplies the date comparison and date formatting helpers. It comes from a cast that throws
	 * ClassCastException unless the app's Application class is MainApplication.
	 */
	private static MainApplication mainApplication = null;
	/**
	 * Created on the first database write in a reply callback and reused by every later reply on
	 * this instance.
	 */
	private IDataBaseDao dbDao = null;

	private SummitHttpServerImpl() {
		httpServer = HttpServerImpl.init(context);
	};

	public static SummitHttpServerImpl init(Context mContext) {
		// Only the first call does any work; later calls ignore mContext and return the existing
		// instance.
		if (summitServerImpl == null) {
			// This assignment must come before the constructor, which reads the static context
			// through HttpServerImpl.init.
			context = mContext;
			summitServerImpl = new SummitHttpServerImpl();
			summitHttpServer = new com.obdavex.http.summit.api.server.impl.SummitHttpServerImpl(
					context, new Handler());
			mainApplication = ((MainApplication) context
					.getApplicationContext());
		}
		return summitServerImpl;
	}

	@Override
	public void requestSummitList(int useruid, String token,
			boolean isMySummit, final HttpSummitListCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// Credentials are sent only as a pair. If useruid is -1 or token is null, the
			// parameters serialize to {} and the request is sent without them.
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}

			String method = null;
			// Selects the server method name. The same flag is later copied onto each parsed
			// Summit through setShow.
			if (isMySummit) {
				method = HttpServerImpl.getMySummitList;
			} else {
				method = HttpServerImpl.getSummitList;
			}

			summitHttpServer.requestSummitList(httpServer.setUrl(
					HttpServerImpl.SummitQueryService, method,
					jsonObjectParams.toString()), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						// A null result is reported as a failure with the resource string
						// string_login_null_message.
						if (httpResult == null) {
							callback.isSuccess(
									false,
									null,
									context.getResources()
											.getString(
													R.string.string_login_null_message));
						} else {
							if (httpResult.getCode() == 200) {
								String result = httpResult.getResult();
								// A body of two characters or fewer, such as "[]" or an empty
								// string, skips parsing and reports success with a null list.
								if (result != null && result.length() > 2) {
									List<Summit> summitList = new ArrayList<Summit>();
									JSONArray jsonArray = new JSONArray(result);
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each array element must be a JSON object. Any other
										// element throws ClassCastException, and the catch below
										// turns the whole reply into the data error message.
										JSONObject jsonObject = (JSONObject) jsonArray
												.get(i);

										// isNull is true both for an absent key and for a JSON
										// null, so missing fields fall back to -1, null or false.
										// A present value whose Java type differs from the cast
										// fails the cast, and the reply ends as a data error.
										Integer summituid = jsonObject
												.isNull("summituid") ? -1
												: (Integer) jsonObject
														.get("summituid");
										String name = jsonObject.isNull("name") ? null
												: (String) jsonObject
														.get("name");
										String organizer = jsonObject
												.isNull("organizer") ? null
												: (String) jsonObject
														.get("organizer");
										String banner = jsonObject
												.isNull("banner") ? null
												: (String) jsonObject
														.get("banner");
										String logo = jsonObject.isNull("logo") ? null
												: (String) jsonObject
														.get("logo");
										// The int -1 is widened to long and then boxed, so a
										// missing date becomes -1L.
										Long begindate = jsonObject
												.isNull("begindate") ? -1
												: (Long) jsonObject
														.get("begindate");
										Long enddate = jsonObject
												.isNull("enddate") ? -1
												: (Long) jsonObject
														.get("enddate");
										String placename = jsonObject
												.isNull("placename") ? null
												: (String) jsonObject
														.get("placename");
										boolean isjoined = jsonObject
												.isNull("isjoined") ? false
												: (Boolean) jsonObject
														.get("isjoined");

										// Computed only when both dates are positive, so a missing
										// date, which falls back to -1, leaves this null.
										String lastUpdateTime = null;
										if (begindate > 0 && enddate > 0) {
											lastUpdateTime = mainApplication
													.compareLastDate(
															begindate, enddate);
										}

										// The list reply carries no description or place, so both
										// arguments are null. The last two arguments are formatted
										// dates: the pattern is "yyyy MM" + month label + " dd",
										// and the day label is appended to the formatted text
										// rather than to the pattern.
										Summit summit = new Summit(
												summituid,
												name,
												null,
												organizer,
												banner,
												null,
												begindate,
												enddate,
												placename,
												System.currentTimeMillis(),
												lastUpdateTime,
												logo,
												isjoined,
												mainApplication
														.compareSummitDate(
																begindate,
																enddate),
												mainApplication
														.getConvertTime(
																begindate,
																"yyyy MM"
														+ context
																.getResources()
																.getString(
																		R.string.string_summit_month)
														+ " dd")
														+ context
																.getResources()
																.getString(
																		R.string.string_summit_day),
												mainApplication
														.getConvertTime(
																enddate,
																"yyyy MM"
														+ context
																.getResources()
																.getString(
																		R.string.string_summit_month) + " dd")
														+ context
																.getResources()
																.getString(
																		R.string.string_summit_day));
										// Records whether this summit came from the user's own
										// list.
										summit.setShow(isMySummit);

										// Entries are picked by position from a resource array.
										// Index 0 and index 3 (description, which this reply
										// lacks) are skipped, so these nine names must stay in the
										// same order as vcParams below.
										String[] columns = context
												.getResources()
												.getStringArray(
														R.array.string_summit_columns);
										Vector<String> vcColumns = new Vector<String>();
										vcColumns.add(columns[1]);// summituid
										vcColumns.add(columns[2]);// name
										vcColumns.add(columns[4]);// organizer
										vcColumns.add(columns[5]);// banner
										vcColumns.add(columns[6]);// begindate
										vcColumns.add(columns[7]);// enddate
										vcColumns.add(columns[8]);// placename
										vcColumns.add(columns[9]);// logo
										vcColumns.add(columns[10]);// isjoined

										// Values are strings in the same order as vcColumns.
										// isjoined is stored as 1 or 0, and a missing date is
										// stored as "-1".
										Vector<String> vcParams = new Vector<String>();
										vcParams.add(String.valueOf(summituid));
										vcParams.add(name);
										vcParams.add(organizer);
										vcParams.add(banner);
										vcParams.add(String.valueOf(begindate));
										vcParams.add(String.valueOf(enddate));
										vcParams.add(placename);
										vcParams.add(logo);
										vcParams.add(String
												.valueOf(isjoined ? 1 : 0));

										// Shared with the detail path, so whichever reply arrives
										// first creates the DAO.
										if (dbDao == null) {
											dbDao = new DataBaseDao(context);
										}
										// Each summit is written to the summit table as soon as it
										// is parsed. An exception on a later element leaves the
										// earlier rows stored while the caller receives only the
										// error.
										dbDao.replaceData("summit", vcColumns,
												vcParams);
										summitList.add(summit);
									}

									// The callback fires here only when at least one summit was
									// parsed. A body longer than two characters that holds an
									// empty array, such as "[ ]", produces no call at all.
									if (summitList != null
											&& summitList.size() > 0) {
										callback.isSuccess(true, summitList,
												null);
									}
								} else {
									callback.isSuccess(true, null, null);
								}
							} else {
								// Non-200 codes pass the result's own message through as the
								// failure reason.
								callback.isSuccess(false, null,
										httpResult.getMessage());
							}
						}
					} catch (Exception ex) {
						// Parsing, cast and database errors all end here and are reported with a
						// generic error string in place of the server data.
						ex.printStackTrace();
						callback.isSuccess(
								false,
								null,
								context.getResources().getString(
										R.string.string_data_error_message));
					}
				}

			});
		} catch (Exception e) {
			// Covers failures while building the parameters or the URL, and any exception thrown
			// synchronously by the client call.
			e.printStackTrace();
			callback.isSuccess(false, null, context.getResources().getString(
					R.string.string_data_error_message));
		}
	}

	@Override
	public void requestSummitDetail(int useruid, String token, int summituid,
			final HttpSummitDetailCallback callback) {
		try {
			JSONObject jsonObjectParams = new JSONObject();
			// Uses the same pairing rule for credentials as the list request. A summituid of -1 is
			// left out of the parameters entirely.
			if (useruid != -1 && token != null) {
				jsonObjectParams.put("useruid", useruid);
				jsonObjectParams.put("token", token);
			}
			if (summituid != -1) {
				jsonObjectParams.put("summituid", summituid);
			}

			summitHttpServer.requestSummitDetail(httpServer.setUrl(
					HttpServerImpl.SummitQueryService,
					HttpServerImpl.getSummitDetail, jsonObjectParams.toString()),
					new RequestHttpCallback() {

						@Override
						public void callback(HttpResult httpResult) {
							try {
								if (httpResult == null) {
									callback.isSuccess(
											false,
											null,
											context.getResources()
													.getString(
															R.string.string_login_null_message));
								} else {
									if (httpResult.getCode() == 200) {
										String result = httpResult.getResult();
										// Here the body is a single JSON object. A body such as
										// "{}" reports success with a null summit.
										if (result != null && result.length() > 2) {
											JSONObject jsonObject = new JSONObject(
													result);

											Integer summituid = jsonObject
													.isNull("summituid") ? -1
													: (Integer) jsonObject
															.get("summituid");
											String name = jsonObject
													.isNull("name") ? null
													: (String) jsonObject
															.get("name");
											String description = jsonObject
													.isNull("description") ? null
													: (String) jsonObject
															.get("description");
											String organizer = jsonObject
													.isNull("organizer") ? null
													: (String) jsonObject
															.get("organizer");
											String banner = jsonObject
													.isNull("banner") ? null
													: (String) jsonObject
															.get("banner");
											String logo = jsonObject
													.isNull("logo") ? null
													: (String) jsonObject
															.get("logo");
											String placename = jsonObject
													.isNull("placename") ? null
													: (String) jsonObject
															.get("placename");
											Long begindate = jsonObject
													.isNull("begindate") ? -1
													: (Long) jsonObject
															.get("begindate");
											Long enddate = jsonObject
													.isNull("enddate") ? -1
													: (Long) jsonObject
															.get("enddate");

											// A detail reply without "place" gives null here.
											JSONObject object = jsonObject
													.optJSONObject("place");
											Place place = null;
											Vector<String> placeVcColumns = null;
											Vector<String> placeVcParams = null;
											// When the nested object is absent, place stays null,
											// both place vectors stay null, and no place row is
											// written.
											if (object != null) {
												Integer placeuid = object
														.isNull("placeuid") ? -1
														: (Integer) object
																.get("placeuid");
												String placeName = object
														.isNull("name") ? null
														: (String) object
																.get("name");
												String longitude = object
														.isNull("longitude") ? null
														: (String) object
																.get("longitude");
												String latitude = object
														.isNull("latitude") ? null
														: (String) object
																.get("latitude");
												String country = object
														.isNull("country") ? null
														: (String) object
																.get("country");
												String province = jsonObject
														.isNull("province") ? null
														: (String) jsonObject
																.get("province");
												String address = object
														.isNull("address") ? null
														: (String) object
																.get("address");
												String contact = object
														.isNull("contact") ? null
														: (String) object
																.get("contact");
												String contactInfo = object
														.isNull("contactinfo") ? null
														: (String) object
																.get("contactinfo");
												place = new Place(placeuid,
														placeName, longitude,
														latitude, country,
														province, address,
														contact, contactInfo);

												// Column index 0 is skipped. Index 1 ties the place
												// row to its summit through summituid, which is
												// stored next to the place's own placeuid.
												String[] columns = context
														.getResources()
														.getStringArray(
																R.array.string_place_columns);
												placeVcColumns = new Vector<String>();
												placeVcColumns.add(columns[1]);// summit uid
												placeVcColumns.add(columns[2]);// place uid
												placeVcColumns.add(columns[3]);// name
												placeVcColumns.add(columns[4]);// longitude
												placeVcColumns.add(columns[5]);// latitude
												placeVcColumns.add(columns[6]);// country
												placeVcColumns.add(columns[7]);// province
												placeVcColumns.add(columns[8]);// address
												placeVcColumns.add(columns[9]);// contact
												placeVcColumns.add(columns[10]);// contact info
												placeVcParams = new Vector<String>();
												// Both ids go through String.valueOf, so a missing
												// id is stored as "-1".
												placeVcParams
														.add(String
																.valueOf(summituid));// summit uid
												placeVcParams
														.add(String
																.valueOf(placeuid));// place uid
												placeVcParams.add(placeName);// name
												placeVcParams.add(longitude);// longitude
												placeVcParams.add(latitude);// latitude
												placeVcParams.add(country);// country
												placeVcParams.add(province);// province
												placeVcParams.add(address);// address
												placeVcParams.add(contact);// contact
												placeVcParams.add(contactInfo);// contact info
											}

											// Read after the place block, but only the summit row
											// and the Summit object use it.
											boolean isjoined = jsonObject
													.isNull("isjoined") ? false
													: (Boolean) jsonObject
															.get("isjoined");

											// Unlike the list path, this Summit carries the
											// description and the place. It leaves lastUpdateTime
											// and the date comparison slot null, and setShow is
											// not called.
											Summit summitInfo = new Summit(
													summituid,
													name,
													description,
													organizer,
													banner,
													place,
													begindate,
													enddate,
													placename,
													System.currentTimeMillis(),
													null,
													logo,
													isjoined,
													null,
													mainApplication
															.getConvertTime(
																	begindate,
																	"yyyy MM"
															+ context
																	.getResources()
																	.getString(
																			R.string.string_summit_month)
															+ " dd")
															+ context
																	.getResources()
																	.getString(
																			R.string.string_summit_day),
													mainApplication
															.getConvertTime(
																	enddate,
																	"yyyy MM"
															+ context
																	.getResources()
																	.getString(
																			R.string.string_summit_month) + " dd")
															+ context
																	.getResources()
																	.getString(
																			R.string.string_summit_day));

											// Same column layout as the list path plus index 3 for
											// description, giving ten columns that vcParams
											// matches one for one.
											String[] columns = context
													.getResources()
													.getStringArray(
															R.array.string_summit_columns);
											Vector<String> vcColumns = new Vector<String>();
											vcColumns.add(columns[1]);// summituid
											vcColumns.add(columns[2]);// name
											vcColumns.add(columns[3]);// description
											vcColumns.add(columns[4]);// organizer
											vcColumns.add(columns[5]);// banner
											vcColumns.add(columns[6]);// begindate
											vcColumns.add(columns[7]);// enddate
											vcColumns.add(columns[8]);// placename
											vcColumns.add(columns[9]);// logo
											vcColumns.add(columns[10]);// isjoined

											Vector<String> vcParams = new Vector<String>();
											vcParams.add(String
													.valueOf(summituid));
											vcParams.add(name);
											vcParams.add(description);
											vcParams.add(organizer);
											vcParams.add(banner);
											vcParams.add(String
													.valueOf(begindate));
											vcParams.add(String
													.valueOf(enddate));
											vcParams.add(placename);
											vcParams.add(logo);
											vcParams.add(String
													.valueOf(isjoined ? 1 : 0));

											if (dbDao == null) {
												dbDao = new DataBaseDao(context);
											}
											// The summit row is written before the place row. If
											// this write throws, the place row is skipped and the
											// caller gets the data error.
											dbDao.replaceData("summit",
													vcColumns, vcParams);

											// True only when the place object was present, because
											// both vectors are filled together with ten entries
											// each.
											if (placeVcColumns != null
													&& placeVcColumns.size() > 0
													&& placeVcParams != null
													&& placeVcParams.size() > 0) {
												dbDao.replaceData("place",
														placeVcColumns,
														placeVcParams);
											}

											// Success is reported only after both database writes
											// have finished.
											callback.isSuccess(true,
													summitInfo, null);
										} else {
											callback.isSuccess(true, null, null);
										}
									} else {
										callback.isSuccess(false, null,
												httpResult.getMessage());
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								callback.isSuccess(
										false,
										null,
										context.getResources().getString(
												R.string.string_data_error_message));
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, null, context.getResources().getString(
					R.string.string_data_error_message));
		}
	}

	/**
	 * Posts the given JSON object to the summit service rather than the query service, using the
	 * setUrl overload that takes the object and a null fourth argument. The reply is neither
	 * parsed nor cached.
	 */
	@Override
	public void requestAddSummit(JSONObject jsonObject,
			final HttpAddSummitCodeCallback callback) {
		try {
			summitHttpServer.requestAddSummit(httpServer.setUrl(
					HttpServerImpl.SummitService, HttpServerImpl.addSummit,
					jsonObject, null), new RequestHttpCallback() {

				@Override
				public void callback(HttpResult httpResult) {
					try {
						if (httpResult == null) {
							callback.isSuccess(
									false,
									context.getResources()
											.getString(
													R.string.string_login_null_message));
						} else if (httpResult.getCode() == 200) {
							// On a 200 code the raw response body is passed back in the message
							// slot.
							callback.isSuccess(true, httpResult.getResult());
						} else {
							callback.isSuccess(false,
									httpResult.getMessage());
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.isSuccess(
								false,
								context.getResources().getString(
										R.string.string_data_error_message));
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			callback.isSuccess(false, context.getResources().getString(
					R.string.string_data_error_message));
		}
	}

	/**
	 * Called at most once per request, on the reply path or on a request-building failure; on
	 * failure the list is null and the message holds the reason.
	 */
	public interface HttpSummitListCallback {
		public void isSuccess(boolean isSuccess, List<Summit> summitList,
				String message);
	}

	/**
	 * Even on success summitInfo can be null, when the reply body was two characters or shorter.
	 */
	public interface HttpSummitDetailCallback {
		public void isSuccess(boolean isSuccess, Summit summitInfo,
				String message);
	}

	/**
	 * On success the message holds the raw reply body; on failure it holds the reason.
	 */
	public interface HttpAddSummitCodeCallback {
		public void isSuccess(boolean isSuccess, String message);
	}

}
