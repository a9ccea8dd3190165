/*
 * Shows one speaker's profile and the sessions they take part in, using cached data when present
 * and otherwise a network request that a timeout timer guards. onCreate binds the views, then
 * initData reads the intent extras, builds the session cache keys and chooses between the cache
 * and executeData. Every result is posted as a string through sendMessage to handleMessage, which
 * stops the progress UI and, through "updateUiImg", calls setSpeakerInfo to fill the views and the
 * session list. Pull-to-refresh repeats the request in onRefresh. Toggling a session's agenda flag
 * calls the session server, clears both cached session lists and notifies the two session
 * fragments.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.fragment.SessionLeftFragment;
import com.obdavex.summitplus.app.fragment.SessionRightFragment;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.server.ContactHttpServer;
import com.obdavex.summitplus.app.server.SessionHttpServer;
import com.obdavex.summitplus.app.server.impl.ContactHttpServerImpl;
import com.obdavex.summitplus.app.server.impl.SessionHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.ListViewForScrollView;
import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

/**
 * 演讲者的详细信息
 * */
public class SpeakerInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnTimerListener, PullDownScrollView.RefreshListener {
	
	protected static final String TAG = SpeakerInfoActivity.class.getName();
	
	/**
	 * Line count at which the "show more" toggle appears, and the limit restored when the
	 * introduction is collapsed.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 10;
	
	private final int SHRINK_UP_STATE = 1;
	
	private final int SPREAD_STATE = 2;
	
	/**
	 * Starts collapsed; onClick on show_more_layout flips it between SHRINK_UP_STATE and
	 * SPREAD_STATE.
	 */
	private int mState = SHRINK_UP_STATE;
	
	private ImageView spread = null;
	
	private ImageView shrink_up = null;
	
	private ImageView speaker_photo = null; // 演讲者的头像
	
	private TextView speaker_name = null; // 演讲者姓名
	
	private TextView speaker_company = null;
	
	private TextView speaker_content = null; // 演讲者简介
	
	private TextView company_tv = null;
	
	private TextView job_tv = null;
	
	private TextView show_more = null;
	
	private RelativeLayout show_more_layout = null;
	
	private RelativeLayout content_layout = null;
	
	private RelativeLayout session_empty_layout = null; // 议程列表为空
	
	private ScrollView scroll_layout = null;
	
	private PullDownScrollView mPullDownScrollView; // 下拉上拉的模版
	
	private Speaker speaker = null; // 演讲者实体
	
	private ContactHttpServer contactHttpServer = null; // 联系
	 
	private ListViewForScrollView session_listview = null; // 议程列表
	
	private SessionAdapter sessionAdapter = null; // 议程适配器
	
	/**
	 * Key of the cached speaker list, taken from the intent; used to look up the speaker and
	 * passed on to MessageActivity and SpaceImageDetailActivity.
	 */
	private String cacheKey = null;
	
	/**
	 * Stays -1 when the intent has no "speaker_key", and then initData loads nothing.
	 */
	private int speakeruid; // 演讲者的唯一ID
	
	/**
	 * Stays -1, with token null, unless MainApplication.USER_INFO is present and validated.
	 */
	private int useruid = -1; // 该用户的唯一ID
	
	private String token = null; // 该用户通信的凭证
	
	private SessionHttpServer sessionHttpServer = null;
	
	private int summituid = 0;
	
	/**
	 * Cached session list read from cacheNameLeft; setSessionListview copies its checked flags
	 * onto the speaker's own sessions.
	 */
	private List<Session> list = new ArrayList<Session>();
	
	/**
	 * Both cache names are set only in initData for a validated user, and both are cleared after a
	 * successful agenda change.
	 */
	private String cacheNameLeft = null; // 所有的会议列表缓存的key（本地）
	
	private String cacheNameRight = null; // 所有的会议列表缓存的key（网络）
	
	private Button talk_btn = null; // 私聊
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 加载布局
		setContentView(R.layout.speaker_info);
		
		initFindViewById();
		
		initData();
		
	}
	
	protected void initData() { 
		speakeruid = getIntent().getIntExtra("speaker_key", -1); // 获取用户点击了哪一个speaker
		
		cacheKey = getIntent().getStringExtra("cache_key");
		
		summituid = getIntent().getIntExtra("summit_key", -1);
		
		// Only a validated user gets credentials, cache names and the cached session list; other
		// users keep the defaults.
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) { // 用户帐户验证
			useruid = MainApplication.USER_INFO.getUseruid(); // 该用户的唯一ID
			
			token = MainApplication.USER_INFO.getToken();
			
			String name = null;
			
			if (useruid != -1 && token != null) { // 用户登陆了
				name = "session" + useruid;
			} else { // 用户没有登陆
				name = "session";
			}
			
			if (summituid != -1) {
				name += "_" + summituid;
			}
			
			// Cache keys are built from the login state and the summit; for example, useruid 42
			// and summituid 7 give "session42_7left" and "session42_7right", and a guest with no
			// summit gets "sessionleft".
			cacheNameLeft = name + "left"; // 本地缓存
			
			cacheNameRight = name + "right";
			
			if (CacheUtil.COMMON_LIST_CACHE_MAP != null) {
				if (cacheServer.getCommonCache(cacheNameLeft) != null) {
					// The cached value is cast unchecked to List<Session>, so anything else stored
					// under this key would fail when elements are read.
					list = (List<Session>) cacheServer.getCommonCache(cacheNameLeft);
				}
			}
		}
		
		// The refresh listener is registered with an id made from speakeruid plus
		// SPEAKERINFO_CODE.
		mPullDownScrollView.setRefreshListener(this, speakeruid + MainApplication.SPEAKERINFO_CODE); // 给下拉刷新设置监听事件
		
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this)); // 下拉效果
		
		// Pulling stays disabled until a load ends; handleMessage re-enables it on
		// "update_listview", "update_title" and "request_notnet".
		mPullDownScrollView.setTouchPull(false);
		
		if (speakeruid != -1) { // 进入演讲者详情界面，根据演讲者的唯一ID，查找该演讲者详情
			// First looks the speaker up in the cached speaker list stored under cacheKey.
			speaker = cacheServer.getSpeaker(speakeruid, (List<Speaker>) cacheServer.getCommonCache(cacheKey));
			
			if (CacheUtil.COMMON_OBJECT_CACHE_MAP != null) { // 演讲者信息缓存数据库
																// 或
																// 用户进行过下拉刷新
				if (cacheServer.getCommonObjectCache("speaker" + speakeruid) != null) {
					// A detailed object cached under "speaker" plus the uid (for example
					// "speaker15" for uid 15) is copied into speaker, and the UI is redrawn
					// without a network call.
					if (cacheServer.getCommonObjectCache("speaker" + speakeruid) != null) { // 缓存内存中有演讲者列表集合
						if (speaker == null) { // 缓存中没有找到该用户演讲者
							speaker = new Speaker();
						}
						
						Speaker speaker_tmp = (Speaker) CacheUtil.COMMON_OBJECT_CACHE_MAP.get("speaker" + speakeruid); // 从缓存中获取该演讲者详情
						
						speaker.setSpeakerInfo(speaker_tmp); // 缓存中的
						
						if (handler != null) {
							this.sendMessage("update_listview"); // 更新UI
						}
					} else { // 缓存内存中同时存入 有用户信息
						if (speaker == null) { // 用户信息集合和演讲者信息集合
												// 在系统启动的时候都没有 获取到
							executeData(); // 联系网络
						} else {
							if (speaker != null && speaker.getSpeakerInfo() == null) {
								executeData();
							} else { // 用户和演讲者都不为空 就直接用缓存
								if (handler != null) {
									this.sendMessage("update_listview"); // 更新UI
								}
							}
						}
					}
				} else {// 缓存内存中没有演讲者列表集合,联系网络
					// No detailed entry for this speaker, so the details are requested from the
					// network.
					executeData();
				}
			} else { // 缓存内存中都没有 有用户信息,联系网络
				executeData();
			}
			
		}
	}
	
	/**
	 * 从网络请求演讲者详情
	 */
	public void executeData() {
		// Requests only when NET_TYPE is not 3 and the network is available; otherwise
		// "update_title" ends the wait and shows the empty title if no content is visible.
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			// 加载提示
			this.visibilityProgressLayout(View.VISIBLE, false);
			this.startProgressAnimation();
			
			// A 10-second timer; if it fires first, onTimer posts "request_notnet", which stops
			// the progress UI.
			this.setOnTimerListener(this, R.layout.session_info); // 设置定时器
			this.executeTimerTask(10 * 1000);
			
			// On success the result is stored in the object cache under "speaker" plus the uid, so
			// a later visit takes the cache path in initData.
			contactHttpServer.requestSpeakerDetail(speakeruid, useruid, token,
					new ContactHttpServerImpl.HttpSpeakerDetailCallback() {
				
				@Override
				public void isSuccess(boolean isSuccess, Speaker speaker_result, String message) {
					try {
						if (isSuccess && speaker_result != null) {
							
							if (speaker == null) {
								speaker = new Speaker();
							}
							
							cacheServer.setCommonObjectCache("speaker" + speakeruid, speaker_result); // 保存演讲者实体的详情信息
							
							speaker.setSpeakerInfo(speaker_result);
							
							if (handler != null) {
								sendMessage("update_listview");
							}
							
						} else {
							if (handler != null) {
								if (message == null) {
									sendMessage("update_title");
								} else {
									// With arg1 and what both set to 1 and a message text,
									// handleMessage shows the text as a toast and then falls
									// through to the "update_title" handling.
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
			if (handler != null) {
				sendMessage("update_title");
			}
		}
	}
	
	/**
	 * Runs only from the "updateUiImg" message. The photo comes from the speaker's bitmap, else a
	 * file on the SD card, else the network; each loaded bitmap is kept on the speaker so later
	 * calls reuse it.
	 */
	public void setSpeakerInfo() {
		if (speaker != null) {
			content_layout.setVisibility(View.VISIBLE);
			
			// 设置背景演讲者图片 或者 系统默认图片
			if (speaker.getBitmap() != null) {
				speaker_photo.setImageBitmap(speaker.getBitmap());
			} else {
				InputStream is = null;
				try {
					if (speaker.getLogo() != null) {
						
						// The file name is the text after the last "=" in the logo; for example
						// "a=b=pic" gives "pic", and a logo with no "=" is used whole because
						// lastIndexOf returns -1.
						String fileName = speaker.getLogo().substring(speaker.getLogo().lastIndexOf("=") + 1); // 截取属性的名字
						
						if (fileName != null && !fileName.trim().equals("")) {
							Bitmap tmp = imageCacheTools.readBitmapForSDCard(fileName, "speaker_page", 0, 0); // 本地图片
							
							if (tmp != null) {
								speaker.setBitmap(tmp);
							} else {
								
								Log.i(TAG, "本地没有图片，从网络获取:" + fileName + ".png");
								
								tmp = imageCacheTools.loadNetImageFunction(is, speaker.getLogo(), fileName,
										"speaker_page", 0, 0); // 网络图片
								
								speaker.setBitmap(tmp);
							}
							
						}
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
			
			// The last name comes before the first name, joined by "\b"; if only one of them is
			// set, that one is shown alone.
			if (speaker.getSpeakerInfo().getLastname() != null && speaker.getSpeakerInfo().getFirstname() != null) {
				speaker_name.setText(new StringBuilder().append(speaker.getSpeakerInfo().getLastname()).append("\b")
						.append(speaker.getSpeakerInfo().getFirstname()).toString());
			} else if (speaker.getSpeakerInfo().getLastname() != null) {
				speaker_name.setText(speaker.getSpeakerInfo().getLastname());
			} else if (speaker.getSpeakerInfo().getFirstname() != null) {
				speaker_name.setText(speaker.getSpeakerInfo().getFirstname());
			}
			
			if (speaker.getSpeakerInfo().getCompany() != null) {
				speaker_company.setText(speaker.getSpeakerInfo().getCompany());
				
				company_tv.setText(speaker.getSpeakerInfo().getCompany());
			}
			
			if (speaker.getSpeakerInfo().getIntroduction() != null) {
				// The introduction holds literal backslash-n sequences, which are turned into real
				// line breaks here.
				speaker_content.setText(speaker.getSpeakerInfo().getIntroduction().replace("\\n", "\n")); // 转义符转换
			}
			
			if (speaker.getSpeakerInfo().getJobtitle() != null) {
				job_tv.setText(speaker.getSpeakerInfo().getJobtitle());
			}
			
			// 显示下面需要参加的议程
			if (speaker.getSpeakerInfo().getSessionVc() != null) {
				setSessionListview();
			}
			
			// The line count is known only after layout, so it is read in a posted runnable; 10 or
			// more lines reveal the toggle, and this code never hides it again.
			speaker_content.post(new Runnable() { // 根据演讲者简介的行数 显示或者隐藏显示更多的文字
				@Override
				public void run() {
					if (speaker_content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
						show_more_layout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	/**
	 * For each cached session, the first speaker session with the same sessionuid takes its
	 * checked flag; for example, cached session 5 checked marks the speaker's session 5 checked.
	 * The adapter is then rebound to the speaker's session vector.
	 */
	public void setSessionListview() {
		
		Vector<Session> vc = speaker.getSpeakerInfo().getSessionVc();
		
		if (list != null && list.size() > 0 && vc != null && vc.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				for (Session session : vc) {
					if (session.getSessionuid() == list.get(i).getSessionuid()) {
						session.setIschecked(list.get(i).isIschecked());
						break;
					}
				}
			}
		}
		
		sessionAdapter = (SessionAdapter) updateAdapter(this, sessionAdapter, session_listview,
				speaker.getSpeakerInfo().getSessionVc());
		
	}
	
	/**
	 * Dispatches on the text of msg.obj. The first branch needs arg1 and what both equal to 1: it
	 * shows the text as a long toast and posts "update_title".
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "SpeakerInfoActivity " + msg.obj.toString() + " is update");
		}
		
		if ((msg != null && msg.arg1 == 1) && msg.what == 1 && msg.obj != null) {
			this.sendMessage("update_title");
			
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null && msg.obj.toString().trim().equals("request_notnet")) { // 请求超时
			// Timeout: stops the timer and the animation, ends the refresh and shows the network
			// error; the empty title appears only if content was never shown.
			cancelTimer(); // 取消定时器
			
			stopProgressAnimation();
			
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh(); // 结束刷新
			
			MLog.makeLongText(String.format(this.getString(R.string.string_net_error_message),
					this.getString(R.string.string_request))); // 网络不给力
			if (content_layout.getVisibility() == View.GONE) {
				this.visibilityProgressLayout(View.GONE, false);
				
				this.setMessageTitle(R.string.string_empty); // 网络不给力
			}
		} else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
			// Successful pull-to-refresh: redraws through "updateUiImg" and shows the success
			// banner for one second.
			cancelTimer(); // 取消定时器
			
			stopProgressAnimation();
			
			visibilityProgressLayout(View.GONE, true);
			
			mPullDownScrollView.finishRefresh();// 结束刷新
			
			load_success_layout.setVisibility(View.VISIBLE);
			
			sendMessage("updateUiImg");
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					load_success_layout.setVisibility(View.GONE);
				}
			}, 1000);// 延时1秒
			
		} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
			// Successful first load: hides the progress layout, allows pulling and redraws the
			// speaker.
			cancelTimer(); // 取消定时器
			
			stopProgressAnimation();
			
			visibilityProgressLayout(View.GONE, true);
			
			mPullDownScrollView.setTouchPull(true);
			
			sendMessage("updateUiImg");
			
		} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {// 请求超时
																						// 或者
																						// 请求错误
			cancelTimer(); // 取消定时器
			
			mPullDownScrollView.setTouchPull(true);
			
			mPullDownScrollView.finishRefresh();// 结束刷新
			
			stopProgressAnimation();
			
			if (content_layout.getVisibility() == View.GONE) {
				this.visibilityProgressLayout(View.GONE, false);
				
				this.setMessageTitle(R.string.string_empty); // 请求超时 或者 请求错误
			}
			
		} else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
			
			setSpeakerInfo();
			
		} else if (msg != null && msg.obj.toString().trim().equals("connected_no")) { // 网络没连接
			mPullDownScrollView.finishRefresh();// 结束刷新
			
			MLog.makeShortText(this.getString(R.string.string_not_connect_no));// 网络没连接
			
		} else if (msg != null && msg.obj.toString().trim().equals("check_session")) {
			
			// Rebinds without copying the cached flags again, because the toggled Session object
			// already holds its new flag.
			sessionAdapter = (SessionAdapter) updateAdapter(this, sessionAdapter, session_listview, speaker
					.getSpeakerInfo().getSessionVc());
		}
	}
	
	/**
	 * Binds the views and creates the two HTTP server objects that initData, onClick and onRefresh
	 * use later.
	 */
	protected void initFindViewById() {
		setTitle(R.string.string_speaker_into_title); // 设置标题
		
		show_more = (TextView) this.findViewById(R.id.show_more);
		
		spread = (ImageView) this.findViewById(R.id.spread);
		shrink_up = (ImageView) this.findViewById(R.id.shrink_up);
		
		content_layout = (RelativeLayout) this.findViewById(R.id.content_layout);
		
		speaker_content = (TextView) this.findViewById(R.id.speaker_content); // 演讲者简介
		
		company_tv = (TextView) this.findViewById(R.id.company_tv);
		
		job_tv = (TextView) this.findViewById(R.id.job_tv);
		
		speaker_name = (TextView) this.findViewById(R.id.speaker_name); // 演讲者姓名
		
		speaker_company = (TextView) this.findViewById(R.id.speaker_company); // 演讲者公司
		
		show_more_layout = (RelativeLayout) this.findViewById(R.id.show_more_layout);
		
		scroll_layout = (ScrollView) this.findViewById(R.id.scroll_layout);
		
		// Keeps the page scrolled to the top when it opens.
		scroll_layout.smoothScrollTo(0, 0);
		
		session_empty_layout = (RelativeLayout) this.findViewById(R.id.session_empty_layout);
		
		session_listview = (ListViewForScrollView) this.findViewById(R.id.session_listview);
		// The empty layout shows whenever the session list has no items.
		session_listview.setEmptyView(session_empty_layout);
		
		contactHttpServer = ContactHttpServerImpl.init(this);
		
		session_listview.setOnItemClickListener(this);
		
		sessionHttpServer = SessionHttpServerImpl.init(this);
		
		speaker_photo = (ImageView) this.findViewById(R.id.speaker_photo); // 演讲者图片
		
		load_success_layout = (RelativeLayout) this.findViewById(R.id.load_success_layout); // 为演讲者加载出数据
		
		mPullDownScrollView = (PullDownScrollView) this.findViewById(R.id.refreshable_view); // 下拉的父布局
		
		talk_btn = (Button) this.findViewById(R.id.talk_btn); // "私聊"
		
		// Private chat needs a known user, so the button is hidden when there is no user info or
		// the uid is -1.
		if (MainApplication.USER_INFO == null || MainApplication.USER_INFO.getUseruid() == -1) { // 没有获取到User信息
			talk_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles the chat button, back, the introduction toggle, the per-session agenda button and
	 * the photo.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
			case R.id.talk_btn: // 私聊
				
				Bundle bundle = new Bundle();
				
				bundle.putInt("speaker_key", speakeruid);
				bundle.putString("cache_key", cacheKey);
				
				startActivityByParam(MessageActivity.class, bundle);
				
				break;
			case R.id.back: // 退出
				finish();
				
				break;
			case R.id.show_more_layout: // 更多
				// Collapsing restores the 10-line limit; expanding lifts it to Integer.MAX_VALUE
				// and swaps the arrow images and label.
				if (mState == SPREAD_STATE) { // 收起来
					speaker_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
					speaker_content.requestFocus();
					show_more.setText(R.string.string_more);
					shrink_up.setVisibility(View.GONE);
					spread.setVisibility(View.VISIBLE);
					mState = SHRINK_UP_STATE;
				} else if (mState == SHRINK_UP_STATE) { // 全部展开
					speaker_content.setMaxLines(Integer.MAX_VALUE);
					speaker_content.requestFocus();
					show_more.setText(R.string.string_retract);
					shrink_up.setVisibility(View.VISIBLE);
					spread.setVisibility(View.GONE);
					mState = SPREAD_STATE;
				}
				
				break;
			case R.id.agenda_add: // 会议详情 添加或者移除议程
				// The clicked agenda button's tag holds the adapter position, read as an Integer.
				int position = (Integer) v.getTag();
				
				Session session = sessionAdapter.getItem(position);
				
				// The flag is flipped before the request is sent and flipped back if the request
				// fails.
				session.setIschecked(!session.isIschecked());
				
				// 1 asks the server to add the session and 0 to remove it.
				int enable = session.isIschecked() ? 1 : 0; // 设置状态0代表会议移除了
				sessionHttpServer.requestSetSession(useruid, token, session.getSessionuid(), enable,
						new SessionHttpServerImpl.HttpSetSessionCallback() {
							
							@Override
							public void isSuccess(boolean isSuccess, String message) {
								if (isSuccess) {
									sendMessage("check_session"); // 更新UI
									
									// Clears both cached session lists and then notifies both
									// session fragments with "check_session".
									if (CacheUtil.COMMON_LIST_CACHE_MAP != null) { // 清空缓存中的资源
										if (cacheServer.getCommonCache(cacheNameLeft) != null) {
											cacheServer.setCommonCache(cacheNameLeft, null);
										}
									}
									
									if (CacheUtil.COMMON_LIST_CACHE_MAP != null) { // 清空缓存中的资源
										if (cacheServer.getCommonCache(cacheNameRight) != null) {
											cacheServer.setCommonCache(cacheNameRight, null);
										}
									}
									
									mainApplication.sendBroadcastToUi(SessionLeftFragment.class, "check_session");
									
									mainApplication.sendBroadcastToUi(SessionRightFragment.class, "check_session");
								} else {
									// On failure the flag is flipped back, and the message shown
									// depends on whether an add or a remove was attempted.
									session.setIschecked(enable != 1);
									if (enable == 1) { // 添加
										MLog.makeShortText(getString(R.string.string_add_session_error));
									} else { // 移除
										MLog.makeShortText(getString(R.string.string_remove_session_error));
									}
								}
							}
						});
				
				break;
			case R.id.speaker_photo: // 点击图片
				
				// Opens the full image only once a bitmap is loaded, passing the photo's screen
				// position and size; overridePendingTransition(0, 0) turns off the default
				// transition.
				if (speaker != null && speaker.getBitmap() != null) {
					int[] location = new int[2];
					speaker_photo.getLocationOnScreen(location);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("locationX", location[0]);
					bundle2.putInt("locationY", location[1]);
					bundle2.putInt("width", speaker_photo.getWidth());
					bundle2.putInt("height", speaker_photo.getHeight());
					
					bundle2.putInt("speaker_key", speakeruid);
					bundle2.putString("cache_key", cacheKey);
					
					startActivityByParam(SpaceImageDetailActivity.class, bundle2);
					overridePendingTransition(0, 0);
				}
				break;
		
		}
	}
	
	/**
	 * Opens the tapped session's detail screen, passing only its sessionuid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Session sessionInfo = sessionAdapter.getItem(position);
		
		// 跳转到详细界面
		Bundle bundle = new Bundle();
		
		bundle.putInt("session_key", sessionInfo.getSessionuid()); // 获取用户点击了哪一个session内容
		
		startActivityByParam(SessionInfoActivity.class, bundle);
	}
	
	/**
	 * Called when the request timer expires; it posts "request_notnet" so the timeout cleanup runs
	 * in handleMessage.
	 */
	@Override
	public void onTimer(Timer timer, int timerId) { // 请求超时
		try {
			if (handler != null) {
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same request as executeData but with an 11-second timer. Success posts "updateUi", which
	 * shows the success banner; without a network it posts "connected_no", which only ends the
	 * refresh and shows a toast.
	 */
	@Override
	public void onRefresh(PullDownScrollView view) { // 采取下拉刷新的方式
		
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
			setOnTimerListener(this, R.layout.summit_info); // 设置定时器
			
			this.executeTimerTask(11 * 1000);
			
			contactHttpServer.requestSpeakerDetail(speakeruid, useruid, token,
					new ContactHttpServerImpl.HttpSpeakerDetailCallback() {
				
				@Override
				public void isSuccess(boolean isSuccess, Speaker speaker_result, String message) {
					try {
						// Waits one second before handling the result.
						MainApplication.sleep(1000);
						
						if (isSuccess && speaker_result != null) {
							
							if (speaker == null) {
								speaker = new Speaker();
							}
							
							cacheServer.setCommonObjectCache("speaker" + speakeruid, speaker_result); // 保存演讲者实体的详情信息
							
							speaker.setSpeakerInfo(speaker_result);
							
							if (handler != null) {
								sendMessage("updateUi");
							}
							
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
			if (handler != null) { // 此时还没有连接网络
				sendMessage("connected_no");
			}
		}
	}
}
