/*
 * Shows the details of one session: its subject, time span, duration, a description that can be
 * expanded or collapsed, and a list of speakers with their avatars. onCreate binds the views and
 * then initData loads the session, either from the caches or over the network with a timeout
 * timer. Results are posted to handleMessage as string tags, which chain "update_listview" to
 * "updateUiImg" to setSessionInfo. setSessionInfo starts avatar loading on a thread pool, which in
 * turn posts "updateUiSpeaker" to rebind the adapter. The session, speakerList and the
 * scroll-window fields are shared between the UI thread, the HTTP callbacks and the pool tasks.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.ListViewForScrollView;
import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The activity is its own listener for clicks, timer timeouts, row clicks, pull-to-refresh and
 * presenter-list scrolling.
 */
public class SessionInfoActivity extends BaseActivity implements View.OnClickListener,OnTimerListener,AdapterView.OnItemClickListener, PullDownScrollView.RefreshListener,AbsListView.OnScrollListener{
	protected static final String TAG = SessionInfoActivity.class.getName();
	/**
	 * The show-more bar appears once the description reaches this many lines, and collapsing the
	 * description restores this line limit.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 5;
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	/**
	 * Toggled only by the show-more click, and starts collapsed.
	 */
	private int mState = SHRINK_UP_STATE;
	private ImageView spread = null,shrink_up = null;
	private RelativeLayout show_more_layout = null,content_layout = null,presenter_empty_layout = null,panelist_empty_layout = null,moderator_empty_layout = null;
	private PullDownScrollView mPullDownScrollView;
	private TextView session_content = null,show_more = null,session_info_tv = null,session_time_tv = null;
	private ScrollView scroll_layout = null;
	private Session session = null;
	/**
	 * Both are -1 when the intent lacks the extra; a sessionuid of -1 makes initData skip loading
	 * entirely.
	 */
	private int summituid,sessionuid;
	/**
	 * Key of the list cache in which the session is looked up; initData falls back to "session"
	 * when the intent gives none.
	 */
	private String cacheName = null;
	private SessionHttpServer sessionHttpServer = null;
	private ListViewForScrollView presenter_listview = null,panelist_listview = null,moderator_listview = null;
	private SpeakerAdapter speakerAdapter = null;
/**
 * Replaced by the session's speaker list in setSessionInfo, read by the pool task in setLogo, and
 * stored in the common cache as "speaker_session" plus sessionuid.
 */
private List<Speaker> speakerList = new ArrayList<Speaker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_info);
		// Must run before initData, which uses mPullDownScrollView and sessionHttpServer as
		// assigned here.
		initFindViewById();
		initData();
	}
	protected void initData() {
		sessionuid = getIntent().getIntExtra("session_key",-1);
		summituid = getIntent().getIntExtra("summit_key",-1);
		cacheName = getIntent().getStringExtra("cache_key");
		
		//pull to refresh function init
		mPullDownScrollView.setRefreshListener(this,sessionuid + MainApplication.SESSIONINFO_CODE);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
		// Pulling stays disabled until the first load settles; the message branches turn it back
		// on with setTouchPull(true).
		mPullDownScrollView.setTouchPull(false);
		if (sessionuid != -1) {
			if (cacheName == null) {
				cacheName = "session";
			}
			// Finds the session in the cached list, and may yield null.
			session = cacheServer.getSession(sessionuid, (List<Session>) cacheServer.getCommonCache(cacheName));
			// Details are kept in the object cache under "session" plus the id, for example
			// "session42" for id 42; when the map or that entry is absent, the details are fetched
			// from the network.
			if (CacheUtil.COMMON_OBJECT_CACHE_MAP == null || cacheServer.getCommonObjectCache("session" + sessionuid) == null) {
				executeData();
			} else {
				if (cacheServer.getCommonObjectCache("session" + sessionuid) != null) {
					// The list lookup can fail even when details are cached, so an empty Session
					// is created to receive them.
					if (session == null) {
						session = new Session();
					}
					Session cache = (Session) CacheUtil.COMMON_OBJECT_CACHE_MAP.get("session" + sessionuid);
					session.setSessionInfo(cache);
					if (handler != null) {
						sendMessage("update_listview");
					}
				} else {
					if (session == null) {
						executeData();
					}
				}
				// Details still missing after the cache step trigger a fetch; otherwise the view
				// update is posted.
				if (session != null && session.getSessionInfo() == null) {
					executeData();
				} else {
					if (handler != null) {
						sendMessage("update_listview");
					}
				}
			}
		}
	}
	/**
	 * Fetches the session details only when NET_TYPE is not 3 and the network is available;
	 * otherwise "update_title" hides the progress and shows the empty title if no content is
	 * visible yet.
	 */
	public void executeData() {
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {//有网络
			visibilityProgressLayout(View.VISIBLE, false);
			startProgressAnimation();
			setOnTimerListener(this, R.layout.session_info);
			// If no callback arrives within 15000 ms, onTimer posts "request_notnet", which stops
			// the animation, re-enables pulling and shows a network error.
			executeTimerTask(15000L);//超时任务处理
			sessionHttpServer.requestSessionDetail(sessionuid, new SessionHttpServerImpl.HttpSessionDetailCallback() {	
				@Override
				public void isSuccess(boolean result, Session session, String msg) {
						try {
							// The callback's session parameter shadows the field, hence the
							// qualified name; the fresh details go into the object cache first and
							// are then copied into the field.
							if (result && session != null) {//请求成功并且请求到了数据
								if (SessionInfoActivity.this.session == null) {
									SessionInfoActivity.this.session = new Session();
								}
								cacheServer.setCommonObjectCache("session" + sessionuid,session);
								SessionInfoActivity.this.session.setSessionInfo(session);
								if (handler != null) {
									sendMessage("update_listview");
								}
							} else {
								if (handler != null) {
									// A non-null msg is posted with what and arg1 both 1, which
									// handleMessage shows as a long toast before it falls back to
									// "update_title".
									if (msg == null) {
										sendMessage("update_title");
									} else {
										sendMessage(1, 1, msg);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
		} else {
			if (handler != null) {//无网络
				sendMessage("update_title");
			}
		}
	}

	/**
	 * Fills the header views from the session details. The time text is "begin-end", for example
	 * "09:00-10:30", or only the side that is not null.
	 */
	public void setSessionInfo() {
		if (session != null) {
			content_layout.setVisibility(View.VISIBLE);
			if (session.getSessionInfo().getSubject() != null) {
				session_info_tv.setText(session.getSessionInfo().getSubject());
			}
			if (session.getSessionInfo().getBegintime() != null && 
					session.getSessionInfo().getEndtime() != null) {
				session_time_tv.setText(session.getSessionInfo().getBegintime() + "-" + 
						session.getSessionInfo().getEndtime());
			} else {
				if (session.getSessionInfo().getBegintime() != null) {
					session_time_tv.setText(session.getSessionInfo().getBegintime());
				} else if(session.getSessionInfo().getEndtime() != null){
					session_time_tv.setText(session.getSessionInfo().getEndtime());
				}
			}
			// The duration is appended to whatever time text is already set, after a backspace
			// character and the duration label.
			if (session.getSessionInfo().getSessiondateFormat() != null) {
				session_time_tv.setText(session_time_tv.getText() + 
						"\b" + getString(R.string.string_duration_title) + 
						session.getSessionInfo().getSessiondateFormat());
			}
			if (session.getSessionInfo().getDescription() != null) {
				// Turns literal backslash-n sequences from the data into real line breaks.
				session_content.setText(session.getSessionInfo().getDescription().replace("\\n", "\n"));//handle escaped line breaks
			}
			
			// Swapping in the session's speakers before setPresenterListview makes the avatar task
			// load them.
			if (session.getSessionInfo().getSpeakerVc() != null) {
					speakerList = session.getSessionInfo().getSpeakerVc();
					setPresenterListview();
			}
			// getLineCount is only meaningful after layout, so the check is posted to run after
			// the text is measured.
			session_content.post(new Runnable() {
				
				@Override
				public void run() {
					if (session_content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
						show_more_layout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	/**
	 * Loads an avatar only for a speaker that has no bitmap but has a logo string. The file key is
	 * the text after the last '=', for example "abc" from "img?id=abc". The SD card is tried first
	 * under fileUrl, then the network. A blank key loads nothing.
	 */
	public void readImage(Bitmap bm, String bitmapStr,String fileUrl,Speaker speaker,int curPosition,InputStream is) {
		if (bm == null && bitmapStr != null) {
			MLog.logInfo(TAG, "优先从本地读取图片");
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=") + 1);
			MLog.logInfo(TAG, "head:"+head);
			if (head != null && !head.trim().equals("")) {
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl,0, 0);
				if (bitmap != null) {
					speaker.setBitmap(bitmap);
				} else {
					Log.i(TAG, (curPosition+1)+"本地没有图片，从网络获取:" + head + ".png");
					speaker.setBitmap(imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl,0, 0));
				}
			}
		}
	}
	/**
	 * Runs on CachedThreadPool and loads avatars for rows from currentPosition up to totalItemSum.
	 * The end is clamped to the list size: for 15 with 6 speakers, rows 0 to 5 are loaded.
	 * Afterwards it posts "updateUiSpeaker" so the adapter is refreshed on the UI thread.
	 */
	public void setLogo(final int currentPosition,final int totalItemSum){
	CachedThreadPool.execute(new Runnable() {
				// Handed to each readImage call and closed in finally if it is non-null.
				InputStream is = null;
			@Override
			public void run() {
				try {
					int total = totalItemSum;
					Bitmap bm = null;
					if (speakerList != null && speakerList.size() > 0) {
						if (total > speakerList.size()) {
							total = speakerList.size();
						}
					} 
					Speaker speaker = null;
					for(int i = currentPosition;i < total ;i++ ){
					  speaker = speakerList.get(i);
					  bm = speaker.getBitmap();
        			  readImage(bm, speaker.getLogo(), "speaker_page",speaker,i,is);
					}
					sendMessage("updateUiSpeaker");	
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if (is != null) {// 释放流
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	public void setPresenterListview(){
		// The initial load covers the first 15 rows, matching the default window that onScroll
		// uses.
		setLogo(0,15);
	}
	public void setPaneListview(){

	}
	public void setModeratorListview(){
		
	}
	protected void initFindViewById() {
		
		setTitle(R.string.string_session_info_title);
		session_info_tv = (TextView) findViewById(R.id.session_info_tv);
		session_time_tv = (TextView) findViewById(R.id.session_time_tv);
		show_more = (TextView) findViewById(R.id.show_more);
		spread = (ImageView) findViewById(R.id.spread);
		shrink_up = (ImageView) findViewById(R.id.shrink_up);
		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
		session_content = (TextView) findViewById(R.id.session_content);
		show_more_layout = (RelativeLayout) findViewById(R.id.show_more_layout);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
		// Starts the page at the top.
		scroll_layout.smoothScrollTo(0, 0);

		presenter_empty_layout = (RelativeLayout) findViewById(R.id.presenter_empty_layout);
		panelist_empty_layout = (RelativeLayout) findViewById(R.id.panelist_empty_layout);
		moderator_empty_layout = (RelativeLayout) findViewById(R.id.moderator_empty_layout);
		
		presenter_listview = (ListViewForScrollView) findViewById(R.id.presenter_listview);
		panelist_listview = (ListViewForScrollView) findViewById(R.id.panelist_listview);
		moderator_listview = (ListViewForScrollView) findViewById(R.id.moderator_listview);
		
		// Each list shows its own empty layout while it has no items.
		presenter_listview.setEmptyView(presenter_empty_layout);
		panelist_listview.setEmptyView(panelist_empty_layout);
		moderator_listview.setEmptyView(moderator_empty_layout);
		
		sessionHttpServer = SessionHttpServerImpl.init(this);
		
		presenter_listview.setOnItemClickListener(this);
		// Only the presenter list gets a scroll listener, so only its scrolling drives avatar
		// loading.
		presenter_listview.setOnScrollListener(this);
		panelist_listview.setOnItemClickListener(this);
		moderator_listview.setOnItemClickListener(this);
		
		// Banner shown briefly after a successful pull refresh.
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);
		//pull to refresh
		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refreshable_view);
	}

	@Override
	public void onClick(View v) {
		// Back sets IS_OK as the result before finishing. The show-more bar flips between the
		// 5-line limit and Integer.MAX_VALUE, swapping the arrow icons and the label.
		switch (v.getId()) {
		case R.id.back:
			setResult(SessionActivity.IS_OK);
			finish();
			break;
		case R.id.show_more_layout://more
			if (mState == SPREAD_STATE) {//收缩
				session_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
				session_content.requestFocus();//获取焦点
				show_more.setText(R.string.string_more);
				shrink_up.setVisibility(View.GONE);
				spread.setVisibility(View.VISIBLE);
				mState = SHRINK_UP_STATE;
			} else if (mState == SHRINK_UP_STATE) {//伸张
				session_content.setMaxLines(Integer.MAX_VALUE);
				session_content.requestFocus();//获取焦点
				show_more.setText(R.string.string_retract);
				shrink_up.setVisibility(View.VISIBLE);
				spread.setVisibility(View.GONE);
				mState = SPREAD_STATE;
			}
			break;
		case R.id.talk_btn:
			// The button tag holds the row position as text and is parsed to pick the adapter
			// item.
			Speaker speaker = speakerAdapter.getItem(Integer.parseInt(v.getTag().toString()));
			Bundle bundle = new Bundle();
			bundle.putInt("speaker_key", speaker.getSpeakeruid());
			bundle.putInt("summit_key", summituid);
			// Passes the key under which "updateUiSpeaker" cached this session's speakers.
			bundle.putString("cache_key", "speaker_session" + sessionuid);
			startActivityByParam(MessageActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 sets the result once per press; super still performs the normal back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back键的动作
			setResult(SessionActivity.IS_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "SessionInfoActivity " + msg.obj.toString() + " is update");
		}
		if (msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
			sendMessage("update_title");
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.obj.toString().trim().equals("request_notnet")) {//请求没网超时
			cancelTimer();
			stopProgressAnimation();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			MLog.makeLongText(String.format(getString(R.string.string_net_error_message),getString(R.string.string_request)));
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {//下拉刷新成功
			cancelTimer();
			stopProgressAnimation();
			visibilityProgressLayout(View.GONE, true);
			mPullDownScrollView.finishRefresh();
			load_success_layout.setVisibility(View.VISIBLE);
			sendMessage("updateUiImg");
			handler.postDelayed(new Runnable() {//延时隐藏
				
				@Override
				public void run() {
					load_success_layout.setVisibility(View.GONE);
				}
			},1000L);
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {//正常刷新
			cancelTimer();
			stopProgressAnimation();
			visibilityProgressLayout(View.GONE, true);
			mPullDownScrollView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {//没请求到数据
			cancelTimer();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			stopProgressAnimation();
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {//更新session内容
			setSessionInfo();
		} else if (msg != null && msg.obj.toString().trim().equals("connected_no")) {//检测没有网络
			mPullDownScrollView.finishRefresh();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiSpeaker")) {//刷新presenter_listview
			// Rebinds the presenter list and caches the speakers under the key that the speaker
			// and message screens receive as cache_key.
			speakerAdapter = (SpeakerAdapter) updateAdapter(this,speakerAdapter,presenter_listview,speakerList);
			CacheUtil.init().setCommonCache("speaker_session" + sessionuid, speakerList);
		}
	}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Speaker item = null;
		switch (parent.getId()) {
		case R.id.presenter_listview:
			item = speakerAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putInt("speaker_key", item.getSpeakeruid());
			bundle.putInt("summit_key", summituid);
			bundle.putString("cache_key", "speaker_session" + sessionuid);
			startActivityByParam(SpeakerInfoActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {//有网络
			setOnTimerListener(this, R.layout.summit_info);
			executeTimerTask(16000L);//超时任务处理
			sessionHttpServer.requestSessionDetail(sessionuid, new SessionHttpServerImpl.HttpSessionDetailCallback() {	
				@Override
				public void isSuccess(boolean result, Session session, String msg) {
						try {
							// Holds the callback's thread for one second before the result is
							// handled.
							MainApplication.sleep(1000L);
							if (result && session != null) {//请求成功并且请求到了数据
								if (SessionInfoActivity.this.session == null) {
									SessionInfoActivity.this.session = new Session();
								}
								cacheServer.setCommonObjectCache("session" + sessionuid,session);
								SessionInfoActivity.this.session.setSessionInfo(session);
								if (handler != null) {
									sendMessage("updateUi");
								}
							} else {
								if (handler != null) {
									if (msg == null) {
										sendMessage("update_title");
									} else {
										sendMessage(1, 1, msg);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
		} else {
			if (handler != null) {//无网络
				sendMessage("connected_no");
			}
		}		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		this.currentPosition = firstVisibleItem;
		if (visibleItemCount == 0) {
			this.visibleItemCount = 15;
		} else {
			this.visibleItemCount = visibleItemCount;
		}
		totalItemSum = this.currentPosition + this.visibleItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view,	int scrollState) {
		// Avatars load only once scrolling stops, for the window that onScroll recorded last.
		if (scrollState == SCROLL_STATE_IDLE) {// 滑动状态停止时才搜索
			setLogo(currentPosition, totalItemSum);
		}
	}
}
