/*
 * Shows a summit's sponsors in a pinyin-sorted list with a pinned header, a letter side bar and a
 * search box. The list comes from the shared list cache under a key built from the user and summit
 * ids; only on a cache miss is it requested over the network, with a timer that ends the wait if
 * no answer comes. After sorting, logos for the visible rows are read on a pool thread, and string
 * tags sent through the handler then drive the UI. update_listview and updateUi both end in
 * updateUiImg, which rebinds the adapter and writes the cache. Pull-to-refresh repeats the
 * request, and isRefresh stops side-bar jumps and touch-driven logo loads while a request is in
 * flight.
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
import com.obdavex.summitplus.app.adapter.SponsorAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Sponsor;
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
 * Acts as its own listener for row clicks, scrolling, the side bar, pull-to-refresh and the
 * request timer, so every callback shares the list fields below.
 */
public class SponsorActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener
		, OnTimerListener , RefreshableView.PullToRefreshListener,
		SideBar.OnTouchingLetterChangedListener, SideBar.OnDispatchTouchEvent
{
	private static final String TAG = SponsorActivity.class.getName();
	private PinnedHeaderListView sortListView = null;
	private SponsorAdapter sponsorAdapter = null;
	private ClearEditText mClearEditText = null;// 搜索
	/**
	 * The full fetched list; it is what the search filter reads from and what updateUiImg stores
	 * in the cache.
	 */
	private List<Sponsor> sponsorList = new ArrayList<Sponsor>();
	/**
	 * The list bound to the adapter and walked by setLogo; after each load it is the same object
	 * as sponsorList until a search replaces it with a filtered list.
	 */
	private List<Sponsor> tempList = new ArrayList<Sponsor>();
	private ContactHttpServer contactHttpServer = null;
	/**
	 * summituid stays -1 when the intent has no summit_key, and useruid stays -1 without a valid
	 * logged-in user.
	 */
	private int summituid=0, useruid = -1;
	private String cacheName=null, token=null;
	private PinyinComparator pinyinComparator = null;// 汉语拼音比较器
	private SideBar sideBar = null;
	/**
	 * Set true when a request starts and cleared by the handler branches that end loading or
	 * refreshing.
	 */
	private boolean isRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_layout);

		this.initByFindViewById();
		this.executeData();
	}

	protected void initByFindViewById()
	{
		summituid = this.getIntent().getIntExtra("summit_key", -1);
		if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate())
		{
			useruid = MainApplication.USER_INFO.getUseruid();
			token = MainApplication.USER_INFO.getToken();
			// The cache key joins user and summit ids, so user 7 at summit 12 gives "sponsor7_12".
			// SponsorInfoActivity receives the same key, so both screens must build or pass it
			// identically.
			cacheName = "sponsor" + useruid;
			if(summituid!=-1){
				cacheName+= "_" + summituid;
			}
		}else{
			// Without a valid user the key drops the user id, giving "sponsor" or, for summit 12,
			// "sponsor_12".
			cacheName = "sponsor";
			if(summituid!=-1){
				cacheName+= "_" + summituid;
			}
		}
		this.setTitle(R.string.string_sponsor_title);

		// 获取加载布局
		fragment_empty_layout = (RelativeLayout) findViewById(R.id.fragment_empty_layout);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);
		progressFragment = (ImageView) findViewById(R.id.progress);
		empty_content = (TextView) findViewById(R.id.empty_content);
		// The progress ImageView must hold an AnimationDrawable, or this cast throws before the
		// list is set up.
		drawableFragment = (AnimationDrawable) progressFragment.getDrawable();


		// 把成员包装成一个假的header添加到ListView
		sortListView = (PinnedHeaderListView) findViewById(R.id.head_listview);
		// Inflated against the list but not attached, so it takes the list's layout params and is
		// then handed to the list as its pinned header.
		View headerView = getLayoutInflater().inflate(R.layout.contact_item_header, sortListView, false);
		contactHttpServer = ContactHttpServerImpl.init(this);
		sortListView.setPinnedHeader(headerView);
		sortListView.setOnItemClickListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.setHint(String.format(this.getString(R.string.string_contact_search_title), 0,
				this.getString(R.string.string_speaker_unit), this.getString(R.string.string_sponsor)));
		mClearEditText.addTextChangedListener(textWatcher);

		// 汉语拼音比较器
		pinyinComparator = new PinyinComparator(this);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(this);
		sideBar.setOnDispatchTouchEventListener(this);

		refreshableView.setOnRefreshListener(this, useruid+ MainApplication.SPONSOR_CODE + summituid);
	}

	public void executeData()
	{
		// Pulling stays off until the first load ends; the update_title, request_notnet and
		// update_listview branches turn it back on.
		refreshableView.setTouchPull(false);
		// 先从缓存读取，没有缓存才通过网络请求
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null && CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null)
		{
			// On a cache hit no request or timer is started, and update_listview goes straight to
			// rebinding.
			this.sponsorList = (List<Sponsor>) cacheServer.getCommonCache(cacheName);
			this.tempList = this.sponsorList;
			if(handler!=null) this.sendMessage("update_listview");
		}
		else
		{
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE)
			{
				isRefresh=true;
				// 显示动画加载
				this.visibilityProgressFragment(View.VISIBLE);
				// 开始加载
				this.startProgressFragmentAnimation();

				// If no answer arrives within 15 seconds, onTimer sends request_notnet, which
				// stops the animation and shows the empty text.
				this.setOnTimerListener(this, R.layout.contact_layout);
				this.executeTimerTask(15000L);
				this.contactHttpServer.requestSponsorList(useruid, token, summituid,
						new ContactHttpServerImpl.HttpSponsorListCallback()
						{
							@Override
							public void isSuccess(boolean isSuccess, List<Sponsor> sponsor, String message)
							{
								try
								{
									if (isSuccess)
									{
										if(sponsor!=null && sponsor.size()>0){
											// The list is cleared and refilled in place rather
											// than replaced; because tempList may be the same
											// object, the shown list is emptied too until the
											// adapter is rebound.
											if(sponsorList==null) sponsorList = new ArrayList<Sponsor>();
											else sponsorList.clear();
											sponsorList.addAll(sponsor);

											if(sponsorList!=null && sponsorList.size()!=0){
												sponsorList = sortContact(SponsorActivity.this, sponsorList);
											}
											Collections.sort(sponsorList, pinyinComparator);
											tempList= sponsorList;
											// Loads logos for rows 0 to 14; isTouch false makes
											// setLogo finish with update_listview, not the refresh
											// banner.
											setLogo(0, 15, false);
										}else{
											// An empty result is treated like a failure and shows
											// the empty text.
											if(handler!=null) sendMessage("update_title");
										}
									}
									else
									{
										if(handler!=null) {
											// A server message travels as the message object and
											// is caught by the handler branch that checks 2, which
											// only re-sends update_title, so on first load the
											// text is not shown.
											if (message == null) sendMessage("update_title");
											else sendMessage(1, 2, message);
										}
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						});
			}else{
				if(handler!=null) sendMessage("update_title");
			}
		}

		// Binds whatever tempList holds now (the cached list on a hit, empty on the network path);
		// the request's result is bound later by updateUiImg.
		sponsorAdapter = (SponsorAdapter) this.updateAdapter(this, sponsorAdapter, sortListView, tempList);
		sortListView.setOnScrollListener(this);
	}

	/**
	 * 读取图片
	 */
	public void readImage(Bitmap bm, String bitmapStr, String fileUrl, Sponsor sponsor, int curPosition, InputStream is)
	{
		// Rows that already have a bitmap are skipped, so calling this again for the same rows
		// does no I/O.
		if (bm == null && bitmapStr != null)
		{
            MLog.logInfo(TAG, "优先从本地读取图片");
			// The file name is the text after the last '='; with no '=' lastIndexOf gives -1 and
			// the whole string is used, and a string ending in '=' gives an empty name and no
			// logo.
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=") + 1);
			MLog.logInfo(TAG, "head:" + head);
			if (head != null && !head.trim().equals(""))
			{
				// The local copy is tried first, and the network only when it is absent.
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0, 0);
				if (bitmap != null)
				{
					sponsor.setLogo(bitmap);
				}
				else
				{
					Log.i(TAG, (curPosition + 1) + "本地没有图片，从网络获取:" + head + ".png" );
					// If the download also fails, the logo may stay null, so a later pass over
					// this row tries again.
					bitmap = imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl, 0, 0);
					sponsor.setLogo(bitmap);
				}
			}
		}
	}

	/**
	 * 获取logo
	 *
	 * @param currentPosition
	 *            当前第一个可见的position
	 * @param totalItemSum
	 *            可见最后一个position
	 * @param isTouch
	 *            是否由下拉刷新触发
	 */
	public void setLogo(final int currentPosition, final int totalItemSum, final boolean isTouch)
	{
		// Image reads run on a pool thread so the caller, often a UI callback, returns at once.
		CachedThreadPool.execute(new Runnable()
		{
			private InputStream is = null;

			@Override
			public void run()
			{
				try
				{
					// Clamps the end to the list size, so totalItemSum 15 with 9 rows reads rows 0
					// to 8; on an empty list no clamp happens, get(0) throws and the catch block
					// still sends the update tag.
					int total = totalItemSum;
					if (SponsorActivity.this.tempList != null && SponsorActivity.this.tempList.size() > 0
							&& total > SponsorActivity.this.tempList.size()) total = SponsorActivity.this.tempList.size();

					for (int curPosition = currentPosition; curPosition < total; curPosition++)
					{
						Sponsor sponsor = SponsorActivity.this.tempList.get(curPosition);
						readImage(sponsor.getLogo(), sponsor.getLogoStr(), "sponsor_page", sponsor, curPosition, is);
					}

					// updateUi also ends the pull-to-refresh header and may flash the success
					// banner; both tags lead to updateUiImg.
					if (isTouch && handler!=null)
					{
						sendMessage("updateUi");
					}else{
						sendMessage("update_listview");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The list is still shown with the logos read so far.
					if (handler != null) sendMessage(isTouch ? "updateUi" : "update_listview");
				}
				finally
				{
					// Closes the stream if one was opened, even when reading failed.
					if (is != null) try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		switch (id)
		{
			case R.id.back:
				this.finish();
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Sponsor sponsor = sponsorAdapter.getItem(position);
		Bundle bundle = new Bundle();
		// The detail screen gets the sponsor id plus the same cache key this screen filled.
		bundle.putInt("sponsor_key", sponsor.getSponsoruid());
		bundle.putString("cache_key", cacheName);
		startActivityByParam(SponsorInfoActivity.class, bundle);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
			// Moves or swaps the pinned header to match the first visible row on every scroll
			// step.
			if(view instanceof PinnedHeaderListView){
				((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
			}
			this.currentPosition = firstVisibleItem;
			// The field is set to 15 when the view reports no visible rows, else to the count.
			if (visibleItemCount == 0) this.visibleItemCount = 15;
			else this.visibleItemCount = visibleItemCount;

			// For example, first row 20 with 8 visible gives totalItemSum 28, the end bound
			// setLogo uses.
			this.totalItemSum = currentPosition + this.visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
			this.scrollState = scrollState;
			// Logos load only once scrolling stops, so a fling does not start a pool task for
			// every frame.
			if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				this.setLogo(currentPosition, totalItemSum, false);
			}
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			// The updateUi and update_listview branches lead here. It rebinds the adapter, updates
			// the hint count and stores the full list in the cache.
			if(msg!=null && msg.obj.toString().trim().equals("updateUiImg")){
				// 刷新数据
				mClearEditText.setHint(String.format(this.getString(R.string.string_contact_search_title), this.sponsorList.size(),
						this.getString(R.string.string_speaker_unit), this.getString(R.string.string_sponsor)));
				// Rebinds with tempList, so an active filter stays shown, while the hint counts
				// and the cache stores the full sponsorList.
				sponsorAdapter = (SponsorAdapter) this.updateAdapter(this, sponsorAdapter, sortListView, tempList);
				CacheUtil.init().setCommonCache(cacheName, this.sponsorList);
				isRefresh=false;
			} else if(msg!=null && msg.obj.toString().trim().equals("update_title")){
				// 取消计时器
				this.cancelTimer();
				refreshableView.setTouchPull(true);
				this.stopProgressFragmentAnimation();
				this.visibilityProgressFragment(View.GONE);
				this.setEmptyTitle(R.string.string_empty);
				isRefresh=false;
			}else if(msg!=null && msg.obj.toString().trim().equals("request_notnet")){
				// 取消计时器
				this.cancelTimer();
				
				this.stopProgressFragmentAnimation();
				this.visibilityProgressFragment(View.GONE);
				this.setEmptyTitle(R.string.string_empty);
				refreshableView.setTouchPull(true);
				refreshableView.finishRefreshing();
				
				MLog.makeLongText(String.format(this.getString(R.string.string_net_error_message), this.getString(R.string.string_request)));
				isRefresh=false;
			}else if(msg!=null && msg.arg1==2 && msg.what==1 && msg.obj!=null){
				// Failure text from the first load is only forwarded into update_title.
				sendMessage("update_title");
			}else if(msg!=null && msg.obj.toString().trim().equals("updateUi")){
				// 取消计时器
				this.cancelTimer();
				this.stopProgressFragmentAnimation();
				refreshableView.finishRefreshing();
				
				// The "loaded" banner appears only when the list is scrolled to the top, and a
				// delayed runnable hides it after one second.
				if(sortListView.getFirstVisiblePosition()==0){
					load_success_layout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							load_success_layout.setVisibility(View.GONE);
						}
					}, 1000);
				}
				
				// 刷新数据
				sendMessage("updateUiImg");
			}else if(msg!=null && msg.obj.toString().trim().equals("update_listview")){
				// 取消计时器
				this.cancelTimer();
				// End of a first load or a background logo pass: hides the spinner, re-enables
				// pulling, then rebinds through updateUiImg.
				this.stopProgressFragmentAnimation();
				this.visibilityProgressFragment(View.GONE);
				refreshableView.setTouchPull(true);
				// 刷新数据
				sendMessage("updateUiImg");
			}else if(msg!=null && msg.obj.toString().trim().equals("not_data")){
				// 取消计时器
				this.cancelTimer();
				
				// Empty or failed refresh: the list keeps its old rows while the empty text is set
				// and the header closes.
				setEmptyTitle(R.string.string_empty);
				refreshableView.finishRefreshing();
				isRefresh=false;
			}else if(msg!=null && msg.arg1==1 && msg.what==1 && msg.obj!=null){
				// 取消计时器
				this.cancelTimer();
				// Failure text from a refresh, sent with marker 1, is shown as a long toast.
				refreshableView.finishRefreshing();
				
				MLog.makeLongText(msg.obj.toString());
				isRefresh=false;
			}else if(msg!=null && msg.obj.toString().trim().equals("connected_no")){
				// Sent by onRefresh when there is no network; isRefresh was never set on that
				// path, so it is left alone.
				refreshableView.finishRefreshing();
				MLog.makeShortText(this.getString(R.string.string_not_connect_no));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onTimer(Timer timer, int timerId)
	{
		try
		{
			// Fires when the request outlived its timer; the handler decides what to reset.
			if(handler!=null) sendMessage("request_notnet");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE)
		{
			isRefresh=true;
			// Uses its own timer id and a 16-second limit, unlike the 15 seconds of the first
			// load.
			this.setOnTimerListener(this, refreshableView.getId());
			this.executeTimerTask(16000L);
			contactHttpServer.requestSponsorList(useruid, token, summituid,
					new ContactHttpServerImpl.HttpSponsorListCallback()
					{
						@Override
						public void isSuccess(boolean isSuccess, List<Sponsor> sponsor, String message)
						{
							try
							{
								// Result handling is held back one second before the list is
								// touched.
								MainApplication.sleep(1000);
								if (isSuccess)
								{
									if(sponsor!=null && sponsor.size()>0){
										if(sponsorList==null) sponsorList = new ArrayList<Sponsor>();
										else sponsorList.clear();
										sponsorList.addAll(sponsor);

										if(sponsorList!=null && sponsorList.size()!=0){
											sponsorList = sortContact(SponsorActivity.this, sponsorList);
										}
										Collections.sort(sponsorList, pinyinComparator);
										tempList= sponsorList;
										// isTouch true routes the end of this load to updateUi,
										// which closes the refresh header.
										setLogo(0, 15, true);
									}else{
										if(handler!=null) sendMessage("not_data");
									}
								} else {
									if(handler!=null) {
										if (message == null) sendMessage("not_data");
										else sendMessage(1, 1, message);
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
		}else{
			if(handler!=null) sendMessage("connected_no");
		}

	}
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Each keystroke rebuilds tempList from the full sponsorList, sorts it, and reads
			// logos for its first 15 rows.
			tempList = SponsorActivity.this.filterData(s.toString(), SponsorActivity.this, sponsorList, sponsorAdapter);
			Collections.sort(tempList, pinyinComparator);
			setLogo(0, 15, false);
			mClearEditText.setCursorVisible(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	@Override
	public void onTouchActionUp() {

		if(!isRefresh){
			currentPosition = sortListView.getFirstVisiblePosition();
			// 15 is the fallback until a scroll event has reported a real count.
			if (visibleItemCount == 0) visibleItemCount = 15;

			totalItemSum = currentPosition + visibleItemCount;
			// Loads logos for the rows a side-bar jump landed on, since no scroll-idle event may
			// follow the jump.
			setLogo(currentPosition, totalItemSum, false);
		}

	}

	@Override
	public void onTouchingLetterChanged(String s)
	{
		// Jumps are ignored during a request because the list may be cleared and refilled.
		if(!isRefresh){
			//该字母首次出现的位置
			int position = sponsorAdapter.getPositionForSection(s.charAt(0));
			// -1 means no row starts with the touched letter, so the list stays where it is.
			if (position != -1)
			{
				sortListView.setSelection(position);
			}
		}
	}
}
