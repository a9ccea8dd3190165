/*
 * Shared base for the app's screens. onCreate fixes portrait orientation, hides the title bar,
 * wires up the HTTP, image-cache, cache and pinyin helpers, and records the screen in
 * MainApplication.ACTIVITY_LIST; onDestroy tears down the receiver, the timer and the progress
 * animations. Each started screen receives broadcasts whose action equals its own class name and
 * gets them through updateUI. Subclasses use the sendMessage overloads for their message loop, and
 * executeTimerTask with setOnTimerListener for one shared timer. List screens run their data
 * through sortContact, filterData and updateAdapter, which pick the model class and adapter by the
 * concrete screen type, while toolbar and progress views are found lazily by id and cached in
 * fields.
 */
package com.obdavex.summitplus.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.AboutActivity;
import com.obdavex.summitplus.app.activity.AttendeeActivity;
import com.obdavex.summitplus.app.activity.DocumentActivity;
import com.obdavex.summitplus.app.activity.MessageActivity;
import com.obdavex.summitplus.app.activity.QuestionAnswerAllCommentActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireActivity;
import com.obdavex.summitplus.app.activity.QuestionnaireInfoActivity;
import com.obdavex.summitplus.app.activity.SessionInfoActivity;
import com.obdavex.summitplus.app.activity.SpeakerActivity;
import com.obdavex.summitplus.app.activity.SpeakerInfoActivity;
import com.obdavex.summitplus.app.activity.SponsorActivity;
import com.obdavex.summitplus.app.activity.SummitInfoActivity;
import com.obdavex.summitplus.app.adapter.AttendeeAdapter;
import com.obdavex.summitplus.app.adapter.DocumentAdapter;
import com.obdavex.summitplus.app.adapter.MessageAdapter;
import com.obdavex.summitplus.app.adapter.PartnerAdapter;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAllCommentAdapter;
import com.obdavex.summitplus.app.adapter.QuestionnaireAdapter;
import com.obdavex.summitplus.app.adapter.QuestionnairePageAdapter;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SpeakerAdapter;
import com.obdavex.summitplus.app.adapter.SponsorAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.model.Document;
import com.obdavex.summitplus.app.model.MessageEntity;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.model.Questionnaire;
import com.obdavex.summitplus.app.model.QuestionnaireOption;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.HttpServer;
import com.obdavex.summitplus.app.server.impl.HttpServerImpl;
import com.obdavex.summitplus.app.util.AlertDialog;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;
import com.obdavex.summitplus.app.view.contact.CharacterParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity {

	/**
	 * Holds BaseActivity's own class name, not the subclass's, so log lines from every subclass
	 * share this one tag.
	 */
	protected static final String TAG = BaseActivity.class.getName();

	/**
	 * Created in onCreate and set to null in onDestroy; every sendMessage overload posts through
	 * it, so they can only be used between those two callbacks.
	 */
	protected BaseHandler handler = null;
	
	protected MainApplication mainApplication = null;

	/**
	 * Replaced on each onStart and unregistered in onDestroy; one receiver at most is registered
	 * per screen at a time.
	 */
	protected BroadcastReceiver receiver = null;

	/**
	 * Filled only when the layout is set through setContentView(int), which keeps the inflated
	 * root here.
	 */
	protected View contentView = null;

	protected HttpServer httpServer = null;

	protected IDataBaseDao dbDao = null;

	protected BaseCacheServer cacheServer = null;

	/**
	 * The single timer behind both executeTimerTask variants; starting a new task cancels and
	 * replaces whatever it held.
	 */
	protected Timer timer = null;

	/**
	 * These view fields are looked up by id on first use and then cached; a lookup that finds
	 * nothing leaves the field null and is tried again on the next call, so the layout must be set
	 * first.
	 */
	protected TextView title = null;
	
	protected TextView message = null;

	protected TextView right_option = null;
	
	protected TextView empty_content = null;

	protected RelativeLayout option = null;
	
	protected CharacterParser characterParser = null;
	
	protected int currentPosition = 0;
	
	protected int visibleItemCount = 15;
	
	protected int totalItemSum = 0;
	
	protected int scrollState = -1;
	
	/**
	 * Handed back to the listener on every firing so one listener can tell different timer uses
	 * apart; both this and onTimerListener are read when the task fires, not when it is scheduled.
	 */
	protected int timerId = 0;

	protected OnTimerListener onTimerListener = null;

	protected ImageView progress = null;
	
	protected ImageView progress_head_iv = null;
	
	protected ImageView progressFragment = null;

	/**
	 * Taken from the progress image by visibilityProgressLayout; until then startProgressAnimation
	 * and stopProgressAnimation do nothing.
	 */
	protected AnimationDrawable drawable = null;

	protected AnimationDrawable drawable_head_iv = null;

	/**
	 * Neither this nor progressFragment is assigned anywhere in this class, so a subclass must set
	 * both before the fragment progress methods have any effect.
	 */
	protected AnimationDrawable drawableFragment = null;

	protected RelativeLayout load_success_layout = null;
	
	protected RelativeLayout fragment_empty_layout = null;

	protected RelativeLayout progress_msg_layout = null;

	protected RelativeLayout back = null;
	
	protected RefreshableView refreshableView = null;
	
	protected ImageCacheTools imageCacheTools = null;
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflating here keeps a reference to the root in contentView so subclasses can reach it
		// after the layout is set.
		contentView = getLayoutInflater().inflate(layoutResID, null);
		// Resolves to the View overload, not back to this method, so there is no recursion.
		this.setContentView(contentView);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApplication = ((MainApplication) getApplication());
		
		// onDestroy checks this list to choose between mainApplication.exit(this) and
		// stopService().
		MainApplication.ACTIVITY_LIST.add(this);
		
		// A window feature must be requested before any content is added, so subclasses have to
		// call super.onCreate before their own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		httpServer = HttpServerImpl.init(this);

		imageCacheTools = ImageCacheTools.init(this);
		 
		// 缓存工具
		 cacheServer = CacheUtil.init();

		// Each screen gets its own handler bound to this activity.
		handler = new BaseHandler(this);

		characterParser = CharacterParser.init(); 
		
		// Runs on every screen creation, not only the first one.
		mainApplication.startLocalServer();
	}

	protected void onResume()
	{
		super.onResume();
		// Balanced by the MobclickAgent.onPause call in onPause; the two must stay paired.
		MobclickAgent.onResume(this);
	}
	
	protected void onStart() {
		super.onStart();
		// onStart can run again after each onStop, so the earlier receiver is unregistered before
		// a new one is made; it stays registered across onStop and is dropped only here or in
		// onDestroy.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The PARAMS extra may be missing, in which case params is null; subclasses also
				// get the whole intent.
				String params = intent.getStringExtra(MainApplication.PARAMS);
				updateUI(context, params, intent);
			}
		};

		IntentFilter filter = new IntentFilter();
		// The action is the runtime class name, e.g. a broadcast with action
		// "com.obdavex.summitplus.app.activity.SpeakerActivity" reaches only SpeakerActivity.
		// Senders address a screen by its class this way.
		filter.addAction(this.getClass().getName());
		registerReceiver(receiver, filter);
	}

	/**
	 * Empty hook for subclasses to react to broadcasts sent to their class. It runs on the main
	 * thread, as onReceive does for receivers registered without a handler.
	 */
	public void updateUI(Context context, String params, Intent intent) {

	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onStart.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		receiver = null;

		handler = null;
		// Cancels the shared timer so no TimerTask fires after the screen is gone.
		cancelTimer();

		// Stops whichever of the three animations were ever cached; null drawables are skipped.
		stopProgressAnimation();
		stopProgressHeadAnimation();
		stopProgressFragmentAnimation();
		
		progress = null;
		progress_head_iv = null;

		drawable = null;
		drawable_head_iv = null;
		
		progressFragment = null;
		drawableFragment = null;

		// A list that is non-empty sends this screen to mainApplication.exit; a null or empty list
		// stops the service instead.
		if(MainApplication.ACTIVITY_LIST != null && MainApplication.ACTIVITY_LIST.size() != 0)
		{
			mainApplication.exit(this);
		}
		else
		{
			mainApplication.stopService();
		}
		
	}

	public void startActivityAndFinish(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// super.finish() is used instead of the overridden finish so the left-push transition set
		// just above is not replaced by finish's right-push one.
		super.finish();
	}

	public void startActivityAndFinishForTop(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// With CLEAR_TOP, if cls is already in the task, the screens above it are closed and that
		// instance is brought forward instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Same reason as startActivityAndFinish: bypasses the overridden finish to keep the
		// left-push transition.
		super.finish();
	}
	
	public void startActivityForResult(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// The request code is always 0, so onActivityResult cannot tell which of these calls
		// produced a result.
		startActivityForResult(intent, 0);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		// The bundle is used twice: as intent extras, which the target reads, and as the options
		// argument of startActivityForResult(Intent, int, Bundle).
		startActivityForResult(intent, 0, bundle);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivityByParam(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void startActivityByParamAndFinish(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Bypasses the overridden finish so the left-push transition stays in effect.
		super.finish();
	}
	
	public void startActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		// 切换动画
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Every plain finish, including the one from the back key, plays the right-push exit
	 * transition; close() finishes without setting any transition.
	 */
	public void finish() {
		super.finish();
		// 切换动画
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void close() {
		super.finish();
	}

	/**
	 * Empty hooks for subclasses; nothing in this class calls them.
	 */
	public void dispatchMessage(Message msg) {

	}

	public void handleMessage(Message msg) {

	}

	public void sendMessage(Message msg) {
		// Handler.sendMessage queues the message, so it is handled later on the handler's looper
		// and never inline.
		handler.sendMessage(msg);
	}

	public void sendMessage(Object object) {
		// A fresh Message is built each time; what and arg1 stay 0 when an overload does not set
		// them.
		Message msg = new Message();
		msg.obj = object;
		handler.sendMessage(msg);
	}

	public void sendMessage(int what, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
	public void sendMessage(int what,int arg1, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = object;
		handler.sendMessage(msg);
	}
	
	public void sendMessage(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * 获取长时间内存息 Toast提示，显示时间3.5S
	 * 
	 * @param msg
	 */
	public void makeLongText(String msg) {
		make(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 获取短时间内存息 Toast提示，显示时间2.0S
	 * 
	 * @param msg
	 */
	public void makeShortText(String msg) {
		make(msg, Toast.LENGTH_SHORT);
	}

	public void make(final String text, final int duration) {
		// runOnUiThread lets timer tasks and other background threads show a toast; the
		// application context keeps the toast independent of this screen's lifetime.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, duration).show();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the first press of a held back key finishes the screen; auto-repeat events are
        // ignored. The event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
            finish();
        }
        return super.onKeyDown(keyCode, event);  
    }
	 
	 /**
     * 为列表数据设置排序首字母
     * @param context
     * @param list
     * @return
     */
	protected <T> List<T> sortContact(Context context, List<T> list){
    	
    	// The screen type picks the model class: Speaker and UserInfo are keyed by last name,
    	// Sponsor by name, and Document by file name. The list must hold that class or the casts
    	// fail. Items are changed in place and the same list object is returned; for any other
    	// screen the list comes back untouched.
    	if(context instanceof SpeakerActivity){
    		for(int i = 0; i < list.size(); i++) {
    			// Null or blank names get '#'. Otherwise the key is the first character of
    			// characterParser.getSelling, upper-cased, and it is kept only if it is a single
    			// letter A–Z. For example, a result starting with 'w' gives 'W', and one starting
    			// with '3' gives '#'.
    			if(((Speaker)list.get(i)).getLastname() == null || ((Speaker)list.get(i)).getLastname().trim().equals("")) {
    				((Speaker)list.get(i)).setSortLetters("#");
    				continue;
    			}
    			
    			String pinyin = characterParser.getSelling(((Speaker)list.get(i)).getLastname());
    			// substring(0, 1) needs getSelling to return a non-empty string for any non-blank
    			// name.
    			String sortString = pinyin.substring(0, 1).toUpperCase();
    			// 正则表达式，判断首字母是否是英文字母
    			if(sortString.matches("[A-Z]")){
    				((Speaker)list.get(i)).setSortLetters(sortString.toUpperCase()); 
    			}else{
    				((Speaker)list.get(i)).setSortLetters("#");
    			}
        	}
    		
    		// Only the speaker branch returns early; the other branches reach the same return at
    		// the end.
    		return list;
    	}else if(context instanceof SponsorActivity) {
    		for(int i = 0; i < list.size(); i++) {
    			if(((Sponsor)list.get(i)).getName() == null || ((Sponsor)list.get(i)).getName().trim().equals("")) {
    				((Sponsor)list.get(i)).setSortLetters("#");
    				continue;
    			}
    			
    			String pinyin = characterParser.getSelling(((Sponsor)list.get(i)).getName());
    			String sortString = pinyin.substring(0, 1).toUpperCase();
    			// 正则表达式，判断首字母是否是英文字母
    			if(sortString.matches("[A-Z]")){
    				((Sponsor)list.get(i)).setSortLetters(sortString.toUpperCase()); 
    			}else{
    				((Sponsor)list.get(i)).setSortLetters("#");
    			}
        	}
    	}else if(context instanceof DocumentActivity) {
    		for(int i = 0; i < list.size(); i++) {
    			if(((Document)list.get(i)).getFilename() == null || ((Document)list.get(i)).getFilename().trim().equals("")) {
    				((Document)list.get(i)).setSortLetters("#");
    				continue;
    			}
    			
    			String pinyin = characterParser.getSelling(((Document)list.get(i)).getFilename());
    			String sortString = pinyin.substring(0, 1).toUpperCase();
    			// 正则表达式，判断首字母是否是英文字母
    			if(sortString.matches("[A-Z]")){
    				((Document)list.get(i)).setSortLetters(sortString.toUpperCase()); 
    			}else{
    				((Document)list.get(i)).setSortLetters("#");
    			}
        	}
    	} else if(context instanceof AttendeeActivity){
    		for(int i = 0; i < list.size(); i++) {
    			if(((UserInfo)list.get(i)).getLastname() == null || ((UserInfo)list.get(i)).getLastname().trim().equals("")) {
    				((UserInfo)list.get(i)).setSortLetters("#");
    				continue;
    			}
    			
    			String pinyin = characterParser.getSelling(((UserInfo)list.get(i)).getLastname());
    			String sortString = pinyin.substring(0, 1).toUpperCase();
    			// 正则表达式，判断首字母是否是英文字母
    			if(sortString.matches("[A-Z]")){
    				((UserInfo)list.get(i)).setSortLetters(sortString.toUpperCase()); 
    			}else{
    				((UserInfo)list.get(i)).setSortLetters("#");
    			}
        	}
    	}
    	
    	return list;
    }

    /**
     * 根据输入框中的值来过滤数据
     * @param filterStr
     */
	protected <T> List<T> filterData(String filterStr, Context context, List<T> list, Adapter<?> adapter) {
		// A new result list is made only for the four list screens handled below.
		List<T> filterDateList = null;

		if(context instanceof SpeakerActivity) {
			filterDateList = new ArrayList<T>();
		}else if(context instanceof SponsorActivity) {
			filterDateList = new ArrayList<T>();
		}else if(context instanceof DocumentActivity) {
			filterDateList = new ArrayList<T>();
		}else if(context instanceof AttendeeActivity) {
			filterDateList = new ArrayList<T>();
		}
		
		// An empty or null filter returns the caller's own list, not a copy, so later changes to
		// the result also change the source.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = list;
		} else {
			// An item is kept if its name contains filterStr exactly, or if getSelling of the name
			// starts with filterStr upper-cased; failing that, the same two tests run on its sort
			// letter. Example: a Speaker with last name "Li" and first name "Na" forms "LiNa", so
			// the filter "Na" matches through indexOf at position 2.
			filterDateList.clear();
			
			if(context instanceof SpeakerActivity) {
				for (T spe : list) {
					String lastname = ((Speaker)spe).getLastname();
					String firstname = ((Speaker)spe).getFirstname();
					String sortLetters = ((Speaker)spe).getSortLetters();
					// Last name comes first, so a filter typed first-name-first, such as "NaLi",
					// will not match by substring.
					String name = lastname + firstname;
					
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					} else if (sortLetters.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(sortLetters).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					}
				}
			}else if(context instanceof SponsorActivity) {
				for (T spe : list) {
					// Sponsors and documents match on their single name field plus the sort
					// letter.
					String name = ((Sponsor)spe).getName();
					String sortLetters = ((Sponsor)spe).getSortLetters();
					
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					} else if (sortLetters.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(sortLetters).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					}
				}
			}else if(context instanceof DocumentActivity) {
				for (T spe : list) {
					String name = ((Document)spe).getFilename();
					String sortLetters = ((Document)spe).getSortLetters();
					
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					} else if (sortLetters.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(sortLetters).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					}
				}
			}else if(context instanceof AttendeeActivity) {
				for (T spe : list) {
					String lastname = ((UserInfo)spe).getLastname();
					String firstname = ((UserInfo)spe).getFirstname();
					String sortLetters = ((UserInfo)spe).getSortLetters();
					String name = lastname + firstname;
					
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					} else if (sortLetters.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(sortLetters).startsWith(filterStr.toString().toUpperCase())) {
						filterDateList.add(spe);
					}
				}
			}
			
		}
		
		// For a non-empty filter this is a new list that keeps the source order.
		return filterDateList;
	}
	
	/**
	 * Creates the adapter on the first call and only refreshes it on later calls, so callers must
	 * keep the returned adapter and pass it back; passing null again builds a fresh adapter and
	 * attaches it again.
	 */
	protected Adapter<?> updateAdapter(Context context, Adapter<?> adapter, ListView listView, List<?> listData)
	{
		if(adapter == null)
		{
			// The screen type decides the adapter: SessionInfoActivity reuses SpeakerAdapter with
			// its extra flag, and SpeakerInfoActivity lists sessions. A context that matches none
			// of these leaves adapter null.
			if(context != null && context instanceof SummitInfoActivity)
			{
				adapter = new SummitInfoAdapter(context, (List<SummitInfo>)listData);
			}else if(context != null && context instanceof SpeakerActivity)
			{
				adapter = new SpeakerAdapter(context, (List<Speaker>)listData);
			}else if(context != null && context instanceof SponsorActivity)
			{
				adapter = new SponsorAdapter(context, (List<Sponsor>)listData, true);
			}else if (context != null && context instanceof DocumentActivity) {
				adapter = new DocumentAdapter(context, (List<Document>) listData);
			}else if (context != null && context instanceof AttendeeActivity) {
				adapter = new AttendeeAdapter(context, (List<UserInfo>) listData);
			} else if(context != null && context instanceof AboutActivity)
			{
				adapter = new PartnerAdapter(context, (List<String>)listData);
			} else if(context != null && context instanceof SessionInfoActivity)
			{
				adapter = new SpeakerAdapter(context, (List<Speaker>)listData, true);
			}  else if(context != null && context instanceof SpeakerInfoActivity)
			{
				adapter = new SessionAdapter(context, (List<Session>)listData);
			} else if(context != null && context instanceof QuestionAnswerAllCommentActivity)
			{
				adapter = new QuestionAnswerAllCommentAdapter(context, (List<QuestionAnswer>)listData);
			} else if(context != null && context instanceof QuestionnaireActivity)
			{
				adapter = new QuestionnairePageAdapter(context, (List<Questionnaire>)listData);
			} else if(context != null && context instanceof QuestionnaireInfoActivity)
			{
				adapter = new QuestionnaireAdapter(context, (List<QuestionnaireOption>)listData);
			} else if(context != null && context instanceof MessageActivity)
			{
				adapter = new MessageAdapter(context, (List<MessageEntity>)listData);
			}
			
			if(listView != null)
			{
				// The list jumps back to the top only when a new adapter is attached; refreshes
				// through changeList do not call setSelection here.
				listView.setSelection(0);
				listView.setAdapter(adapter);
			}
	 	}
		else if(adapter != null && adapter instanceof SummitInfoAdapter)
		{
			((SummitInfoAdapter)adapter).changeList((List<SummitInfo>)listData);
		}else if(adapter != null && adapter instanceof PartnerAdapter)
		{
			((PartnerAdapter)adapter).changeList((List<String>)listData);
		} else if(adapter != null && adapter instanceof SpeakerAdapter) {
			((SpeakerAdapter)adapter).changeList((List<Speaker>)listData);
		} else if(adapter != null && adapter instanceof SponsorAdapter) {
			((SponsorAdapter)adapter).changeList((List<Sponsor>)listData);
		} else if(adapter != null && adapter instanceof AttendeeAdapter) {
			((AttendeeAdapter)adapter).changeList((List<UserInfo>)listData);
		} else if(adapter != null && adapter instanceof DocumentAdapter) {
			((DocumentAdapter)adapter).changeList(((List<Document>)listData));
		} else if(adapter != null && adapter instanceof SessionAdapter) {
			((SessionAdapter)adapter).changeList(((List<Session>)listData));
		} else if(adapter != null && adapter instanceof QuestionAnswerAllCommentAdapter) {
			((QuestionAnswerAllCommentAdapter)adapter).changeList(((List<QuestionAnswer>)listData));
		} else if(adapter != null && adapter instanceof QuestionnairePageAdapter) {
			((QuestionnairePageAdapter)adapter).changeList(((List<Questionnaire>)listData));
		} else if(adapter != null && adapter instanceof QuestionnaireAdapter) {
			((QuestionnaireAdapter)adapter).changeList(((List<QuestionnaireOption>)listData));
		} else if(adapter != null && adapter instanceof MessageAdapter) {
			((MessageAdapter)adapter).changeList(((List<MessageEntity>)listData));
		}

		// The empty-state layout shows for a null or empty list and hides otherwise. This class
		// never looks it up, so a subclass must assign fragment_empty_layout first.
		if (listData != null && listData.size() > 0) {
			if(fragment_empty_layout != null) {
				fragment_empty_layout.setVisibility(View.GONE); 
			}
		} else {
			if(fragment_empty_layout != null) {
				fragment_empty_layout.setVisibility(View.VISIBLE); 
			}
		}
		
		if(listData != null && context != null)
		{
			MLog.logInfo(TAG, context.getClass() + " list.size:" + listData.size());
		}
		
		return adapter;
	}
	
	/**
	 * Cancels only the timer passed in; the timer field is left unchanged.
	 */
	public void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Clearing the field lets onDestroy and executeTimerTask call this again safely; a second
		// Timer.cancel has no effect.
		timer = null;
	}

	/**
	 * Call this before scheduling. Both executeTimerTask variants share the same listener and id,
	 * so setting a new pair changes what an already running timer reports.
	 */
	public void setOnTimerListener(OnTimerListener onTimerListener, int timerId) {
		this.onTimerListener = onTimerListener;
		this.timerId = timerId;
	}

	/**
	 * One-shot timer: after delay ms the task first cancels and clears the shared timer, then
	 * notifies the listener on the timer's background thread, not the UI thread.
	 */
	public Timer executeTimerTask(long delay) {
		// Cancels any earlier timer before replacing the timer field.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				cancelTimer();
				if (onTimerListener != null) {
					onTimerListener.onTimer(timer, timerId);
				}
			}
		}, delay);
		return timer;
	}

	public Timer executeTimerTask(long delay, long period) {
		// Timer.schedule rejects a period that is not positive, so a zero period returns null and
		// leaves any running timer alone.
		if (period == 0) {
			return null;
		}

		cancelTimer();
		this.timer = new Timer();
		// Repeats every period ms after the first delay until cancelTimer or onDestroy stops it,
		// and each run happens on the timer thread. Example: a delay of 0 and a period of 1000
		// call onTimer at once and then about once a second.
		this.timer.schedule(new TimerTask() {
			public void run() {
				if (onTimerListener != null) {
					onTimerListener.onTimer(BaseActivity.this.timer, timerId);
				}
			}
		}, delay, period);

		return this.timer;
	}
	
	public void visibilityMenuLeft(int visibility) {
		if(back == null) {
			back = (RelativeLayout) findViewById(R.id.back);
		}
		if(back != null) {
			// The visibility is written only when it changes; the same pattern is used in the
			// other visibility helpers below.
			if(back.getVisibility() != visibility) {
				back.setVisibility(visibility);
			}
		}
	}
	
	public void visibilityMenuRight(int visibility) {
		if(option == null) {
			option = (RelativeLayout) findViewById(R.id.option);
		}
		if(option != null) {
			if(option.getVisibility() != visibility) {
				option.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * This replaces Activity.setTitle(int) without calling super, so it writes only the layout's
	 * title view and not the window title.
	 */
	public void setTitle(int resid) {
		if(title == null) {
			title = (TextView) findViewById(R.id.title);
		}
		if(title != null) {
			title.setText(resid);
		}
	}
	
	public void setTitle(String text) {
		if(title == null) {
			title = (TextView) findViewById(R.id.title);
		}
		if(title != null) {
			title.setText(text);
		}
	}
	
	public void setRightTitle(int resid) {
		if(right_option == null) {
			right_option = (TextView) findViewById(R.id.option);
		}
		if(right_option != null) {
			right_option.setText(resid);
		}
	}
	
	public void visibilityRight(int visibility) {
		if(right_option == null) {
			right_option = (TextView) findViewById(R.id.option);
		}
		if(right_option != null) {
			if(right_option.getVisibility() != visibility) {
				right_option.setVisibility(visibility);
			}
		}
	}
	
	public void setSelected(View view) {
		if(view != null) {
			// Toggles the current selected state; the two-argument overload sets it outright.
			view.setSelected(!view.isSelected());
		}
	}
	
	public void setSelected(View view, boolean isSelected) {
		if(view != null) {
			view.setSelected(isSelected);
		}
	}
	
	public void setVisibility(View view, int visibility) {
		if(view != null) {
			if(view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}
	}
	
	public void visibilityProgressLayout(int visibility, boolean isClose) {
		if(progress_msg_layout == null) {
			progress_msg_layout = (RelativeLayout) findViewById(R.id.progress_msg_layout);
		}
		
		if(progress_msg_layout != null) {
			// When isClose is false the layout is always shown, whatever visibility is passed.
			// When it is true, GONE hides it and anything else, including INVISIBLE, shows it.
			// Example: (INVISIBLE, true) shows the layout but makes the spinner image invisible.
			if(isClose) {
				if(visibility == View.GONE) {
					progress_msg_layout.setVisibility(View.GONE);
				}else {
					progress_msg_layout.setVisibility(View.VISIBLE);
				}
			}else {
				progress_msg_layout.setVisibility(View.VISIBLE);
			}
		}
		
		if(progress == null) {
			progress = (ImageView) findViewById(R.id.progress);
		}
		
		if(progress != null) {
			if(progress.getVisibility() != visibility) {
				progress.setVisibility(visibility);
			}
		}

		// The animation is cached from the first image found, so startProgressAnimation works only
		// after this method has run once.
		if(drawable == null && progress != null) {
			drawable = (AnimationDrawable) progress.getDrawable();
		}
	}
	
	public void startProgressAnimation() {
		if(drawable != null) {
			drawable.start();
		}
	}
	
	public void stopProgressAnimation() {
		if(drawable != null) {
			drawable.stop();
		}
	}
	
	
	public void visibilityProgressHead(int visibility) {
		if(progress_head_iv == null) {
			progress_head_iv = (ImageView) findViewById(R.id.progress_head_iv);
		}
		
		if(progress_head_iv != null) {
			if(progress_head_iv.getVisibility() != visibility) {
				progress_head_iv.setVisibility(visibility);
			}
		}

		// Caches the head animation for startProgressHeadAnimation and stopProgressHeadAnimation,
		// which do nothing before this has run.
		if(drawable_head_iv == null && progress_head_iv != null) {
			drawable_head_iv = (AnimationDrawable) progress_head_iv.getDrawable();
		}
	}
	
	public void visibilityProgressFragment(int visibility) {
		if(progressFragment != null) {
			if(progressFragment.getVisibility() != visibility) {
				progressFragment.setVisibility(visibility);
			}
		}
	}
	
	public void startProgressHeadAnimation() {
		if(drawable_head_iv != null) {
			drawable_head_iv.start();
		}
	}
	
	public void stopProgressHeadAnimation() {
		if(drawable_head_iv != null) {
			drawable_head_iv.stop();
		}
	}
	
	public void startProgressFragmentAnimation() {
		if(drawableFragment != null) {
			drawableFragment.start();
		}
	}
	
	public void stopProgressFragmentAnimation() {
		if(drawableFragment != null) {
			drawableFragment.stop();
		}
	}
	
	public void setMessageTitle(int resid) {
		if(message == null) {
			message = (TextView) findViewById(R.id.message);
		}
		if(message != null) {
			message.setText(resid);
		}
	}

	public void setEmptyTitle(int resid) {
		// empty_content is never looked up in this class, so this does nothing until a subclass
		// assigns it.
		if(empty_content != null) {
			empty_content.setText(resid);
		}
	}
	
	public void confirmAlertDialog(String title, String content, String ok, String cancel, boolean isCancelable,final View.OnClickListener listener)
	{
		// Both buttons share one listener, so the listener must tell them apart from the clicked
		// view.
		AlertDialog builder = new AlertDialog(this).builder()
		.setTitle(title)
		.setMsg(content)
		.setPositiveButton(ok, listener)
		.setNegativeButton(cancel, listener);
		builder.setCancelable(isCancelable);
		builder.show();
	}

	public void confirmAlertDialog(String content, String ok, boolean isCancelable,final View.OnClickListener listener)
	{
		// Single-button form with no title; the only button is added through setNegativeButton
		// with the ok text.
		AlertDialog builder = new AlertDialog(this).builder()
		.setMsg(content)
		.setNegativeButton(ok, listener);
		builder.setCancelable(isCancelable);
		builder.show();
	}
	
	public void readImage(Bitmap bm, String bitmapStr, String fileUrl, InputStream is) {
		// Runs only when bm is null. The cache key is the text after the last '=' in bitmapStr;
		// for example "x?id=42" gives "42", and with no '=' lastIndexOf returns -1, so the whole
		// string is used.
		if(bm == null) {
			MLog.logInfo(TAG, "优先从本地读取图片");
			int index = bitmapStr.lastIndexOf("=");
	 		String head = bitmapStr.substring(index + 1);
		 	MLog.logInfo(TAG, "head:" + head);
	 		if(head != null && !head.trim().equals("")) {
	 			// A copy on the SD card takes priority; only a miss falls through to the network
	 			// load with the given stream.
	 			Bitmap bitmap = imageCacheTools.readBitmapForSDCard(head, fileUrl, 0, 0);
		 		
		 		if(bitmap != null) {
		 			MainApplication.USER_INFO.setBitmap(bitmap);
		        } else {
		        	Log.i(TAG, "本地没有图片，从网络获取:" + head + ".png");
		        	Bitmap netBitmap = imageCacheTools.loadNetImageFunction(is, bitmapStr, head, fileUrl, 0, 0);
		        	// The network result is stored as it is, even when the load returns null.
		        	MainApplication.USER_INFO.setBitmap(netBitmap);
		        }
	 		}
		}
	}
	
	/**
	 * The userLogo argument only gates the call; the logo string actually read comes from
	 * USER_INFO. The stream passed down is null and never reassigned, so closing it in finally
	 * never happens.
	 */
	public void getUserLogo(String userLogo) {
		if(userLogo != null) {
			InputStream is = null;
	 		
	 		try {
	 			// Any exception from the load is printed and swallowed, so USER_INFO keeps the
	 			// bitmap it had before the call.
	 			readImage(MainApplication.USER_INFO.getBitmap(), MainApplication.USER_INFO.getLogo(), ImageCacheTools.USER_LOGO, is);
	 		}catch (Exception e) {
				e.printStackTrace();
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
	}
}
