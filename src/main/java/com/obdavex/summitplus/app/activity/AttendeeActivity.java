/*
 * Shows a summit's attendee list, grouped and sorted by the first letter of each name's pinyin,
 * with a search box, a letter side bar, pull-to-refresh and avatars loaded in the background.
 * executeData takes the list from the in-memory common cache when an entry exists, otherwise asks
 * contactHttpServer and starts a timeout timer. A successful response is sorted into attendeeList
 * and handed to setLogo, which loads avatars on a pool thread and then posts a text message to the
 * handler. handleMessage chains those texts until "updateUiImg" rebinds the adapter to tempList,
 * updates the search hint count and stores attendeeList in the cache. The isRefresh flag stays set
 * while a load is in flight and blocks side-bar jumps and touch-triggered avatar loads.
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
import com.obdavex.summitplus.app.adapter.AttendeeAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.UserInfo;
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

/**
 * 功能描述:参会人员
 *
 */
public class AttendeeActivity extends BaseActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener, View.OnClickListener, OnTimerListener,
		RefreshableView.PullToRefreshListener, SideBar.OnTouchingLetterChangedListener, SideBar.OnDispatchTouchEvent {
	private static final String TAG = AttendeeActivity.class.getName();
	/** 联系人列表 */
	private PinnedHeaderListView sortListView = null;
	/** 联系人适配器 */
	private AttendeeAdapter attendeeAdapter = null;
	/** 模糊查询 */
	private ClearEditText mClearEditText = null;
	/** 参会人员列表 */
	private List<UserInfo> attendeeList = new ArrayList<UserInfo>();
	/**
	 * The list the adapter and avatar loader actually use: either the same object as attendeeList
	 * or the filtered result of the search box.
	 */
	private List<UserInfo> tempList = new ArrayList<UserInfo>();
	/** 参会人员操作类 */
	private ContactHttpServer contactHttpServer = null;
	/** 峰会唯一标识 */
	private int summituid = 0;
	/** 当前用户标识 */
	private int useruid = -1;
	/** 缓存的名称-对象 */
	private String cacheName = null;
	/** 令牌 */
	private String token = null;
	/** 按照拼音首字母排顺序 */
	private PinyinComparator pinyinComparator = null;
	/** 分组条 */
	private SideBar sideBar = null;
	/** 判断是否正在刷新  */
	private boolean isRefresh = false;
	
	/**
	 * initByFindViewById must run first because executeData uses refreshableView, sortListView,
	 * contactHttpServer and cacheName, which are all set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);
		/** 初始化控件 */
		initByFindViewById();
		/** 执行数据 */
		executeData();
	}

	/** 初始化控件 */
	protected void initByFindViewById() {
		/** 获取峰会标识 */
		summituid = getIntent().getIntExtra("summit_key", -1);
		/** 用户判断用户是否已登录 */
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) { // 已登录
			/** 当前用户标识 */
			this.useruid = MainApplication.USER_INFO.getUseruid() ;
			/** 当前令牌 */
			this.token = MainApplication.USER_INFO.getToken() ;
			// The cache key combines the user id and, when present, the summit id, so each user
			// and summit keeps a separate cached list; for example user 7 in summit 12 gives
			// "attendee7_12".
			this.cacheName = "attendee" + useruid ;
			if(summituid != -1) {
				this.cacheName += "_" + summituid ;
			}
		} else { //没有登录
			/** 缓存名称 */
			this.cacheName = "attendee" ;
			if(summituid != -1) {
				this.cacheName += "_" + summituid ;
			}
		}
		/** 设置Activity标题 */
		setTitle(R.string.string_attendee_title);
		/** 占位内容 */
		fragment_empty_layout = (RelativeLayout) findViewById(R.id.fragment_empty_layout);
		/** 自定义下拉刷新控件 */
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view) ;
		/** 加载成功提示控件 */
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout) ;
		/** 加载中控件 */
		progressFragment = (ImageView) findViewById(R.id.progress);
		/** 空内容提示 */
		empty_content= (TextView) findViewById(R.id.empty_content);
		 /** 获取ImageView上的动画背景 */
		drawableFragment = (AnimationDrawable) progressFragment.getDrawable();
		/** 显示联系人的View */
		sortListView = (PinnedHeaderListView) findViewById(R.id.head_listview);
		/** 组头显示 */
		View headerView = getLayoutInflater().inflate(R.layout.contact_item_header, sortListView, false);
		// Created here because executeData calls requestAttendeeList on it.
		contactHttpServer = ContactHttpServerImpl.init(this) ;
		sortListView.setPinnedHeader(headerView);
		sortListView.setOnItemClickListener(this);
		/** 查询本地联系人 */
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		/** 设置搜索提示 */
		mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title),0,getString(R.string.string_speaker_unit),getString(R.string.string_attendee))) ;
		/** 根据输入框输入值的改变来过滤搜索 */
		mClearEditText.addTextChangedListener(textWatcher);
		/** 按照拼音首字母排顺序 */
		pinyinComparator = new PinyinComparator<UserInfo>(this) ;
		/** 分组条 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		/** 设置分组字母 */
		sideBar.setOnTouchingLetterChangedListener(this);
		// Registers this activity for the side bar's touch callbacks, so lifting a finger can
		// reload avatars for the rows now on screen.
		sideBar.setOnDispatchTouchEventListener(this);
		/** 设置监听 */
		refreshableView.setOnRefreshListener(this, useruid + MainApplication.ATTENDEE_CODE + summituid) ;
	}

	/** 执行数据 */
	public void executeData() {
		// Pull-to-refresh is off during the first load; the update_title, request_notnet and
		// update_listview handler branches turn it back on.
		refreshableView.setTouchPull(false) ;
		/** 判断是有缓存 */
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null && CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
			/** 直接从内存中取出数据展现 */
			attendeeList = (List<UserInfo>) cacheServer.getCommonCache(cacheName);
			// tempList shares the cached list object, so the adapter starts with the full list and
			// search filters work from it.
			tempList = attendeeList;
			if(handler != null) {
				sendMessage("update_listview");
			}
		} else {
			/** 网络不可用或者是手机断网状态直接返回 */
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				// Set before the request so side-bar letter jumps and touch-up avatar loads are
				// ignored until a handler branch clears the flag.
				isRefresh = true ;
				/** 显示加载中控件 */
				visibilityProgressFragment(View.VISIBLE);
				startProgressFragmentAnimation();
				// If the timer fires after 10 seconds, onTimer posts "request_notnet", which stops
				// the animation and shows the empty text; the success path cancels the timer in
				// the handler instead.
				setOnTimerListener(this, R.layout.contact_layout);
				executeTimerTask(10000L);
				/** 联系人 */
				contactHttpServer.requestAttendeeList(useruid,token,summituid, new ContactHttpServerImpl.HttpAttendeeListCallback() {
					@Override
					public void isSuccess(boolean isSuccess,List<UserInfo> attendee, String message) {
						try {
							if (isSuccess) { // 请求成功
								if (attendee!= null && attendee.size() > 0) {
									// The existing list object is emptied and refilled rather than
									// replaced, and then replaced by whatever sortContact returns
									// before the pinyin sort.
									if(attendeeList == null) {
										attendeeList = new ArrayList<UserInfo>();
									} else {
										attendeeList.clear();
									}
									attendeeList.addAll(attendee);
									if(attendeeList != null && attendeeList.size() != 0) {
										attendeeList = sortContact(AttendeeActivity.this,attendeeList) ;
									}
									Collections.sort(attendeeList, pinyinComparator);
									tempList = attendeeList;
									// Loads avatars for rows 0 to 14 and, because isTouch is
									// false, ends with "update_listview", which leads to the
									// adapter rebind and cache write.
									setLogo(0,15,false);
								} else {
									if(handler != null) {
										sendMessage("update_title");
									}
								}
							} else {
								if(handler != null) {
									if(message == null) {
										sendMessage("update_title");
									} else {
										// The handler matches this by what 1 and arg1 2 and only
										// reposts "update_title", so the server text isn't shown
										// for a failed first load.
										sendMessage(1,2,message);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				/** 网络异常兼用到主线程中() */
				if(handler != null) {
					sendMessage("update_title");
				}
			}
		}
		/** 添加适配器 */
		attendeeAdapter = (AttendeeAdapter) updateAdapter(this,attendeeAdapter,sortListView,tempList) ;
		/** 设置监听器 */
		sortListView.setOnScrollListener(this);
	}

	/**
	 * 功能描述:用来判断缓存里图片是否存在，不存在从本地读取
	 * 
	 * @param bm：图片
	 * @param bitmapStr：图片路径
	 * @param fileUrl：保存图片的文件夹
	 * @param userInfo：实体
	 * @param currentPosition：当前位置
	 */
	public void readImage(Bitmap bm,String bitmapStr,String fileUrl,UserInfo userInfo,int currentPosition,InputStream is) {
		// Nothing is done when the entry already holds a bitmap, so each avatar is read at most
		// once per UserInfo object.
		if (bm == null) {
			MLog.logInfo(TAG,"优先从本地读取图片");
			// The file name is the text after the last '=' in the logo URL: "x?id=ab12" gives
			// "ab12"; a URL with no '=' gives the whole string, since lastIndexOf returns -1.
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=") + 1);
			MLog.logInfo(TAG,"head:" + head);
			if (head != null && !head.trim().equals("")) {
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head,fileUrl ,0,0);
				if (bitmap != null) {
					userInfo.setBitmap(bitmap);
				} else {
					Log.i(TAG,(currentPosition + 1) + "本地没有图片，从网络获取:" + head + ".png");
					//从网络获取
					userInfo.setBitmap(imageCacheTools.loadNetImageFunction(is,bitmapStr,head,fileUrl,0,0));
				}
			}
		}
	}

	/** 下载图片 */
	public void setLogo(final int currentPosition,final int totalItemSum,final boolean isTouch) {
		 // Runs on a pool thread, so the loop reads tempList while the UI thread may replace it;
		 // results reach the screen only through the posted message.
		 CachedThreadPool.execute(new Runnable() {
			/** 下载图片的流 */
			private InputStream is = null ;
			@Override
			public void run() {
				try {
					/** 获取列表中item的值 */
					int total = totalItemSum ;
					if(tempList != null && tempList.size() > 0) {
						// The end index is capped at the list size: a request for rows 0 to 15 on
						// an 8-item list stops at 8.
						if(total > tempList.size()) {
							total = tempList.size() ;
						}
					}
					/** 逐个读取范围内item的图片 */
					for (int index = currentPosition; index < total; index++) {
						/** 获取实体 */
						UserInfo userInfo = tempList.get(index);
						readImage(userInfo.getBitmap(),userInfo.getLogo(), "attendee_page",userInfo,index,is);
					}
					// isTouch is true only after a pull-to-refresh, which leads to "updateUi" and
					// the load-success banner; other callers get "update_listview".
					if(isTouch && handler != null) {
						sendMessage("updateUi");
					} else {
						sendMessage("update_listview");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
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
		switch (v.getId()) {
		case R.id.talk_btn:
			// The talk button's tag carries its row position as text, which is parsed back to find
			// the attendee.
			UserInfo userInfo = attendeeAdapter.getItem(Integer.parseInt(v.getTag().toString())) ;
			if(MainApplication.USER_INFO != null) {
				// Opening a chat needs a logged-in user and a different attendee; choosing
				// yourself shows an error dialog instead.
				if(userInfo.getUseruid() != MainApplication.USER_INFO.getUseruid()) {
					Bundle bundle = new Bundle() ;
					bundle.putInt("ATTENDEE_KEY", userInfo.getUseruid()) ;
					bundle.putString("cache_key", cacheName) ;
					startActivityByParam(MessageActivity.class,bundle);
				} else {
					confirmAlertDialog(getString(R.string.string_talk_error_title),getString(R.string.string_ok),false,this) ;
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Passes the attendee id and this screen's cache key to the profile screen.
		UserInfo userInfo = attendeeAdapter.getItem(position) ;
		Bundle bundle = new Bundle() ;
		bundle.putInt("ATTENDEE_KEY", userInfo.getUseruid()) ;
		bundle.putString("cache_key", cacheName) ;
		startActivityByParam(UserInfoActivity.class,bundle);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
		// Records the visible range for the next avatar load; a visible count of 0 falls back to
		// 15, so first row 20 with 10 visible gives totalItemSum 30.
		currentPosition = firstVisibleItem ;
		if(visibleItemCount == 0) {
			this.visibleItemCount = 15 ;
		} else {
			this.visibleItemCount = visibleItemCount ;
		}
		totalItemSum = currentPosition + this.visibleItemCount ;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState ;
		// Avatars load only once scrolling stops, using the range recorded by the last onScroll
		// call.
		if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			setLogo(currentPosition,totalItemSum,false);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Final step of every load: the hint shows the attendee count, the adapter is rebound
			// to tempList, attendeeList is written to the cache under cacheName, and isRefresh is
			// cleared.
			if(msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
				mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title),attendeeList.size(),getString(R.string.string_speaker_unit),getString(R.string.string_attendee))) ;
				attendeeAdapter = (AttendeeAdapter) updateAdapter(this,attendeeAdapter,sortListView,tempList) ;
				CacheUtil.init().setCommonCache(cacheName, attendeeList) ;
				isRefresh = false ;
			} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {
				cancelTimer();
				refreshableView.setTouchPull(true) ;
				stopProgressFragmentAnimation();
				visibilityProgressFragment(View.GONE);
				setEmptyTitle(R.string.string_empty);
				isRefresh = false ;
			} else if(msg != null && msg.obj.toString().trim().equals("request_notnet")) {
				cancelTimer();
				stopProgressFragmentAnimation();
				visibilityProgressFragment(View.GONE);
				setEmptyTitle(R.string.string_empty);
				refreshableView.setTouchPull(true) ;
				refreshableView.finishRefreshing();
				MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_request)));
				isRefresh = false ;
			} else if(msg != null && msg.arg1 == 2 && msg.what == 1 && msg.obj != null) {
				sendMessage("update_title");
			} else if(msg != null && msg.obj.toString().trim().equals("updateUi")) {
				cancelTimer();
				stopProgressFragmentAnimation();
				refreshableView.finishRefreshing() ;
				if(sortListView.getFirstVisiblePosition() == 0) {
					load_success_layout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							load_success_layout.setVisibility(View.GONE);
						}
					}, 1000) ;
				}
				sendMessage("updateUiImg");
			} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
				cancelTimer();
				stopProgressFragmentAnimation();
				visibilityProgressFragment(View.GONE);
				refreshableView.setTouchPull(true) ;
				sendMessage("updateUiImg");
			} else if(msg != null && msg.obj.toString().trim().equals("not_data")) {
				cancelTimer();
				setEmptyTitle(R.string.string_empty);
				refreshableView.finishRefreshing() ;
				isRefresh = false ;
			} else if(msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
				cancelTimer();
				refreshableView.finishRefreshing() ;
				MLog.makeLongText(msg.obj.toString());
			} else if(msg != null && msg.obj.toString().trim().equals("connected_no")) {
				refreshableView.finishRefreshing() ;
				MLog.makeShortText(getString(R.string.string_not_connect_no));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		// Called when the request timer expires; the timeout is handled on the handler thread
		// through "request_notnet".
		try {
			/** 告诉主线程,请求超时 */
			if(handler != null) {
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouchActionUp() {
		 // Uses the same range rule as onScroll, with 15 rows when no count has been recorded yet.
		 if(!isRefresh) {
			 currentPosition = sortListView.getFirstVisiblePosition() ;
			 if(visibleItemCount == 0) {
				this.visibleItemCount = 15 ;
			 }
			 totalItemSum = currentPosition + visibleItemCount ;
			 setLogo(currentPosition,totalItemSum,false);
		 }
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if(!isRefresh) {
			/** 该字母首次出现的位置 */
			int position = attendeeAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	}

	/** 输入框的改变事件 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence value, int start, int before,int count) {
			/** 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表 */
			tempList = filterData(value.toString(),AttendeeActivity.this,attendeeList,attendeeAdapter) ;
			/** 根据a-z进行排序源数据 */
			Collections.sort(tempList, pinyinComparator);
			setLogo(0,15,false);
			mClearEditText.setCursorVisible(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onRefresh() {
		 /** 网络不可用或者是手机断网状态直接返回 */
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			// Same request as executeData but with an 11-second timer keyed to the refresh view
			// and no loading animation.
			isRefresh = true ;
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);
			/** 联系人 */
			contactHttpServer.requestAttendeeList(useruid,token,summituid, new ContactHttpServerImpl.HttpAttendeeListCallback() {
				@Override
				public void isSuccess(boolean isSuccess,List<UserInfo> attendee, String message) {
					try {
						// Pauses via MainApplication.sleep before processing the response.
						MainApplication.sleep(1000L);
						if (isSuccess) { // 请求成功
							if (attendee!= null && attendee.size() > 0) {
								if(attendeeList == null) {
									attendeeList = new ArrayList<UserInfo>();
								} else {
									attendeeList.clear();
								}
								attendeeList.addAll(attendee);
								if(attendeeList != null && attendeeList.size() != 0) {
									attendeeList = sortContact(AttendeeActivity.this,attendeeList) ;
								}
								Collections.sort(attendeeList, pinyinComparator);
								tempList = attendeeList;
								// isTouch true leads to "updateUi", so the pull animation ends and
								// the success banner can show.
								setLogo(0,15,true);
							} else {
								if(handler != null) {
									sendMessage("not_data");
								}
							}
						} else {
							if(handler != null) {
								if(message == null) {
									sendMessage("not_data");
								} else {
									// The handler matches this by what 1 and arg1 1 and shows the
									// server text as a toast.
									sendMessage(1,1,message);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			/** 网络异常兼用到主线程中() */
			if(handler != null) {
				sendMessage("connected_no");
			}
		}
	}
}
