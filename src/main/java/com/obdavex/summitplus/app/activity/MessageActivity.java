/*
 * Shows a chat-style conversation with either a speaker or an attendee, chosen by which id the
 * launching intent carries. onCreate runs initFindViewById before initData, because initData
 * writes into the list view and the send button state depends on those views. initData looks up
 * the other party in the shared cache and fetches a speaker from the server when the object cache
 * has none. It then fills the message list and scrolls to its end. The speaker request callback
 * stores the result, calls sendMessage(1), and handleMessage turns that into a title update;
 * onClick appends typed messages to the same list.
 */
package com.obdavex.summitplus.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.MessageAdapter;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.MessageEntity;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.ContactHttpServer;
import com.obdavex.summitplus.app.server.impl.ContactHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	
public static final String TAG = MessageActivity.class.getName();
	
	private int speakeruid;//专家编号
	
	private int useruid;//业务代表编号
	
	private int summituid;//峰会编号
	
	/**
	 * Backs the adapter; initData and the send button both append to it, and each change is pushed
	 * to the list view through updateAdapter.
	 */
	private List<MessageEntity> list = new ArrayList<MessageEntity>();
	
	private MessageAdapter messageAdapter = null;
	
	private ListView message_listview = null;
	
	private EditText send_et = null;
	
	/**
	 * Key of a cached list passed by the caller; when it is null, the speaker is looked up in the
	 * per-object cache instead.
	 */
	private String cacheKey = null;
	
	private Speaker speaker = null;
	
	private Button send_btn = null;
	
	private UserInfo userInfo = null;
	
	private String token = null;
	
	private String cacheName = null;
	
	private ContactHttpServer contactHttpServer = null;
	
	//输入框有内容时才可发送
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Only an exactly empty string disables sending; the text is not trimmed, so
			// whitespace alone enables the button.
			if(s != null && !s.toString().equals(""))
				send_btn.setEnabled(true);
			else
				send_btn.setEnabled(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the list and
		// input box stay on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		setContentView(R.layout.message);
		
		initFindViewById();
		
		initData();
	}
	
	public void initFindViewById(){
		
		setTitle(null);
		
		send_et = (EditText)findViewById(R.id.send_et);
		
		send_btn = (Button)findViewById(R.id.send_btn);
		
		message_listview = (ListView)findViewById(R.id.message_listview);
		
		// Starts disabled; the text watcher enables it once the box has text.
		send_btn.setEnabled(false);
		
		send_et.addTextChangedListener(this.textWatcher);
		
		contactHttpServer = ContactHttpServerImpl.init(this);
	}

	public void initData(){
		
		// A missing extra yields -1; a speaker id wins over an attendee id when both are present.
		speakeruid = getIntent().getIntExtra("speaker_key", -1);
		
		useruid = getIntent().getIntExtra("ATTENDEE_KEY", -1);
		
		summituid = getIntent().getIntExtra("summit_key", -1);
		
		cacheKey = getIntent().getStringExtra("cache_key");
		
		if(speakeruid != -1){
			
			//缓存是否有数据
			if(cacheKey != null){
				
				speaker = cacheServer.getSpeaker(speakeruid, 
						(List<Speaker>) cacheServer.getCommonCache(cacheKey));
				
				if(speaker != null)
					setTitle(speaker.getLastname()+"\b"+speaker.getFirstname());
			}else{
				
				//若对象缓存有数据则从缓存拿数据，否则查服务器
				speaker = cacheServer.getSpeaker(speakeruid, 
						(List<Speaker>)cacheServer.getCommonCache(cacheKey));
				
				// The object cache key is "speaker" plus the id, e.g. "speaker42"; on a miss
				// executeSpeaker fetches asynchronously, and the title is set later in
				// handleMessage.
				if(CacheUtil.COMMON_OBJECT_CACHE_MAP !=null &&
						cacheServer.getCommonObjectCache("speaker"+speakeruid) !=null){
					
					speaker = (Speaker)CacheUtil.COMMON_OBJECT_CACHE_MAP.get("speaker"+speakeruid);
					
					if(speaker != null)
						setTitle(speaker.getLastname()+"\b"+speaker.getFirstname());
				}else{
					
					executeSpeaker();
				}
			}
		}else if(useruid != -1){
			
			userInfo = cacheServer.getAttendee(useruid, 
					(List<UserInfo>) cacheServer.getCommonCache(cacheKey));
			
			if(userInfo != null)
				setTitle(userInfo.getLastname()+"\b"+userInfo.getFirstname());
		}
		
		// Builds ten entries named "0" to "9"; even indexes 0, 2, 4, 6 and 8 are marked as from
		// the other party with its avatar, odd ones as from the logged-in user. An avatar stays
		// unset when that side is not loaded.
		for (int i = 0; i < 10; i++) {
			
			MessageEntity me = new MessageEntity();
			me.setName(i+"");
			me.setDate(mainApplication.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
			me.setContent("随便聊聊"+i);
			
			if(i%2 == 0){
				
				me.setFrom(true);
				
				if(speaker!=null)
					me.setBitmap(speaker.getBitmap());
				else if(userInfo != null)
					me.setBitmap(userInfo.getBitmap());
			}else{
				
				me.setFrom(false);
				
				if(MainApplication.USER_INFO != null)
					me.setBitmap(MainApplication.USER_INFO.getBitmap());
			}
			
			list.add(me);
		}
		
		messageAdapter = (MessageAdapter)updateAdapter(this , 
				messageAdapter , message_listview , list);
		
		// Selects row count - 1 so the newest message is visible.
		message_listview.setSelection(message_listview.getCount()-1);
	}
	
	/**
	 * Nothing happens unless the request succeeds with a non-null speaker, so a failed fetch
	 * leaves the title unset.
	 */
	public void executeSpeaker(){
		
		contactHttpServer.requestSpeakerDetail(speakeruid, useruid, token, 
				new ContactHttpServerImpl.HttpSpeakerDetailCallback() {
			
			@Override
			public void isSuccess(boolean isSuccess, Speaker speakerInfo, String message) {
				
				if(isSuccess && speakerInfo!=null){
					
					try {
						
						// Stored and cached before the image load, so the catch block's
						// sendMessage(1) can still set the title if loading the image throws.
						speaker = speakerInfo;
						cacheServer.setCommonObjectCache("speaker"
								+ speakeruid, speakerInfo);
						
						InputStream is = null;
						
						//从web或本地获取图片
						readImage(speaker.getBitmap(), speaker.getLogo(), 
								"speaker_page",
								speaker, is);
						//发消息到界面更新名称
						sendMessage(1);
						
					} catch (Exception e) {
						
						e.printStackTrace();
						sendMessage(1);
					}
				}
			}
		});
	}

	/**
	 * 生成位图对象
	 * @param bm
	 * @param bitmapStr
	 * @param fileUrl
	 * @param speaker
	 * @param is
	 */
	public void readImage(Bitmap bm , String bitmapStr
			, String fileUrl , Speaker speaker , InputStream is) 
	{
		// Only fills the bitmap when the speaker has none. The file name is the text after the
		// last '=' in bitmapStr, e.g. "a?id=123" gives "123"; with no '=', lastIndexOf returns -1
		// and the whole string is used. bitmapStr must be non-null here. The SD card copy is tried
		// first and the network only on a miss.
		if(bm == null){
			
			MLog.logInfo(TAG, "优先从本地读取图片");
			
			String head = bitmapStr.substring(bitmapStr.lastIndexOf("=")+1);
			
			MLog.logInfo(TAG, "head:"+head);
			
			if(head!=null && !head.trim().equals("")){
				
				//优先从SD卡获取专家头像
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0 , 0);
				
				if(bitmap != null)
					speaker.setBitmap(bitmap);
				else{
					
					Log.i(TAG, "本地没有图片，从网络获取:"+head+".png");
					speaker.setBitmap(imageCacheTools.loadNetImageFunction(is, bitmapStr, 
							head, fileUrl, 0 , 0));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
			case R.id.back:
				finish();
				break;
			case R.id.send_btn:
				
				MessageEntity me = new MessageEntity();
				// The sender name is the EditText's view id turned into text.
				me.setName(send_et.getId()+"");
				me.setDate(mainApplication.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
				me.setContent(send_et.getText().toString());
				me.setFrom(false);
				if(MainApplication.USER_INFO != null)
					me.setBitmap(MainApplication.USER_INFO.getBitmap());
				
				list.add(me);
				
				messageAdapter = (MessageAdapter)updateAdapter(this , 
						messageAdapter , message_listview , list);
				
				// Clearing the box also fires the text watcher, which disables the send button
				// again.
				send_et.setText(null);
				
				message_listview.setSelection(message_listview.getCount()-1);
				
				break;

			default:
				break;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if(msg != null){
			switch (msg.what) {
				// Sent by executeSpeaker once a fetched speaker has been stored in the field.
				case 1:
					if(speaker != null)
						setTitle(speaker.getLastname()+"\b"+speaker.getFirstname());
					break;
	
				default:
					break;
			}
		}
	}
}
