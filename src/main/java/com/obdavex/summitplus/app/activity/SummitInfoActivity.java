/*
 * Shows one summit's detail screen: header, dates, place, a collapsible description and a list of
 * sub-pages that depends on whether the user has joined. The summit is looked up in a shared list
 * cache and its detail is filled from a server request when online, or from the local "summit" and
 * "place" tables when offline. Every network callback, timer tick and broadcast is turned into a
 * string or numbered message and funnelled through handleMessage, which updates views on the
 * handler. A one-shot timer guards each request: if it fires first, "request_notnet" ends the
 * loading state. The same screen lets users check in by scanning a code or join a summit by typing
 * one.
 */
package com.obdavex.summitplus.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.Place;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.server.SummitHttpServer;
import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;
import com.obdavex.summitplus.app.server.impl.SummitHttpServerImpl;
import com.obdavex.summitplus.app.util.ActionSheetDialog;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.ListViewForScrollView;
import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;
import com.obdavex.summitplus.app.view.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The activity is its own click, list-item, timer and pull-to-refresh listener, so every callback
 * lands in one of the methods below.
 */
public class SummitInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
				OnTimerListener, PullDownScrollView.RefreshListener {

	protected static final String TAG = SummitInfoActivity.class.getName();

	/**
	 * Number of description lines shown while collapsed; a description reaching this many lines
	 * gets the "show more" toggle.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 3;
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	/**
	 * Starts collapsed; onClick flips it between the two states each time show_more_layout is
	 * tapped.
	 */
	private int mState = SHRINK_UP_STATE;
	private TextView summit_content = null;
	private TextView show_more = null;
	private TextView summit_time = null;
	private TextView summit_title = null;
	private TextView summit_summary = null;
	private TextView update_time = null;
	private ImageView spread = null;
	private ImageView shrink_up = null;
	private ImageView summit_blackground = null;
	private ImageView summit_logo = null;
	private RelativeLayout show_more_layout = null;
	private RelativeLayout content_layout = null;
	private RelativeLayout summit_blackground_layout = null;
	private RelativeLayout confirm_btn_layout = null;
	private ListViewForScrollView summit_info_listview = null;
	private SummitInfoAdapter summitInfoAdapter = null;
	private List<SummitInfo> list = new ArrayList<SummitInfo>();
	private ScrollView scroll_layout = null;

	/**
	 * summit is the entry read from the shared cache; mSummitInfo keeps the last detail fetched
	 * from the server so it can be reattached when the cache entry is read again.
	 */
	private Summit summit = null;
	private Summit mSummitInfo = null;
	private int summituid = 0;
	/**
	 * -1 until a validated user is found; the detail request is then sent with -1 and a null
	 * token.
	 */
	private int useruid = -1;
	private String token = null;
	/**
	 * cacheName ("summit" or "summit" plus the user id) is passed to most sub-pages, while
	 * cacheKey is the key this screen was opened with and is used to look up the summit.
	 */
	private String cacheName = null;
	private String cacheKey = null;

	private PullDownScrollView mPullDownScrollView = null;

	private SummitHttpServer summitHttpServer = null;
	private SessionHttpServer sessionHttpServer = null;

	private AlertDialog dialog = null;
	private EditText summit_code = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summit_info);

		initFindViewById();
		initData();

	}

	/**
	 * Must run before initData, which relies on mPullDownScrollView and the views bound here.
	 */
	protected void initFindViewById() {
		setTitle(R.string.string_summit_info_title);
		summit_content = (TextView) findViewById(R.id.summit_content);
		show_more = (TextView) findViewById(R.id.show_more);
		spread = (ImageView) findViewById(R.id.spread);
		shrink_up = (ImageView) findViewById(R.id.shrink_up);
		show_more_layout = (RelativeLayout) findViewById(R.id.show_more_layout);
		summit_info_listview = (ListViewForScrollView) findViewById(R.id.summit_info_listview);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		// Starts the page scrolled to the top, since the list view placed inside the scroll view
		// can otherwise pull the scroll position down.
		scroll_layout.smoothScrollTo(0, 0);

		summit_info_listview.setOnItemClickListener(this);

		// Both server helpers are created here and reused by every request made later on this
		// screen.
		summitHttpServer = SummitHttpServerImpl.init(this);
		sessionHttpServer = SessionHttpServerImpl.init(this);

		summit_time = (TextView) findViewById(R.id.summit_time);

		summit_title = (TextView) findViewById(R.id.summit_title);

		summit_summary = (TextView) findViewById(R.id.summit_summary);

		update_time = (TextView) findViewById(R.id.update_time);
		summit_blackground = (ImageView) findViewById(R.id.summit_blackground);
		summit_logo = (ImageView) findViewById(R.id.summit_logo);

		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
		summit_blackground_layout = (RelativeLayout) findViewById(R.id.summit_blackground_layout);
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);

		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refreshable_view);

		// The right button stays hidden until isVisibilityRightMenu decides what it should be for
		// the loaded summit.
		visibilityRight(View.GONE);

	}

	/**
	 * Reads the intent and the current login, then fills the summit detail by one of three paths:
	 * already cached detail, a server request, or a database lookup; each path ends by posting a
	 * message that handleMessage turns into screen updates.
	 */
	protected void initData() {
		// -1 means no summit was passed; then nothing is loaded and the screen stays empty.
		summituid = getIntent().getIntExtra("summit_key", -1);
		cacheKey = getIntent().getStringExtra("cache_key");
		// Only a logged-in and validated user gets a per-user cache name, e.g. user 42 gives
		// "summit42".
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			cacheName = "summit" + useruid;
		} else {
			cacheName = "summit";
		}

		mPullDownScrollView.setRefreshListener(this, useruid + MainApplication.SUMMITINFO_CODE + summituid);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		// Pulling is disabled until the first load finishes; the "update_listview", "update_title"
		// and "request_notnet" handlers turn it back on.
		mPullDownScrollView.setTouchPull(false);

		// Loading needs a summit id, a cache map and an entry for cacheKey; if any is missing,
		// nothing is posted and no progress is shown.
		if (summituid != -1) {
			if (CacheUtil.COMMON_LIST_CACHE_MAP != null) {
				if (CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheKey) != null) {
					summit = cacheServer.getSummit(summituid,
									(List<Summit>) cacheServer.getCommonCache(cacheKey));
					if (summit != null) {
						// Detail already attached (for example from an earlier visit) skips both
						// the request and the database and goes straight to drawing.
						if (summit != null && summit.getSummitInfo() == null) {
							// This network test (type not 3 and network available) is used for
							// every server call in this screen.
							if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
								visibilityProgressLayout(View.VISIBLE, false);
								startProgressAnimation();
								// If no answer arrives within 10 seconds, onTimer posts
								// "request_notnet", which stops the spinner and shows an error.
								setOnTimerListener(this, R.layout.summit_info);
								executeTimerTask(10000L);
								summitHttpServer.requestSummitDetail(useruid, token, summituid,
												new SummitHttpServerImpl.HttpSummitDetailCallback() {

													@Override
													public void isSuccess(boolean isSuccess,
																	Summit summitInfo,
																	String message) {
														try {
															// On success the detail is kept twice: on the cached
															// summit for drawing and in mSummitInfo for later
															// cache refreshes.
															if (isSuccess && summitInfo != null) {
																mSummitInfo = summitInfo;
																summit.setSummitInfo(summitInfo);
																if (handler != null) {
																	sendMessage("update_listview");
																}

															} else {
																if (handler != null) {
																	// A failure without a message only clears the
																	// loading state; with a message it is posted as what
																	// 1, arg1 1 so handleMessage shows it as a toast.
																	if (message == null) {
																		sendMessage("update_title");
																	} else {
																		sendMessage(
																						1,
																						1,
																						message);
																	}
																}
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
							} else {
								// offline: load the summit detail from the local database
								String[] columns = getResources().getStringArray(
												R.array.string_summit_columns);
								// The database helper is created lazily and kept for later use.
								if (dbDao == null) {
									dbDao = new DataBaseDao(this);
								}
								StringBuffer whereSql = new StringBuffer();
								// The summit id is quoted into the filter, and the same filter is
								// reused for the place table below.
								whereSql.append("and t.summituid = " + "'" + summituid + "'");
								List<Summit> summitInfoList = (List<Summit>) dbDao.selectTab(
												"summit", whereSql.toString(), true, columns);

								// Only the first matching row is used, both for the summit and for
								// its place; an empty result falls back to the "update_title"
								// empty state.
								if (summitInfoList != null && summitInfoList.size() > 0) {
									Log.i(TAG, "summitInfoList.size():" + summitInfoList.size());
									summit.setSummitInfo(summitInfoList.get(0));

									// The place lookup runs only when a summit row was found,
									// since it attaches the place to that row's detail.
									columns = getResources().getStringArray(
													R.array.string_place_columns);

									List<Place> placeList = (List<Place>) dbDao.selectTab("place",
													whereSql.toString(), true, columns);

									if (placeList != null && placeList.size() > 0) {
										Log.i(TAG, "placeList.size():" + placeList.size());
										summit.getSummitInfo().setPlace(placeList.get(0));
									}

									if (handler != null) {
										sendMessage("update_listview");
									}
								} else {
									if (handler != null) {
										sendMessage("update_title");
									}

								}
							}
						} else {
							// Cached detail is drawn at once; no timer is started on this path.
							if (handler != null) {
								sendMessage("update_listview");
							}
						}
					}
				}
			}
		}

	}

	/**
	 * finishRefresh is called before the field is nulled so a running refresh animation is
	 * stopped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPullDownScrollView != null) {
			mPullDownScrollView.finishRefresh();
		}
		mPullDownScrollView = null;
	}

	/**
	 * Rebuilds the sub-page entries from the title array, dropping entries relative to the end of
	 * the array according to whether the user has joined, then hands the list to updateAdapter
	 * with the list view and keeps the adapter it returns for the next call.
	 */
	protected void initListView() {
		// The same list object is cleared and refilled when the list view exists, so an adapter
		// already holding it sees the new entries.
		if (summit_info_listview == null) {
			list = new ArrayList<SummitInfo>();
		} else {
			list.clear();
		}
		// Each title's position in the array becomes the entry's id, so ids stay fixed even when
		// entries before them are dropped.
		String[] columns = getResources().getStringArray(R.array.string_summit_info_columns);
		for (int i = 0; i < columns.length; i++) {
			boolean isAdd = true;
			SummitInfo summitInfo = new SummitInfo(i);
			summitInfo.setId(i);
			summitInfo.setTitle(columns[i]);
			// With 8 titles this is index 3; if the user has not joined, it is dropped. A null
			// summit keeps it.
			if (i == columns.length - 5) {
				if (summit != null && !summit.isIsjoined()) {
					isAdd = false;
				}
			}

			// With 8 titles this is index 4, dropped for a summit the user has not joined; a null
			// summit keeps it.
			if (i == columns.length - 4) {
				if (summit != null && !summit.isIsjoined()) {
					isAdd = false;
				}

			} else if (i == columns.length - 3) {
				// With 8 titles, indices 5 and 6 (here and below) are kept only for a joined
				// summit and get their icons here; a null summit drops them. So an unjoined summit
				// with 8 titles keeps indices 0, 1, 2 and 7, four entries in all.
				if (summit != null && summit.isIsjoined()) {
					summitInfo
									.setLogo(ImageCacheTools.readBitmap(R.drawable.participator, 0,
													0));
				} else {
					isAdd = false;
				}

			} else if (i == columns.length - 2) {
				if (summit != null && summit.isIsjoined()) {
					summitInfo.setLogo(ImageCacheTools.readBitmap(R.drawable.questionaire, 0, 0));
				} else {
					isAdd = false;
				}
			}

			if (isAdd)
				list.add(summitInfo);
		}

		// The cast holds as long as updateAdapter returns the adapter type it was given or created
		// for this list.
		summitInfoAdapter = (SummitInfoAdapter) updateAdapter(this, summitInfoAdapter,
						summit_info_listview, list);

	}

	/**
	 * Fills the header from the summit and its detail; it does nothing when no summit was found,
	 * and the content layout stays hidden, which handleMessage uses to decide whether to show the
	 * empty state.
	 */
	public void setSummitInfo() {
		if (summit != null) {
			content_layout.setVisibility(View.VISIBLE);
			if (summit.getSummitInfo() != null) {
				// The time text prefers a ready-made summit date, then "begin-end", then whichever
				// single date exists, e.g. begin "3.1" and end "3.2" give "3.1-3.2"; with none,
				// the old text stays.
				if (summit.getSummitDate() != null) {
					summit_time.setText(summit.getSummitDate());
				} else {
					if (summit.getBegindateStr() != null && summit.getEnddateStr() != null) {
						summit_time.setText(summit.getBegindateStr() + "-"
										+ summit.getEnddateStr());
					} else if (summit.getBegindateStr() != null) {
						summit_time.setText(summit.getBegindateStr());
					} else if (summit.getEnddateStr() != null) {
						summit_time.setText(summit.getEnddateStr());
					}

				}
				if (summit.getSummitInfo().getPlacename() != null) {
					summit_summary.setText(summit.getSummitInfo().getPlacename());
				}
				if (summit.getSummitInfo().getDescription() != null) {
					// Turns the two characters backslash and n in the stored text into real line
					// breaks.
					summit_content.setText(summit.getSummitInfo().getDescription()
									.replace("\\n", "\n"));
				}
				if (summit.getSummitInfo().getName() != null) {
					summit_title.setText(summit.getSummitInfo().getName());
				}
			}
			if (summit.getLastUpdateTime() != null) {
				update_time.setText(summit.getLastUpdateTime());
			}
			// Needs summit to be non-null, which the check at the top of this method ensures.
			isVisibilityRightMenu();
			if (summit.getLogo() != null) {
				summit_logo.setImageBitmap(summit.getLogo());
			} else {
				summit_logo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.ic_launcher,
								summit_logo.getWidth(), summit_logo.getHeight()));
			}
			if (summit.getBackground() != null) {
				summit_blackground_layout.setVisibility(View.VISIBLE);
				summit_blackground.setImageBitmap(summit.getBackground());
			} else {
				summit_blackground_layout.setVisibility(View.GONE);
			}

			// The line count is only known after the text is laid out, so the check is posted to
			// run after layout.
			summit_content.post(new Runnable() {

				@Override
				public void run() {
					if (summit_content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
						show_more_layout.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	/**
	 * Chooses the right button: joined users get the check-in action, logged-in users who have not
	 * joined get the options menu, and anyone else keeps whatever state the button already had.
	 * summit must not be null.
	 */
	public void isVisibilityRightMenu() {
		if (summit.isIsjoined()) {
			setRightTitle(R.string.string_sign_title);
			visibilityRight(View.VISIBLE);
			// For a joined summit that is not shown, a note is appended to the update time, so the
			// note is added once per call.
			if (!summit.isShow()) {
				update_time.setText(update_time.getText()
								+ getResources().getString(R.string.string_add_summit_message));
			}
		} else {
			if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
				if (!summit.isIsjoined()) {
					setRightTitle(R.string.string_option_menu_title);
					visibilityRight(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * The option button opens the scanner directly for joined users and otherwise the sheet
	 * offering scan or code entry; the scanner uses request code 1, which onActivityResult
	 * handles.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.option:
				if (summit != null && summit.isIsjoined()) {
					Intent intent = new Intent(this, CaptureActivity.class);
					startActivityForResult(intent, 1);
				} else {
					optionMenu();
				}

				break;
			case R.id.show_more_layout:
				// Collapsing restores the three-line limit; expanding lifts it to
				// Integer.MAX_VALUE, and the arrow icons and label swap to match.
				if (mState == SPREAD_STATE) {
					summit_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
					summit_content.requestFocus();
					show_more.setText(R.string.string_more);
					shrink_up.setVisibility(View.GONE);
					spread.setVisibility(View.VISIBLE);
					mState = SHRINK_UP_STATE;
				} else if (mState == SHRINK_UP_STATE) {
					summit_content.setMaxLines(Integer.MAX_VALUE);
					summit_content.requestFocus();
					show_more.setText(R.string.string_retract);
					shrink_up.setVisibility(View.VISIBLE);
					spread.setVisibility(View.GONE);
					mState = SPREAD_STATE;
				}
				break;
		}
	}

	/**
	 * Builds a cancellable action sheet with two choices: scan a check-in code (request code 1) or
	 * type a summit code.
	 */
	@SuppressWarnings("deprecation")
	public void optionMenu() {

		ActionSheetDialog sheetDialog = new ActionSheetDialog(SummitInfoActivity.this).builder()
						.setCancelable(true).setCanceledOnTouchOutside(true);

		sheetDialog.addSheetItem(getString(R.string.string_sign_title), ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(SummitInfoActivity.this,
												CaptureActivity.class);
								startActivityForResult(intent, 1);
							}
						});

		sheetDialog.addSheetItem(getString(R.string.string_input_summit_code_message),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								showSummitCodeDialog();
							}
						});
		sheetDialog.show();
	}

	/**
	 * Shows a code-entry dialog; a non-empty code is sent to the server when online and logged in,
	 * with success posted as what 3 and failure as what 2; an empty code just closes it.
	 */
	private void showSummitCodeDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		dialog = build.create();
		// The dialog is shown before its content is set, because an AlertDialog's window is only
		// ready after show; clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the
		// EditText.
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setContentView(R.layout.input_summit_code);
		dialog.setCancelable(false);
		summit_code = (EditText) dialog.findViewById(R.id.summit_code);
		confirm_btn_layout = (RelativeLayout) dialog.findViewById(R.id.confirm_btn_layout);

		confirm_btn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Whitespace-only input counts as empty and closes the dialog without a request.
				if (summit_code.getText() != null
								&& !summit_code.getText().toString().trim().equals("")) {
					try {
						// Offline, or with no validated user, the tap does nothing and the dialog
						// stays open.
						if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
							JSONObject jsonObject = new JSONObject();
							if (MainApplication.USER_INFO != null
											&& MainApplication.USER_INFO.isValidate()) {
								jsonObject.put("useruid", MainApplication.USER_INFO.getUseruid());
								jsonObject.put("token", MainApplication.USER_INFO.getToken());
								jsonObject.put("summitcode", summit_code.getText().toString());
								summitHttpServer
												.requestAddSummit(
																jsonObject,
																new SummitHttpServerImpl.HttpAddSummitCodeCallback() {

																	@Override
																	public void isSuccess(
																					boolean isSuccess,
																					String message) {
																		// The server message is shown either way; on success
																		// the code-success text is appended after a colon.
																		if (isSuccess) {
																			sendMessage(
																							3,
																							message
																											+ ":"
																											+ getString(R.string.string_add_summit_code_success));
																		} else {
																			sendMessage(2, message);
																		}
																	}
																});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Opens the sub-page for the tapped row, always passing the summit id; the position maps to
	 * the row order built in initListView, so any change there must be mirrored here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Bundle bundle = new Bundle();
		bundle.putInt("summit_key", summituid);

		switch (parent.getId()) {
			case R.id.summit_info_listview:
				switch (position) {
					case 0:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(SessionActivity.class, bundle);
						break;
					case 1:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(SpeakerActivity.class, bundle);
						break;
					case 2:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(SponsorActivity.class, bundle);
						break;
					case 3:
						// Position 3 depends on the list length: with 8 titles, a joined user has
						// all 8 rows and gets the question page, while an unjoined user has 4 rows
						// and row 3 is the last title, the map.
						if (list.size() > 4) {
							bundle.putString("cache_key", cacheName);
							startActivityByParam(QuestionAnswerActivity.class, bundle);
						} else {
							// The map page gets the key of the list this summit came from, not the
							// per-user cache name.
							bundle.putString("cache_key", cacheKey);
							startActivityByParam(MyLocationMap.class, bundle);
						}
						break;
					case 4:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(DocumentActivity.class, bundle);
						break;
					case 5:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(AttendeeActivity.class, bundle);
						break;
					case 6:
						bundle.putString("cache_key", cacheName);
						startActivityByParam(QuestionnaireActivity.class, bundle);
						break;
					case 7:
						bundle.putString("cache_key", cacheKey);
						startActivityByParam(MyLocationMap.class, bundle);
						break;
				}

				break;
		}
	}

	/**
	 * Broadcast updates are re-posted as handler messages with the same text, so the views are
	 * changed only inside handleMessage.
	 */
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
		if (params != null && params.trim().equals("login_success")) {
			sendMessage("login_success");
		} else if (params != null && params.trim().equals("update_cache")) {
			sendMessage("update_cache");
		} else if (params != null && params.trim().equals("updateBlackground")) {
			sendMessage("updateBlackground");
		}
	}

	/**
	 * Leaving the screen cancels the pending timeout and clears any loading state, so a late
	 * "request_notnet" is not posted for a hidden screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		cancelTimer();

		stopProgressAnimation();

		visibilityProgressLayout(View.GONE, true);

		mPullDownScrollView.finishRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTimer();

		stopProgressAnimation();

		visibilityProgressLayout(View.GONE, true);

		mPullDownScrollView.finishRefresh();
	}

	/**
	 * Dispatches every posted message; numeric ones (what 1 to 3) are checked first, then msg.obj
	 * text selects the action. Failures end in "update_title", successes in "updateUiImg", which
	 * redraws the header and list.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "SummitInfoActivity " + msg.obj.toString() + " is update");
		}
		// what 1 with arg1 1 carries a server error text: the loading state is ended through
		// "update_title" and the text is shown as a toast; what 2 and 3 carry the result of adding
		// a summit by code.
		if (msg != null && (msg.arg1 == 1) && msg.what == 1 && msg.obj != null) {// 访问网络失败
			sendMessage("update_title");

			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.what == 2 && msg.obj != null) {// 添加会议code
																		// 异常
			confirmAlertDialog(msg.obj.toString(), getString(R.string.string_ok), false,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}

								}
							});

		} else if (msg != null && msg.what == 3 && msg.obj != null) {// 添加会议code
																		// 成功
			confirmAlertDialog(msg.obj.toString(), getString(R.string.string_ok), false,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}
									sendMessage("login_success");
									mainApplication.sendBroadcastToUi(MainActivity.class,
													"login_success");
								}
							});
		} else if (msg != null && msg.obj.toString().trim().equals("request_notnet")) {// 访问网络超时
			// Timeout: pulling is re-enabled so the user can retry, and the empty-state title is
			// shown only if nothing has been drawn yet.
			cancelTimer();
			stopProgressAnimation();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			MLog.makeLongText(String.format(getString(R.string.string_net_error_message),
							getString(R.string.string_request)));
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			// Result of a pull-to-refresh: loading is cleared, the success banner is shown, the
			// screen is redrawn, and the banner is hidden again one second later.
			cancelTimer();
			stopProgressAnimation();
			visibilityProgressLayout(View.GONE, true);
			mPullDownScrollView.finishRefresh();
			load_success_layout.setVisibility(View.VISIBLE);
			sendMessage("updateUiImg");
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					load_success_layout.setVisibility(View.GONE);
				}
			}, 1000);
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
			// Result of the first load; finishRefresh is not needed here because no pull was in
			// progress.
			cancelTimer();
			stopProgressAnimation();
			visibilityProgressLayout(View.GONE, true);
			mPullDownScrollView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {
			// Same empty-state rule as the timeout: an already drawn summit stays on screen after
			// a failed request.
			cancelTimer();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			stopProgressAnimation();
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
			// setSummitInfo runs first so the header reflects the summit before the list is
			// rebuilt from its joined state.
			setSummitInfo();
			initListView();
		} else if (msg != null && (msg.arg1 == 1) && msg.what == 1 && msg.obj != null) {// 访问网络失败
			cancelTimer();
			mPullDownScrollView.finishRefresh();
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && (msg.arg1 == 2) && msg.what == 1 && msg.obj != null) {
			sendMessage("update_title");
		} else if (msg != null && msg.obj.toString().trim().equals("connected_no")) {// 未连接网络
			mPullDownScrollView.finishRefresh();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if (msg != null && msg.obj.toString().trim().equals("login_success")) {// 登录成功
			// Re-reads the login, because it can change on another screen, and recomputes the
			// per-user cache name exactly as initData does.
			if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
				useruid = MainApplication.USER_INFO.getUseruid();
				token = MainApplication.USER_INFO.getToken();
				cacheName = "summit" + useruid;
			} else {
				cacheName = "summit";
			}
			// The summit is re-read from the cache so the joined state can change; if it is
			// missing, the callback below would fail when attaching the detail.
			summit = cacheServer.getSummit(summituid,
							(List<Summit>) cacheServer.getCommonCache(cacheKey));
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				summitHttpServer.requestSummitDetail(useruid, token, summituid,
								new SummitHttpServerImpl.HttpSummitDetailCallback() {

									@Override
									public void isSuccess(boolean isSuccess, Summit summitInfo,
													String message) {
										// Only success triggers a redraw here; failures leave the
										// screen as it was.
										if (isSuccess && summitInfo != null) {
											mSummitInfo = summitInfo;
											summit.setSummitInfo(summitInfo);
											sendMessage("updateUiImg");
										}
									}
								});
			}
		} else if (msg != null && msg.obj.toString().trim().equals("sign_success")) {// 签到成功
			confirmAlertDialog(getString(R.string.string_sign_success_message),
							getString(R.string.string_ok), false, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (dialog != null) {
										dialog.dismiss();
									}
									sendMessage("login_success");
									mainApplication.sendBroadcastToUi(MainActivity.class,
													"login_success");
								}
							});

		} else if (msg != null && msg.obj.toString().trim().equals("sign_fail")) {// 签到失败
			confirmAlertDialog(getString(R.string.string_sign_fail_message),
							getString(R.string.string_ok), false, this);
		} else if (msg != null && msg.obj.toString().trim().equals("update_cache")) {
			// Online, the fresh cache entry gets the last fetched detail back; offline, the
			// current detail is marked not joined before redrawing.
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				summit = cacheServer.getSummit(summituid,
								(List<Summit>) cacheServer.getCommonCache(cacheKey));
				if (mSummitInfo != null && summit != null) {
					summit.setSummitInfo(mSummitInfo);
				}
			} else {
				if (summit != null && summit.getSummitInfo() != null) {
					summit.getSummitInfo().setIsjoined(false);
				}
			}

			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("updateBlackground")) {
			// Only swaps the logo and background images; summit must already be set when this
			// broadcast arrives.
			if (summit.getLogo() != null) {
				summit_logo.setImageBitmap(summit.getLogo());
			} else {
				summit_logo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.ic_launcher,
								summit_logo.getWidth(), summit_logo.getHeight()));
			}
			if (summit.getBackground() != null) {
				summit_blackground_layout.setVisibility(View.VISIBLE);
				summit_blackground.setImageBitmap(summit.getBackground());
			} else {
				summit_blackground_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fires when the request timeout set by executeTimerTask elapses and posts "request_notnet"
	 * for the handler to show the error.
	 */
	@Override
	public void onTimer(Timer timer, int timerId) {
		try {
			if (handler != null) {
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the scanner result for request code 1; other codes and cancelled results are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:// 处理扫描结果（在界面上显示）
					try {
						Bundle bundle = data.getExtras();
						String result = bundle.getString("result");
						if (result != null) {
							// A result containing "suuid" is treated as a check-in code; any other
							// text is just shown in a dialog.
							if (result.contains("suuid")) {
								// The token starts 6 characters after "suuid", skipping the key
								// and one separator, e.g. "a?suuid=xyz": indexOf gives 2, so the
								// token starts at 8 and is "xyz".
								String suuid = result.substring(result.indexOf("suuid") + 6,
												result.length());
								if (suuid != null) {
									JSONObject jsonObject = new JSONObject();
									// User id and token are added only when known; the session
									// token is always sent.
									if (MainApplication.USER_INFO != null) {
										if (MainApplication.USER_INFO.getUseruid() != -1) {
											jsonObject.put("useruid",
															MainApplication.USER_INFO.getUseruid());
										}
										if (MainApplication.USER_INFO.getToken() != null) {
											jsonObject.put("token",
															MainApplication.USER_INFO.getToken());
										}
									}

									jsonObject.put("sessiontoken", suuid);
									sessionHttpServer
													.requestEnrollSession(
																	jsonObject,
																	new SessionHttpServerImpl.HttpEnrollSessionCallback() {
																		@Override
																		public void isSuccess(
																						boolean isSuccess,
																						String message) {
																			// Success opens a dialog whose OK re-runs
																			// "login_success" here and on the main screen;
																			// failure without text shows the generic fail
																			// dialog, failure with text shows a toast.
																			if (isSuccess) {
																				sendMessage("sign_success");
																			} else {
																				if (message == null) {
																					sendMessage("sign_fail");
																				} else {
																					MLog.makeLongText(message);
																				}
																			}
																		}
																	});
								}
							} else {
								confirmAlertDialog(result, getString(R.string.string_ok), false,
												SummitInfoActivity.this);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Pull-to-refresh entry: re-requests the detail, with success posting "updateUi" (banner and
	 * redraw) and failure following the same rules as the first load.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) {

		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			setOnTimerListener(this, R.layout.summit_info);
			// The timeout here is 11 seconds, one more than the first load, which covers the 1000
			// ms pause taken below before the result is handled.
			executeTimerTask(11000L);
			summitHttpServer.requestSummitDetail(useruid, token, summituid,
							new SummitHttpServerImpl.HttpSummitDetailCallback() {

								@Override
								public void isSuccess(boolean isSuccess, Summit summitInfo,
												String message) {
									try {
										// Pauses for 1000 ms before the result is handled, so the
										// refresh state stays on screen at least that long after
										// the response arrives.
										MainApplication.sleep(1000L);
										if (isSuccess && summitInfo != null) {
											mSummitInfo = summitInfo;
											summit.setSummitInfo(summitInfo);
											if (handler != null)
												sendMessage("updateUi");
										} else {
											if (handler != null) {
												if (message == null) {
													sendMessage("update_title");
												} else {
													sendMessage(1, 1, message);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
		} else {
			// Without network no request is sent; "connected_no" closes the refresh and shows a
			// short notice.
			if (handler != null) {
				sendMessage("connected_no");
			}
		}
	}
}
