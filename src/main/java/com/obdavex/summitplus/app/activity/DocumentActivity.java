/*
 * Shows a searchable, pinyin-sorted list of conference documents for one summit and lets the user
 * download, open and delete a local copy of each. On start it reuses a list cached under a name
 * built from user and summit ids; if there is none, it requests the list from the server under a
 * 10 s timeout, and pull-to-refresh repeats that request. checkDocument then marks each document
 * as downloaded or not by whether its file exists. Background results reach the UI as string-keyed
 * handler messages, ending in "updateUiImg", which rebinds the adapter and stores the list in the
 * cache. Downloads run on the thread pool, tracked by downloadSet and downloadCount, and report
 * progress, completion or failure as messages. MainApplication.IS_DOCUMENT_DESTORY and isDestroy
 * hold back removing the screen until the last download ends.
 */
package com.obdavex.summitplus.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.DocumentAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.Document;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能描述:大会资料
 *
 */
public class DocumentActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, OnTimerListener,
		RefreshableView.PullToRefreshListener, SideBar.OnTouchingLetterChangedListener, SideBar.OnDispatchTouchEvent {
	private static final String TAG = DocumentActivity.class.getName();
	/** 资料列表 */
	private PinnedHeaderListView sortListView = null;
	/** 资料适配器 */
	private DocumentAdapter documentAdapter = null;
	/** 模糊查询 */
	private ClearEditText mClearEditText = null;
	/** 资料列表 */
	private List<Document> documentList = new ArrayList<Document>();
	/**
	 * The list bound to the adapter. After a load it is the same object as documentList; while a
	 * search is active it holds the filtered result.
	 */
	private List<Document> tempList = new ArrayList<Document>();
	/** 资料操作类 */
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
	/** 正在下载的资料标识 */
	private Set<Integer> downloadSet = Collections.synchronizedSet(new HashSet<Integer>());
	/** 正在下载的数量 */
	private AtomicInteger downloadCount = new AtomicInteger(0);
	/** 界面是否已经销毁 */
	private volatile boolean isDestroy = false;

	/**
	 * The views, the cache name and contactHttpServer must exist before executeData runs, because
	 * executeData reads all of them.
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
			// 缓存名称: "document" + 用户标识 + 峰会标识, 例如用户7在峰会12为 "document7_12"
			this.cacheName = "document" + useruid ;
			// Without a summit_key extra the id stays -1 and no suffix is added, so user 7 gets
			// just "document7".
			if(summituid != -1) {
				this.cacheName += "_" + summituid ;
			}
		} else { //没有登录
			/** 缓存名称 */
			this.cacheName = "document" ;
			// Logged-out users share one cache name per summit, for example "document_12", and
			// keep useruid -1 for the request.
			if(summituid != -1) {
				this.cacheName += "_" + summituid ;
			}
		}
		/** 设置Activity标题 */
		setTitle(R.string.string_document_title);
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
		/** 显示资料的View */
		sortListView = (PinnedHeaderListView) findViewById(R.id.head_listview);
		/** 组头显示 */
		View headerView = getLayoutInflater().inflate(R.layout.contact_item_header, sortListView, false);
		// Created here so that both executeData and onRefresh can issue requests through it.
		contactHttpServer = ContactHttpServerImpl.init(this) ;
		sortListView.setPinnedHeader(headerView);
		/** 查询本地资料 */
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		/** 设置搜索提示 */
		mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title),0,getString(R.string.string_document_unit),getString(R.string.string_document))) ;
		/** 根据输入框输入值的改变来过滤搜索 */
		mClearEditText.addTextChangedListener(textWatcher);
		/** 按照拼音首字母排顺序 */
		pinyinComparator = new PinyinComparator<Document>(this) ;
		/** 分组条 */
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		/** 设置分组字母 */
		sideBar.setOnTouchingLetterChangedListener(this);
		sideBar.setOnDispatchTouchEventListener(this);
		/** 设置监听 */
		refreshableView.setOnRefreshListener(this, useruid + MainApplication.DOCUMENT_CODE + summituid) ;
	}

	/** 执行数据 */
	public void executeData() {
		// 首次加载结束前不能下拉刷新, "update_title" 和 "update_listview" 会重新打开
		refreshableView.setTouchPull(false) ;
		/** 判断是有缓存 */
		if (CacheUtil.COMMON_LIST_CACHE_MAP != null && CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheName) != null) {
			/** 直接从内存中取出数据展现 */
			documentList = (List<Document>) cacheServer.getCommonCache(cacheName);
			// Both fields point to the same list, so the adapter shows the full list until a
			// search replaces tempList.
			tempList = documentList;
			/** 本地文件可能已被删除, 重新检查下载状态 */
			checkDocument(false);
		} else {
			/** 网络不可用或者是手机断网状态直接返回 */
			if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				// isRefresh makes onTouchingLetterChanged ignore side-bar touches until a result
				// or timeout message clears it.
				isRefresh = true ;
				/** 显示加载中控件 */
				visibilityProgressFragment(View.VISIBLE);
				startProgressFragmentAnimation();
				// The timer id is the layout id, but onTimer ignores the id and always sends
				// "request_notnet".
				setOnTimerListener(this, R.layout.contact_layout);
				// 10秒内没有返回, onTimer 发送 "request_notnet"
				executeTimerTask(10000L);
				/** 资料 */
				contactHttpServer.requestDocumentList(useruid,token,summituid, new ContactHttpServerImpl.HttpDocumentListCallback() {
					// A successful reply goes through checkDocument to "update_listview". An empty
					// or failed reply with no message goes to "update_title".
					@Override
					public void isSuccess(boolean isSuccess,List<Document> document, String message) {
						try {
							if (isSuccess) { // 请求成功
								// An empty list is handled like a failure: the placeholder is
								// shown and documentList is left as it was.
								if (document != null && document.size() > 0) {
									// Reuses the existing list object and clears it first, so a
									// repeated load does not duplicate entries.
									if(documentList == null) {
										documentList = new ArrayList<Document>();
									} else {
										documentList.clear();
									}
									documentList.addAll(document);
									if(documentList != null && documentList.size() != 0) {
										// The result of sortContact replaces documentList before
										// the pinyin sort runs on it.
										documentList = sortContact(DocumentActivity.this,documentList) ;
									}
									Collections.sort(documentList, pinyinComparator);
									// Points tempList at the new list so that the rebinding in
									// "updateUiImg" shows it.
									tempList = documentList;
									/** 检查本地是否已下载 */
									checkDocument(false);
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
					// Offline with no cache: goes straight to the empty placeholder without
					// starting the timer.
					sendMessage("update_title");
				}
			}
		}
		/** 添加适配器 */
		documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
		/** 设置监听器 */
		sortListView.setOnScrollListener(this);
	}

	/**
	 * 功能描述:资料在本地保存的文件, FILE_PATH/账户/document_page/文件名
	 *
	 * @param document：资料
	 */
	public File getDocumentFile(Document document) {
		// The path includes the login account, so each account has its own set of downloaded
		// files. The file name comes from getDocumentName.
		return new File(MainApplication.FILE_PATH + "/" + MainApplication.LOGIN_ACCOUNT + "/" + MainApplication.DOCUMENT_PAGE, getDocumentName(document));
	}

	/** 资料文件名(含扩展名), 没有文件名时取下载地址的最后一段 */
	public String getDocumentName(Document document) {
		// A blank or whitespace-only filename falls back to the URL, so "files/report.pdf" gives
		// "report.pdf".
		if (document.getFilename() != null && !document.getFilename().trim().equals("")) {
			return document.getFilename();
		}
		String docurl = document.getDocurl();
		// With no "/", lastIndexOf returns -1 and the whole URL is used. A URL ending in "/" gives
		// an empty name.
		return docurl.substring(docurl.lastIndexOf("/") + 1);
	}

	/** 检查资料是否已下载到本地 */
	public void checkDocument(final boolean isTouch) {
		// 读文件在线程池中执行, 界面只通过消息更新
		CachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the field once, so a reload that assigns a new documentList during the
					// loop does not switch lists halfway.
					List<Document> list = documentList;
					if (list != null) {
						for (int index = 0; index < list.size(); index++) {
							Document document = list.get(index);
							// 正在下载的资料保持下载中的状态
							if (downloadSet.contains(document.getDocuid())) {
								continue;
							}
							// A file at the expected path counts as downloaded, and its length is
							// formatted by fileSize. Otherwise all three fields are reset, so a
							// file deleted outside the app shows as not downloaded.
							File file = getDocumentFile(document);
							if (file.exists()) {
								document.setDownloadtype(1);
								document.setFile(file);
								document.setFilesize(mainApplication.fileSize(file.length()));
							} else {
								document.setDownloadtype(0);
								document.setFile(null);
								document.setFilesize(null);
							}
						}
					}
					if (handler != null) {
						// Pull-to-refresh passes true and ends in "updateUi" with the success
						// banner. Other callers end in "update_listview", which hides the loading
						// view.
						if (isTouch) {
							sendMessage("updateUi");
						} else {
							sendMessage("update_listview");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 根据资料标识查找资料 */
	public Document getDocument(int docuid) {
		// Linear search by docuid. It returns null if a reload removed the document, and
		// handleMessage then skips the message.
		if (documentList != null) {
			for (Document document : documentList) {
				if (document.getDocuid() == docuid) {
					return document;
				}
			}
		}
		return null;
	}

	/**
	 * 功能描述:下载资料, 进度通过handler通知界面
	 *
	 * @param document：资料
	 */
	public void downloadDocument(final Document document) {
		// The id, URL and target file are captured before the worker starts, so later changes to
		// the document object do not affect this download.
		final int docuid = document.getDocuid();
		final String docurl = document.getDocurl();
		final File file = getDocumentFile(document);
		// The row is marked in downloadSet before the worker starts, so onClick and checkDocument
		// treat it as in progress at once.
		downloadSet.add(docuid);
		// downloadCount counts running downloads. Only the one that brings it back to 0 clears
		// IS_DOCUMENT_DESTORY.
		downloadCount.incrementAndGet();
		// 下载中退出界面时不立即移除(见 MainApplication.exit(Activity)), 下载结束后再移除
		MainApplication.IS_DOCUMENT_DESTORY = true;
		MLog.logInfo(TAG, "开始下载:" + docurl);
		CachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				boolean isSuccess = false;
				try {
					// Creates the account's document folder on the first download.
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					conn = (HttpURLConnection) new URL(docurl).openConnection();
					// Allows 10 s each for connecting and reading. A timeout throws and is handled
					// as a failed download.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only HTTP 200 writes a file; any other status counts as a failure.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// getContentLength returns -1 when the length is unknown, which switches
						// progress to byte-count mode below.
						long total = conn.getContentLength();
						is = conn.getInputStream();
						os = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						long size = 0;
						int len = 0;
						int lastProgress = -1;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
							size += len;
							// 已知总大小时按百分比通知, 否则每64KB通知一次
							int progress = total > 0 ? (int) (size * 100 / total) : (int) (size >> 16);
							// Only changed values are sent, so a known length produces at most 101
							// progress messages (0 to 100).
							if (progress != lastProgress) {
								lastProgress = progress;
								// A progress of -1 tells handleMessage to show the byte count
								// instead of a percentage.
								sendDownloadMessage(MainApplication.UPDATE_DOWNLOAD, docuid, total > 0 ? progress : -1, size);
							}
						}
						os.flush();
						// Set only after the whole stream has been written and flushed; any
						// exception leaves it false.
						isSuccess = true;
					} else {
						MLog.logInfo(TAG, "下载失败:" + docurl + " code:" + conn.getResponseCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the output and input streams before disconnecting. A close failure is
					// only printed and does not change isSuccess.
					try {
						if (os != null) {
							os.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				// The id is removed before the result message is sent, so the row accepts clicks
				// again by the time the handler updates it.
				downloadSet.remove(docuid);
				if (isSuccess) {
					// file.length() is the size actually written, which handleMessage shows before
					// opening the file.
					sendDownloadMessage(MainApplication.UPDATE_DOWNLOAD_COMPLETE, docuid, 100, file.length());
				} else {
					// 删除下载了一半的文件
					if (file.exists()) {
						file.delete();
					}
					MLog.makeShortText(getString(R.string.string_document_download_error));
					// The -1 in arg1 makes the UPDATE_DOCUMENT branch reset the row to not
					// downloaded.
					sendDownloadMessage(MainApplication.UPDATE_DOCUMENT, docuid, -1, 0);
				}
				// Only the last running download clears the flag. If the activity was destroyed in
				// the meantime, it also calls exit on the UI thread.
				if (downloadCount.decrementAndGet() == 0) {
					MainApplication.IS_DOCUMENT_DESTORY = false;
					// 下载过程中界面已经销毁, 现在从列表中移除
					if (isDestroy) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mainApplication.exit(DocumentActivity.this);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 通知界面下载状态
	 *
	 * @param type：UPDATE_DOWNLOAD / UPDATE_DOWNLOAD_COMPLETE / UPDATE_DOCUMENT
	 * @param docuid：资料标识
	 * @param progress：百分比, -1 为未知
	 * @param size：已下载的字节数
	 */
	private void sendDownloadMessage(String type, int docuid, int progress, long size) {
		// Copies the handler to a local so the null check and the send use the same value.
		Handler mHandler = handler;
		if (mHandler != null) {
			Message msg = new Message();
			msg.obj = type;
			// Message layout: obj is the type string, arg1 the progress, arg2 the docuid, and the
			// byte count goes in the Bundle under DOCUMENT_SIZE.
			msg.arg1 = progress;
			msg.arg2 = docuid;
			Bundle bundle = new Bundle();
			bundle.putLong(MainApplication.DOCUMENT_SIZE, size);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/** 用系统中能打开该类型的应用打开资料 */
	public void openDocument(File file) {
		String name = file.getName();
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If no installed app handles the type, the user gets a short toast instead of a
			// crash.
			MLog.makeShortText(getString(R.string.string_document_open_error));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_btn:
			// 按钮的tag为所在行的位置
			Document document = documentAdapter.getItem(Integer.parseInt(v.getTag().toString())) ;
			// Clicks on a row that is still downloading are ignored, so the same docuid is never
			// downloaded twice at once.
			if (downloadSet.contains(document.getDocuid())) {
				break;
			}
			// A downloaded row opens only if its file still exists. Otherwise it is downloaded
			// again when the network test passes.
			if (document.getDownloadtype() != 0 && document.getFile() != null && document.getFile().exists()) {
				openDocument(document.getFile());
			} else if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
				downloadDocument(document);
			} else {
				MLog.makeShortText(getString(R.string.string_not_connect_no));
			}
			break;
		case R.id.delete:
			Document deleteDocument = documentAdapter.getItem(Integer.parseInt(v.getTag().toString())) ;
			// The row is reset right after the delete call, and then the UPDATE_DOCUMENT branch in
			// handleMessage rebinds the list.
			imageCacheTools.deleteDocumentForSDCard(getDocumentName(deleteDocument));
			deleteDocument.setDownloadtype(0);
			deleteDocument.setFile(null);
			deleteDocument.setFilesize(null);
			MLog.makeShortText(String.format(getString(R.string.string_delete_success), getString(R.string.string_document)));
			sendMessage(MainApplication.UPDATE_DOCUMENT);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Keeps the pinned group header in step with the first visible row.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState ;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Branches are matched on the trimmed obj string. The catch at the end keeps any
			// exception from leaving the handler.
			if(msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
				// The hint shows the size of documentList, the full list, not the filtered count.
				mClearEditText.setHint(String.format(getString(R.string.string_contact_search_title),documentList.size(),getString(R.string.string_document_unit),getString(R.string.string_document))) ;
				documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
				// 只有加载成功才写缓存
				CacheUtil.init().setCommonCache(cacheName, documentList) ;
				// This is the final step of every successful load or refresh. Clearing the flag
				// lets side-bar letter jumps work again.
				isRefresh = false ;
			} else if (msg != null && msg.obj.toString().trim().equals(MainApplication.UPDATE_DOWNLOAD)) {
				/** 下载进度 */
				Document document = getDocument(msg.arg2);
				if (document != null) {
					// An arg1 of 25 shows "25%"; an arg1 of -1 shows the byte count formatted by
					// fileSize.
					String progress = msg.arg1 >= 0 ? msg.arg1 + "%" : mainApplication.fileSize(msg.getData().getLong(MainApplication.DOCUMENT_SIZE));
					document.setFilesize(String.format(getString(R.string.string_document_downloading), progress));
					documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
				}
			} else if (msg != null && msg.obj.toString().trim().equals(MainApplication.UPDATE_DOWNLOAD_COMPLETE)) {
				/** 下载完成, 打开资料 */
				Document document = getDocument(msg.arg2);
				if (document != null) {
					File file = getDocumentFile(document);
					document.setDownloadtype(1);
					document.setFile(file);
					document.setFilesize(mainApplication.fileSize(msg.getData().getLong(MainApplication.DOCUMENT_SIZE)));
					documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
					// Opens the file automatically once the download finishes.
					openDocument(file);
				}
			} else if (msg != null && msg.obj.toString().trim().equals(MainApplication.UPDATE_DOCUMENT)) {
				/** 下载失败(arg1为-1)恢复未下载状态, 删除后直接刷新 */
				if (msg.arg1 == -1) {
					Document document = getDocument(msg.arg2);
					if (document != null) {
						document.setDownloadtype(0);
						document.setFile(null);
						document.setFilesize(null);
					}
				}
				documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
			} else if (msg != null && msg.obj.toString().trim().equals(MainApplication.UPDATE_DOCUMENT_SEARCH)) {
				/** 搜索结果 */
				documentAdapter = (DocumentAdapter) updateAdapter(this,documentAdapter,sortListView,tempList) ;
			} else if (msg != null && msg.obj.toString().trim().equals("update_title")) {
				// Ends a load with the empty placeholder and re-enables pull-to-refresh.
				cancelTimer();
				refreshableView.setTouchPull(true) ;
				stopProgressFragmentAnimation();
				visibilityProgressFragment(View.GONE);
				setEmptyTitle(R.string.string_empty);
				isRefresh = false ;
			} else if(msg != null && msg.obj.toString().trim().equals("request_notnet")) {
				// Sent by onTimer when no reply comes in time. A reply that arrives later is still
				// processed by its callback.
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
				// The success banner shows for 1 s, and only when the list is scrolled to the top.
				if(sortListView.getFirstVisiblePosition() == 0) {
					load_success_layout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							load_success_layout.setVisibility(View.GONE);
						}
					}, 1000) ;
				}
				// Chains into "updateUiImg", which rebinds and caches the list.
				sendMessage("updateUiImg");
			} else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
				// Follows the first load or the cached data. Unlike "updateUi", it hides the
				// loading view and shows no banner.
				cancelTimer();
				stopProgressFragmentAnimation();
				visibilityProgressFragment(View.GONE);
				refreshableView.setTouchPull(true) ;
				sendMessage("updateUiImg");
			} else if(msg != null && msg.obj.toString().trim().equals("not_data")) {
				// The refresh returned nothing, so documentList stays unchanged on screen.
				cancelTimer();
				setEmptyTitle(R.string.string_empty);
				refreshableView.finishRefreshing() ;
				isRefresh = false ;
			} else if(msg != null && msg.arg1 == 1 && msg.what == 1 && msg.obj != null) {
				// Its obj text is shown as a long toast and the list is left unchanged.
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
		try {
			/** 告诉主线程,请求超时 */
			if(handler != null) {
				// The timeout becomes a handler message, so the UI work happens in handleMessage.
				sendMessage("request_notnet");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouchActionUp() {
		// 资料没有图片, 抬手时不需要加载
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Ignored while a load is pending, because the adapter may still hold an old or empty
		// list.
		if(!isRefresh) {
			/** 该字母首次出现的位置 */
			int position = documentAdapter.getPositionForSection(s.charAt(0));
			// -1 means no document is grouped under that letter, so the list does not move.
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	}

	/** 输入框的改变事件 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Each keystroke filters the full documentList again, so deleting characters brings back
		// earlier matches.
		@Override
		public void onTextChanged(CharSequence value, int start, int before,int count) {
			/** 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表 */
			tempList = filterData(value.toString(),DocumentActivity.this,documentList,documentAdapter) ;
			/** 根据a-z进行排序源数据 */
			Collections.sort(tempList, pinyinComparator);
			// The filtered list is rebound in handleMessage's UPDATE_DOCUMENT_SEARCH branch.
			sendMessage(MainApplication.UPDATE_DOCUMENT_SEARCH);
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
			// Same flow as the first load, but with an 11 s timer keyed by the refresh view id. It
			// uses checkDocument(true), so a result ends in "updateUi".
			isRefresh = true ;
			setOnTimerListener(this, refreshableView.getId());
			executeTimerTask(11000L);
			/** 资料 */
			contactHttpServer.requestDocumentList(useruid,token,summituid, new ContactHttpServerImpl.HttpDocumentListCallback() {
				@Override
				public void isSuccess(boolean isSuccess,List<Document> document, String message) {
					try {
						// Delays every reply by 1 s on the callback's thread before it is
						// processed.
						MainApplication.sleep(1000L);
						if (isSuccess) { // 请求成功
							if (document != null && document.size() > 0) {
								if(documentList == null) {
									documentList = new ArrayList<Document>();
								} else {
									documentList.clear();
								}
								documentList.addAll(document);
								if(documentList != null && documentList.size() != 0) {
									documentList = sortContact(DocumentActivity.this,documentList) ;
								}
								Collections.sort(documentList, pinyinComparator);
								tempList = documentList;
								checkDocument(true);
							} else {
								if(handler != null) {
									// An empty reply keeps the current list and only sends
									// "not_data".
									sendMessage("not_data");
								}
							}
						} else {
							if(handler != null) {
								if(message == null) {
									sendMessage("not_data");
								} else {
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
				// Offline: the refresh ends at once with a toast and no timer is started.
				sendMessage("connected_no");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 下载中时 MainApplication.exit(Activity) 不移除本界面, 下载结束后再移除
		isDestroy = true;
		// isDestroy is set before super.onDestroy, so a download thread that finishes later sees
		// it and calls exit itself.
		super.onDestroy();
	}
}
