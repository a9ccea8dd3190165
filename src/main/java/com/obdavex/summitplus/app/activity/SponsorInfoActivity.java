/*
 * Shows the details of one sponsor, whose id and list cache key come from the launching intent.
 * initData first tries the in-memory caches, and otherwise calls executeData, which asks
 * ContactHttpServer for the sponsor detail and starts a timeout timer. Results and failures come
 * back as messages tagged with strings, and handleMessage matches on them. It stops the timer and
 * progress animation, re-enables pull-down, and for successful loads reaches setSponsorInfo
 * through "updateUiImg" to fill the views. Pull-down refresh stays disabled until the first load
 * settles, then onRefresh repeats the request and shows a short success banner.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.server.ContactHttpServer;
import com.obdavex.summitplus.app.server.impl.ContactHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;

public class SponsorInfoActivity extends BaseActivity implements
		View.OnClickListener, OnTimerListener, PullDownScrollView.RefreshListener {
	private final static String TAG = SponsorInfoActivity.class.getName();
	private int sponsoruid;
	private PullDownScrollView mPullDownScrollView;

	/**
	 * Number of description lines shown while collapsed, and the line count at which
	 * setSponsorInfo reveals the show-more control.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 10;
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	/**
	 * Starts collapsed, so the first tap on show_more_layout expands the description.
	 */
	private int mState = SHRINK_UP_STATE;
	private ImageView spread = null;
	private ImageView shrink_up = null;
	private ImageView sponsor_photo = null;
	private TextView sponsor_name = null;
	private TextView sponsor_content = null;
	private TextView show_more = null;
	private TextView contact_tv = null;
	private TextView address_tv = null;
	private TextView telephone_tv = null;
	private TextView email_tv = null;
	private TextView url_tv = null;
	private RelativeLayout show_more_layout = null;
	private RelativeLayout content_layout = null;

	private Sponsor sponsor = null;
	private ContactHttpServer contactHttpServer = null;

	private String cacheKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_info);
		initByFindViewById();
		initData();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// -1 is the "no id" marker; with it, initData only sets up the pull-down view and loads
		// nothing.
		sponsoruid = this.getIntent().getIntExtra("sponsor_key",
				-1);
		cacheKey = this.getIntent()
				.getStringExtra("cache_key");

		// The refresh listener id is the sponsor id plus MainApplication.SPONSORINFO_CODE, so each
		// sponsor gets its own id.
		mPullDownScrollView.setRefreshListener(this, sponsoruid + MainApplication.SPONSORINFO_CODE);
		mPullDownScrollView
				.setPullDownElastic(new PullDownElasticImp(
						this));

		// Pulling is switched back on by the "update_listview", "update_title" and
		// "request_notnet" branches of handleMessage, so a refresh cannot start before the first
		// load settles.
		mPullDownScrollView.setTouchPull(false);

		if (sponsoruid != -1) {
			// Looks the sponsor up in the list cached under cacheKey; this can yield null, which
			// the later branches handle by creating an empty Sponsor.
			sponsor = cacheServer.getSponsor(sponsoruid,
					(List<Sponsor>) cacheServer.getCommonCache(cacheKey));
			// When detail data was cached earlier under "sponsor" plus the id (for sponsor 5,
			// "sponsor5"), it is reused and shown without a network call.
			if (CacheUtil.COMMON_OBJECT_CACHE_MAP != null
					&& cacheServer
							.getCommonObjectCache("sponsor"
									+ sponsoruid) != null) {
				if (cacheServer
						.getCommonObjectCache("sponsor"
								+ sponsoruid) != null) {
					if (sponsor == null) {
						sponsor = new Sponsor();
					}
					Sponsor sponsorTmp = (Sponsor) CacheUtil.COMMON_OBJECT_CACHE_MAP
							.get("sponsor" + sponsoruid);
					// The cached detail is attached to the list entry, or to a fresh Sponsor when
					// the list lookup failed, so setSponsorInfo has a target.
					sponsor.setSponsorInfo(sponsorTmp);
					if(handler!=null) {
						sendMessage("update_listview");
					}
				} else {
					if (sponsor == null) {
						executeData();
					} else if (sponsor != null
							&& sponsor.getSponsorInfo() == null) {
						executeData();
					} else {
						if(handler!=null) {
							sendMessage("update_listview");
						}
					}
				}
			} else {
				// No cached detail: fetch it from the server.
				executeData();
			}
		}
	}

	public void executeData() {
		// The request is skipped when NET_TYPE is 3 or no network is available; "update_title"
		// then shows the empty state.
		if (MainApplication.NET_TYPE != 3
				&& MainApplication.IS_NET_AVAILABLE) {
			visibilityProgressLayout(View.VISIBLE, false);
			startProgressAnimation();

			this.setOnTimerListener(this, R.layout.sponsor_info);
			// If no reply arrives within 10000 ms, onTimer sends "request_notnet" and
			// handleMessage treats it as a network failure.
			executeTimerTask(10000);
			contactHttpServer.requestSponsorDetail(sponsoruid,
					new ContactHttpServerImpl.HttpSponsorDetailCallback() {

						@Override
						public void isSuccess(boolean isSuccess,
								Sponsor sponsorInfo, String message) {
							try {
								if (isSuccess && sponsorInfo != null) {
									if (sponsor == null) {
										sponsor = new Sponsor();
									}

									// Caching under the same "sponsor"+id key that initData checks
									// lets the next opening of this sponsor skip the network.
									cacheServer
											.setCommonObjectCache(
													"sponsor"
															+ sponsoruid,
													sponsorInfo);
									sponsor.setSponsorInfo(sponsorInfo);
									if(handler!=null){
										sendMessage("update_listview");
									}
								} else {
									if(handler!=null){
										// A failure without text ends as the empty state; one with
										// text is sent with both numeric arguments 1, which
										// handleMessage matches to toast it.
										if(message == null){
											sendMessage("update_title");
										}else{
											sendMessage(1,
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
			if(handler!=null){
				sendMessage("update_title");
			}
		}
	}
	
	/**
	 * 设置值
	 */
	
	public void setSponsorInfo(){
		if (sponsor != null) {
			content_layout.setVisibility(View.VISIBLE);
			// A logo bitmap already held in memory is used directly; otherwise it is read from SD
			// card, or failing that loaded from the network, and stored on the sponsor for the
			// next call.
			if (sponsor.getLogo() != null) {
				sponsor_photo.setImageBitmap(sponsor.getLogo());
			} else {
				InputStream is = null;
				try {
					String fileName = null;
					if (sponsor.getLogoStr() != null) {
						// The file name is everything after the last '=' in the logo string, e.g.
						// "...?f=abc" gives "abc"; with no '=', lastIndexOf gives -1 and the whole
						// string is used.
						fileName = sponsor.getLogoStr().substring(
								sponsor.getLogoStr().lastIndexOf("=")+1);
						if (fileName != null && !fileName.trim().equals("")) {
							Bitmap newbitmap = imageCacheTools
									.readBitmapForSDCard(fileName,
											"speaker_page", 0,
											0);
							if (newbitmap != null) {
								sponsor.setLogo(newbitmap);
							} else {
								// 从网络获取数据
								Log.i(TAG, "本地没有图片，从网络获取:" + fileName + ".png");
								Bitmap bitmap = imageCacheTools
										.loadNetImageFunction(is,
												sponsor.getLogoStr(), fileName,
												"speaker_page",
												0, 0);
								sponsor.setLogo(bitmap);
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

			// Each text view is set only when its field is non-null, so a missing field keeps the
			// layout's default text.
			if (sponsor.getSponsorInfo().getName() != null) {
				sponsor_name.setText(sponsor.getSponsorInfo().getName());
			}
			if (sponsor.getSponsorInfo().getDescription() != null) {
				// Turns the two-character sequence backslash-n in the stored description into real
				// line breaks.
				sponsor_content.setText(sponsor.getSponsorInfo()
						.getDescription().replace("\\n", "\n"));
			}

			if (sponsor.getSponsorInfo().getContact() != null) {
				contact_tv.setText(sponsor.getSponsorInfo().getContact());
			}

			if (sponsor.getSponsorInfo().getAddress() != null) {
				address_tv.setText(sponsor.getSponsorInfo().getAddress());
			}

			if (sponsor.getSponsorInfo().getTelephone() != null) {
				telephone_tv.setText(sponsor.getSponsorInfo().getTelephone());
			}

			if (sponsor.getSponsorInfo().getEmail() != null) {
				email_tv.setText(sponsor.getSponsorInfo().getEmail());
			}

			if (sponsor.getSponsorInfo().getUrl() != null) {
				url_tv.setText(sponsor.getSponsorInfo().getUrl());
			}

			// Posted so the line count is read after the text has been laid out; before layout
			// getLineCount would not reflect the new text.
			sponsor_content.post(new Runnable() {

				@Override
				public void run() {
					if (sponsor_content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
						show_more_layout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	protected void initByFindViewById() {
		setTitle(R.string.string_sponsor_info_title);
		show_more = (TextView) findViewById(R.id.show_more);
		spread = (ImageView) findViewById(R.id.spread);
		shrink_up = (ImageView) findViewById(R.id.shrink_up);
		content_layout = (RelativeLayout) findViewById(R.id.content_layout);
		show_more_layout = (RelativeLayout) findViewById(R.id.show_more_layout);

		sponsor_name = (TextView) findViewById(R.id.sponsor_name);
		sponsor_content = (TextView) findViewById(R.id.sponsor_content);
		contact_tv = (TextView) findViewById(R.id.contact_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		telephone_tv = (TextView) findViewById(R.id.telephone_tv);
		email_tv = (TextView) findViewById(R.id.email_tv);
		url_tv = (TextView) findViewById(R.id.url_tv);

		contactHttpServer = ContactHttpServerImpl.init(this);

		sponsor_photo = (ImageView) findViewById(R.id.sponsor_photo);
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);

		mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refreshable_view);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.show_more_layout:
			if (mState == SPREAD_STATE) {
				sponsor_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
				sponsor_content.requestFocus();
				show_more.setText(R.string.string_more);
				shrink_up.setVisibility(View.GONE);
				spread.setVisibility(View.VISIBLE);
				mState = SHRINK_UP_STATE;
			} else if (mState == SHRINK_UP_STATE) {
				sponsor_content.setMaxLines(Integer.MAX_VALUE);
				sponsor_content.requestFocus();
				show_more.setText(R.string.string_retract);
				shrink_up.setVisibility(View.VISIBLE);
				spread.setVisibility(View.GONE);
				mState = SPREAD_STATE;
			}
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "SponsorInfoActivity " + msg.obj.toString()
					+ " is update");
		}

		// A server error carrying a message (what and arg1 both 1) is turned into the
		// "update_title" empty-state handling and shown as a long toast.
		if (msg != null && msg.arg1 == 1
				&& msg.what == 1 && msg.obj != null) {
			sendMessage("update_title");
			MLog.makeLongText(msg.obj.toString());
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("request_notnet")) {
			this.cancelTimer();
			stopProgressAnimation();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			MLog.makeLongText(String
					.format(getString(R.string.string_net_error_message),
							getString(R.string.string_request)));
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("updateUi")) {
			// Successful pull-down refresh: ends the refresh, redraws via "updateUiImg", and shows
			// load_success_layout for 1000 ms.
			this.cancelTimer();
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
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("update_listview")) {
			// Successful first load from cache or server: hides progress, enables pulling, then
			// redraws via "updateUiImg".
			this.cancelTimer();
			stopProgressAnimation();
			visibilityProgressLayout(View.GONE, true);
			mPullDownScrollView.setTouchPull(true);
			sendMessage("updateUiImg");
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("update_title")) {
			// Failure or no network on the first load; the empty title appears only while
			// content_layout is still hidden, so earlier content stays visible.
			this.cancelTimer();
			mPullDownScrollView.setTouchPull(true);
			mPullDownScrollView.finishRefresh();
			stopProgressAnimation();
			if (content_layout.getVisibility() == View.GONE) {
				visibilityProgressLayout(View.GONE, false);
				setMessageTitle(R.string.string_empty);
			}
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("updateUiImg")) {
			setSponsorInfo();
		} else if (msg != null
				&& msg.obj.toString().trim()
						.equals("connected_no")) {
			// A pull-down refresh attempted without network just ends the refresh and shows a
			// short toast.
			mPullDownScrollView.finishRefresh();
			MLog.makeShortText(getString(R.string.string_not_connect_no));
		}
	}

	@Override
	public void onTimer(Timer timer, int timerId) {
		try {
			if(handler!=null){
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		if (MainApplication.NET_TYPE != 3
				&& MainApplication.IS_NET_AVAILABLE) {
			this.setOnTimerListener(this, R.layout.summit_info);
			executeTimerTask(11000);
			contactHttpServer.requestSponsorDetail(sponsoruid,
					new ContactHttpServerImpl.HttpSponsorDetailCallback() {

						@Override
						public void isSuccess(boolean isSuccess,
								Sponsor sponsorInfo, String message) {
							try {
								// Calls MainApplication.sleep(1000) before reporting the result.
								MainApplication.sleep(1000);
								if (isSuccess && sponsorInfo != null) {
									if (sponsor == null) {
										sponsor = new Sponsor();
									}

									cacheServer
											.setCommonObjectCache(
													"sponsor"
															+ sponsoruid,
													sponsorInfo);
									sponsor.setSponsorInfo(sponsorInfo);
									if(handler!=null){
										sendMessage("updateUi");
									}
								} else {
									if(handler!=null){
										if(message == null){
											sendMessage("update_title");
										}else{
											sendMessage(1,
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
			if(handler!=null){
				sendMessage("connected_no");
			}
		}
	}

}
