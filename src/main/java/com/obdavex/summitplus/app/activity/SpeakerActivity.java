/*
 * Shows a summit's speakers in a pinyin-sorted list with a pinned section header, a letter side
 * bar and a search filter. The list comes from an in-memory cache keyed by user and summit, or
 * else from the server. After a network load, setLogo reads the visible speakers' logos on a pool
 * thread and posts a string key to handleMessage, which stops the spinner and timer, rebinds the
 * adapter to tempList and stores speakerList in the cache. speakerList holds the full list and
 * tempList the shown, possibly filtered one; both are replaced in the request callbacks and read
 * by setLogo off the UI thread. A timer started before each request posts request_notnet unless a
 * result message cancels it first.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.server.ContactHttpServer;
import com.obdavex.summitplus.app.server.impl.ContactHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;
import com.obdavex.summitplus.app.view.contact.ClearEditText;
import com.obdavex.summitplus.app.view.contact.PinnedHeaderListView;
import com.obdavex.summitplus.app.view.contact.PinyinComparator;
import com.obdavex.summitplus.app.view.contact.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class SpeakerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener, OnTimerListener, RefreshableView.PullToRefreshListener,
		SideBar.OnTouchingLetterChangedListener, SideBar.OnDispatchTouchEvent {
	private static final String TAG = SpeakerActivity.class.getName();
	private PinnedHeaderListView sortListView = null;
	private SpeakerAdapter speakerAdapter = null;
	private ClearEditText mClearEditText = null;
	
	/**
	 * Full list from the cache or from the last successful request; it is what gets cached and
	 * what the search hint counts.
	 */
	private List<Speaker> speakerList = new ArrayList<Speaker>();
	/**
	 * List the adapter shows; after a load it is the same object as speakerList, and typing
	 * replaces it with the filtered result.
	 */
	private List<Speaker> tempList = new ArrayList<Speaker>();
	
	private ContactHttpServer contactHttpServer = null;
	private int summituid = 0;
	private int useruid = -1;
	private String cacheName = null;
	private String token = null;
	private PinyinComparator pinyinComparator = null;
	private SideBar sideBar = null; //显示联系人首字母的侧边栏
	/**
	 * True while a request is outstanding and cleared by the handleMessage branches that end a
	 * load; while it is set, side-bar letter jumps and touch-up logo loads are ignored.
	 */
	private boolean isRefresh = false;

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// filterData is given the full speakerList, not the previous result, so deleting
			// characters widens the matches again; setLogo then reads logos for the first 15
			// matches and its update_listview message rebinds the adapter to the new tempList.
			tempList = filterData(s.toString(), SpeakerActivity.this, speakerList, speakerAdapter);
			//根据a-z进行排序源数据
			Collections.sort(tempList, pinyinComparator);
			setLogo(0, 15, false);
			mClearEditText.setCursorVisible(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);
		
		initByFindViewById();
		
		executeData();
		
	}
	
	protected void initByFindViewById() {
		// -1 means the intent carried no summit id; it is still passed to requests and the refresh
		// id, and is only dropped from the cache key.
		summituid = getIntent().getIntExtra("summit_key", -1);
		if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			// The cache key combines user and summit, e.g. useruid 7 and summituid 3 give
			// "speaker7_3". A summituid of -1 means no summit extra was passed, and it is left out
			// of the key.
			cacheName = "speaker"+useruid;
			if(summituid != -1) {
				cacheName += "_" + summituid;
			}
		} else {
			// Without a valid logged-in user, useruid stays -1 and token stays null, and the key
			// is just "speaker" plus any summit suffix, e.g. "speaker_3".
			cacheName = "speaker";
			if(summituid != -1) {
				cacheName += "_" + summituid;
			}
		}
		setTitle(R.string.string_speaker_title);
		
		//空视图
		fragment_empty_layout = (RelativeLayout)findViewById(R.id.fragment_empty_layout);
		
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		load_success_layout = (RelativeLayout)findViewById(R.id.load_success_layout);
		progressFragment = (ImageView)findViewById(R.id.progress);
		empty_content = (TextView)findViewById(R.id.empty_content);
		drawableFragment = (AnimationDrawable)progressFragment.getDrawable(); //获取续帧动画
		
		sortListView = (PinnedHeaderListView) findViewById(R.id.head_listview);
		View headerView = getLayoutInflater().inflate(R.layout.contact_item_header, sortListView, false);
		contactHttpServer = ContactHttpServerImpl.init(this);
		sortListView.setPinnedHeader(headerView);
		sortListView.setOnItemClickListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// The count starts at 0; handleMessage rewrites the hint with speakerList.size() once a
		// list is bound.
		mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title), 0, getString(R.string.string_speaker_unit), getString(R.string.string_speaker)));
		mClearEditText.addTextChangedListener(textWatcher);
		//实例化汉字转拼音类
		pinyinComparator = new PinyinComparator<Speaker>(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(this);
		sideBar.setOnDispatchTouchEventListener(this);
		refreshableView.setOnRefreshListener(this, useruid+MainApplication.SPEAKER_CODE+summituid);
	}
	
	public void executeData() {
		refreshableView.setTouchPull(false); //请求期间内不允许拉动刷新
		// A cached list for this key skips the network entirely, and update_listview goes straight
		// to handleMessage without starting any logo reads.
		if(CacheUtil.COMMON_LIST_CACHE_MAP != null && CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
			speakerList = (List<Speaker>) cacheServer.getCommonCache(cacheName);
			tempList = speakerList;
			if(handler != null) { //通知更新UI
				sendMessage("update_listview");
			}
		} else {
			// A request is made only when NET_TYPE is not 3 and the network is flagged available;
			// otherwise update_title shows the empty view.
			if(MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				isRefresh = true;
				visibilityProgressFragment(View.VISIBLE);
				startProgressFragmentAnimation();
				setOnTimerListener(this, R.layout.contact_layout);
				// If no result message cancels this 15 s timer first, onTimer posts
				// request_notnet, which hides the spinner and shows a network error toast.
				executeTimerTask(15000);
				contactHttpServer.requestSpeakerList(useruid, token, summituid, new ContactHttpServerImpl.HttpSpeakerListCallback(){

					@Override
					public void isSuccess(boolean isSuccess, List<Speaker> speaker, String message) {
						try {
							if(isSuccess) { //请求成功
								if(speaker != null && speaker.size() > 0) {
									if(speakerList == null) {
										speakerList = new ArrayList<Speaker>();
									} else {
										speakerList.clear();
									}
									speakerList.addAll(speaker);
									if(speakerList != null && speakerList.size()!=0){
										//根据a-z进行排序源数据
										speakerList = sortContact(SpeakerActivity.this, speakerList);
									}
									// After sortContact, the pinyin comparator puts the list in
									// a-z order so each letter's rows are grouped; tempList then
									// points at the same list, so the adapter shows it unfiltered.
									Collections.sort(speakerList, pinyinComparator);
									tempList = speakerList;
									// Reads logos for rows 0 to 14 on a pool thread, which then
									// posts update_listview to bind the list.
									setLogo(0, 15, false);
								} else {
									// A successful but empty result is shown as the empty view.
									if(handler != null) { //通知更新UI
										sendMessage("update_title");
									}
								}
							} else {
								if(handler != null) { //通知更新UI
									if(message == null) {
										sendMessage("update_title");
									}else {
										// handleMessage's what 1, arg1 2 branch turns this into
										// update_title, so unlike on pull-to-refresh the server
										// text is not shown.
										sendMessage(1, 2, message);
									}
								}
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				if(handler != null) { //通知更新UI
					sendMessage("update_title");
				}
			}
		}
		// This runs right after the request is started, so on a network load the adapter is first
		// bound to the current, possibly empty, tempList and is rebound in handleMessage when data
		// arrives.
		speakerAdapter = (SpeakerAdapter) updateAdapter(this, speakerAdapter, sortListView, tempList);
		sortListView.setOnScrollListener(this);
	}
	
	/**
	 * Loads one speaker's logo only when it has no bitmap yet and has a logo string, so a speaker
	 * that already holds a bitmap is skipped. The file name is the text after the last '=', e.g.
	 * "a?id=42" gives "42", and with no '=' the whole string is used; the SD card copy under
	 * fileUrl is tried before the network.
	 */
	public void readImage(Bitmap bm, String bitmapStr, String fileUrl, Speaker speaker, int curPosition, InputStream is) {
		if(bm == null && bitmapStr != null) { //判断图片是否存在
			MLog.logInfo(TAG, "优先从本地读取图片");
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=")+1);
			MLog.logInfo(TAG, "head:"+head);
			if(head != null && !head.trim().equals("")) {
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0 , 0);
				if(bitmap != null) { //优先从本地读取
					speaker.setBitmap(bitmap);
				} else { //本地没有则从网络读取
					Log.i(TAG, (curPosition+1)+"本地没有图片，从网络获取:"+head+".png");
					bitmap = imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl, 0 , 0);
					speaker.setBitmap(bitmap);
				}
			}
		}
	}
	
	/**
	 * Runs on CachedThreadPool so disk and network reads stay off the UI thread, walking tempList
	 * from currentPosition up to but not including totalItemSum. isTouch picks the reply: true
	 * posts updateUi, which also ends the pull-to-refresh animation, and false posts
	 * update_listview.
	 */
	public void setLogo(final int currentPosition, final int totalItemSum, final boolean isTouch) {
		CachedThreadPool.execute(new Runnable() {
			private InputStream is = null;
			@Override
			public void run() {
				try {
					int total = totalItemSum;
					// Example: a window ending at 15 over a 9-item list is clamped to 9, so k runs
					// 0 to 8; an empty list is not clamped.
					if(tempList != null && tempList.size() > 0 && total > tempList.size()){
						//防止下拉刷新时数组越界
						total = tempList.size();
					}
					for (int k = currentPosition; k < total; k++) {
						Speaker speaker = tempList.get(k);
						readImage(speaker.getBitmap(), speaker.getLogo(), "speaker_page", speaker, k, is);
					}
					if(isTouch && handler != null) { //通知更新UI
						sendMessage("updateUi");
					} else {
						sendMessage("update_listview");
					}
				}catch(Exception e) {
					e.printStackTrace();
					// The list is still shown with the logos read so far.
					if(handler != null) {
						sendMessage(isTouch ? "updateUi" : "update_listview");
					}
				}finally {
					if(is != null) {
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
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.talk_btn:
			
			// The talk button's tag holds its row position as text, which is parsed back to find
			// the speaker; unlike a row click, no summit id is passed on.
			Speaker speaker = speakerAdapter.getItem(Integer.parseInt(v.getTag().toString()));
			Bundle bundle = new Bundle();
			bundle.putInt("speaker_key", speaker.getSpeakeruid());
			bundle.putString("cache_key", cacheName);
			startActivityByParam(MessageActivity.class, bundle);
			
			break;
		case R.id.back:
			finish();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the adapter built from tempList, so a click while a filter is active
		// opens the matching speaker from the filtered list.
		Speaker speaker = speakerAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putInt("speaker_key", speaker.getSpeakeruid());
		bundle.putInt("summit_key", summituid);
		bundle.putString("cache_key", cacheName);
		startActivityByParam(SpeakerInfoActivity.class, bundle);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
		// Records the visible window for later logo loads, e.g. first row 20 with 8 rows visible
		// gives totalItemSum 28; a count of 0 falls back to 15, giving 35.
		currentPosition = firstVisibleItem;
		if(visibleItemCount == 0) {
			this.visibleItemCount = 15; //默认显示15条数据
		} else {
			this.visibleItemCount = visibleItemCount;
		}
		totalItemSum = currentPosition+this.visibleItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Logos are read only once scrolling stops, not on every onScroll call.
		if(this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { //当滚动状态为停止滚动时(手掌松开屏幕时,) 再进行刷新
			setLogo(currentPosition, totalItemSum, false);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			// Counts speakerList, so the hint shows the full total even while a filter is active;
			// caching here lets the next executeData for this key skip the request.
			if(msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
				
				mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title), speakerList.size(), getString(R.string.string_speaker_unit), getString(R.string.string_speaker)));
				
				speakerAdapter = (SpeakerAdapter) updateAdapter(this, speakerAdapter, sortListView, tempList);
				
				CacheUtil.init().setCommonCache(cacheName, speakerList);
				isRefresh = false;
			} else if(msg != null && msg.obj.toString().trim().equals("update_title")) { //执行空
				cancelTimer();
				refreshableView.setTouchPull(true); //返回请求结果后允许拉动刷新
				stopProgressFragmentAnimation(); //停止动画
				visibilityProgressFragment(View.GONE); //隐藏动画组件
				setEmptyTitle(R.string.string_empty);
				isRefresh = false;
			} else if(msg != null && msg.obj.toString().trim().equals("request_notnet")) { //连接超时
				cancelTimer();
				stopProgressFragmentAnimation(); //停止动画
				visibilityProgressFragment(View.GONE); //隐藏动画组件
				setEmptyTitle(R.string.string_empty);
				refreshableView.setTouchPull(true); //返回请求结果后允许拉动刷新
				refreshableView.finishRefreshing();
				MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_request)));
				isRefresh = false;
			} else if(msg != null && msg.arg1 == 2 && msg.what == 1 && msg.obj != null) {
				sendMessage("update_title");
			} else if(msg != null && msg.obj.toString().trim().equals("updateUi")) {
				cancelTimer();
				stopProgressFragmentAnimation(); //停止动画
				refreshableView.finishRefreshing();
				// The success banner is shown for 1 s only when the list is scrolled to the top.
				if(sortListView.getFirstVisiblePosition() == 0) {
					load_success_layout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							load_success_layout.setVisibility(View.GONE);
						}
						
					}, 1000);
				}
				sendMessage("updateUiImg"); //刷新时更新一次logo图片
			} else if(msg != null && msg.obj.toString().trim().equals("update_listview")) {
				cancelTimer();
				stopProgressFragmentAnimation(); //停止动画
				visibilityProgressFragment(View.GONE); //隐藏动画组件
				refreshableView.setTouchPull(true); //返回请求结果后允许拉动刷新
				sendMessage("updateUiImg"); //更新一次logo
			} else if(msg != null && msg.obj.toString().trim().equals("not_data")) {
				cancelTimer();
				setEmptyTitle(R.string.string_empty);
				refreshableView.finishRefreshing();
				isRefresh = false;
			} else if(msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
				cancelTimer();
				refreshableView.finishRefreshing();
				MLog.makeLongText(msg.obj.toString());
				isRefresh = false;
			} else if(msg != null && msg.obj.toString().trim().equals("connected_no")) {
				refreshableView.finishRefreshing();
				MLog.makeShortText(getString(R.string.string_not_connect_no));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		try {
			if(handler != null) {
				sendMessage("request_notnet");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		if(MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			isRefresh = true;
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(16000);
			contactHttpServer.requestSpeakerList(useruid, token, summituid, new ContactHttpServerImpl.HttpSpeakerListCallback(){

				@Override
				public void isSuccess(boolean isSuccess, List<Speaker> speaker, String message) {
					try {
						MainApplication.sleep(1000);
						if(isSuccess) { //请求成功
							if(speaker != null && speaker.size() > 0) {
								if(speakerList == null) {
									speakerList = new ArrayList<Speaker>();
								} else {
									speakerList.clear();
								}
								speakerList.addAll(speaker);
								if(speakerList != null && speakerList.size()!=0){
									//根据a-z进行排序源数据
									speakerList = sortContact(SpeakerActivity.this, speakerList);
								}
								Collections.sort(speakerList, pinyinComparator);
								tempList = speakerList;
								setLogo(0, 15, true);
							} else {
								if(handler != null) { //通知更新UI
									sendMessage("not_data");
								}
							}
						} else {
							if(handler != null) { //通知更新UI
								if(message == null) { //连接错误
									sendMessage("not_data");
								}else {
									sendMessage(1, 1, message);
								}
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else { //更新UI
			if(handler != null) {
				sendMessage("connected_no");
			}
		}
	}

	@Override
	public void onTouchActionUp() {
		if(!isRefresh) {
			currentPosition = sortListView.getFirstVisiblePosition();
			if(visibleItemCount == 0) {
				this.visibleItemCount = 15; //默认显示15条数据
			}
			totalItemSum = currentPosition+this.visibleItemCount;
			setLogo(currentPosition, totalItemSum, false);
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if(!isRefresh) {
			//该字母首次出现的位置
			int position = speakerAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	}
	
}
