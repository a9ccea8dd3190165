/*
 * Sets up the app's shared services when the process starts and holds its global state and helper
 * methods. onCreate wires the HTTP layer, logging, crash handler, SQLite, cache and Baidu map SDK,
 * then fills version and device details. Static fields carry login data, network flags, the open
 * activities, the three menu fragments and many string keys used as broadcast actions, cache keys
 * and preference names. Activities register in ACTIVITY_LIST and close through exit. When the list
 * empties, stopService stops the local service, frees cached bitmaps and ends the process. The
 * remaining methods format dates, sizes and text, check input and read or write SharedPreferences.
 */
package com.obdavex.summitplus.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.obdavex.http.api.HttpUtil;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.DocumentActivity;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;
import com.obdavex.summitplus.app.fragment.MenuLeftFragment;
import com.obdavex.summitplus.app.fragment.MenuRightFragment;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.impl.HttpServerImpl;
import com.obdavex.summitplus.app.service.LocalService;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CrashHandler;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.util.NetworkCheck;
import com.obdavex.summitplus.app.util.SQLiteOperator;
import com.obdavex.summitplus.app.util.WifiAdmin;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局变量
 * 
 */
@SuppressLint("DefaultLocale")
public class MainApplication extends Application {
	/**
	 * Log tag passed to every MLog call in this class.
	 */
	protected static final String TAG = MainApplication.class.getName();

	/* 上一次按钮时间 **/
	public static long lastClickTime;

	/* 登录的用户名 **/
	public static String LOGIN_ACCOUNT = null;

	/* 登录的密码 **/
	public static String LOGIN_PASSWORD = null;

	/* 拨号的运营商 * */
	public static String PROVIDER_NAME = null;

	/* 是否连接wi-fi **/
	public static boolean IS_WIFI = false;

	/* 是否连接3g网络 **/
	public static boolean IS_3G = false;

	/* 网络是否可用 **/
	public static boolean IS_NET_AVAILABLE = false;

	/* 当前连接的网络类型 **/
	public static int NET_TYPE = 0;

	/* 手机分辨率,手机型号等信息.... **/
	public static Map<String, Integer> phoneDisplay = new TreeMap<String, Integer>();
	/**
	 * Filled by getPhoneDisplay with model, SDK, release, ANDROID_ID, resolution and version
	 * strings. It is never cleared, so a later call overwrites keys in place.
	 */
	public static Map<String, String> phoneDetail = new TreeMap<String, String>();

	/* 存放所有的activity **/
	public static List<Activity> ACTIVITY_LIST = new CopyOnWriteArrayList<Activity>();

	/* 是否退出系统 **/
	public static boolean LOGOUT = false;

	/* 是否已经登录 **/
	public static boolean ISLOGIN = false;

	/* 当前登录用户的账户信息 **/
	public static UserInfo USER_INFO = null;

	/* 默认服务器 IP**/
	public static String serverIp = null;

	/* 文件路径 **/
	public static String FILE_PATH = null;

	/* 当前版本号 * */
	public static String VERSION_NAME = null;

	/* 当前发布时的迭代code **/
	public static int VERSION_CODE = 0;

	/* 左边滑动视图层 **/
	public static MenuLeftFragment LEFT_FRAGMENT = null;

	/* 中间滑动视图层 **/
	public static MenuCenterFragment CENTER_FRAGMENT = null;

	/* 右边滑动视图层 **/
	public static MenuRightFragment RIGHT_FRAGMENT = null;

	/* 是否调用 DocumentActivity destory 方法 **/
	public static boolean IS_DOCUMENT_DESTORY = false;

	/* 本地服务类名 **/
	public static final String LOCAL_SERVICE = LocalService.class.getName();

	/* sqlite 请求参数默认格式 **/
	public static final String ACCOUNT = "loginaccount";
	/**
	 * Default key names for account and password, meant for the varargs key parameters of
	 * saveUserInfo and isUserLogin.
	 */
	public static final String PASSWORD = "password";

	/* 下载本地常量 **/
	public static final String PARAMS = "params";
	/**
	 * PARAMS is the Intent extra name that both sendBroadcastToUi overloads use for the result
	 * string; the names below are plain string tokens.
	 */
	public static final String CACHENAME_KEY = "cacheName_key";// 缓存名
	public static final String CHECK_SESSION = "check_session";
	public static final String SET_CURRENT_SESSION = "set_current_session";
	public static final String OPERATOR_SESSION = "operator_session";
	public static final String DOCUMENT_SIZE = "documentSize";
	public static final String GET_DATA_CACHE = "getDataForCache";

	/* 更新ui常量 **/
	public static final String UPDATE_UI = "updateUi";
	/**
	 * Action and message tokens for UI updates; each is only a distinct string, and its meaning
	 * lives with the sender and receiver.
	 */
	public static final String UPDATE_UI_SPEAKER = "updateUiSpeaker";
	public static final String UPDATE_UI_IMG = "updateUiImg";
	public static final String UPDATE_DOWNLOAD = "updateDownload";
	public static final String UPDATE_DOWNLOAD_COMPLETE = "updateDownloadComplete";
	public static final String UPDATE_DOCUMENT = "updateDocument";
	public static final String UPDATE_RIGHT = "updateRight";
	public static final String UPDATE_LEFT = "updateLeft";
	public static final String UPDATE_RIGHT_ONE = "updateRightOne";
	public static final String UPDATE_LEFT_ONE = "updateLeftOne";
	public static final String UPDATE_BLACKGROUND = "updateBlackground";
	public static final String UPDATE_CACHE = "update_cache";
	public static final String UPDATE_TITLE = "update_title";
	public static final String UPDATE_DOCUMENT_SEARCH = "updateDocumentSearch";
	public static final String UPDATE_LISTVIEW = "update_listview";

	/* 用户登录广播常量 **/
	public static final String SIGN_SUCCESS = "sign_success";
	/**
	 * Login and network status tokens, distinct strings carried as broadcast payloads or actions.
	 */
	public static final String SIGN_FAIL = "sign_fail";
	public static final String LOGIN_SUCCESS = "login_success";
	public static final String USER_INFO_SUCCESS = "user_info_success";
	public static final String LOGOUT_SUCCESS = "logout_success";
	public static final String NOT_DATA = "not_data";
	public static final String CONNECTED_HINT = "connected_hint";
	public static final String CONNECTED_YES = "connected_yes";
	public static final String CONNECTED_NO = "connected_no";
	public static final String PULL_NOT_NET = "pull_notnet";
	public static final String REQUEST_NOT_NET = "request_notnet";

	/* 缓存数据的key **/
	public static final String IS_OK = "is_ok";
	/**
	 * Keys for cached data groups; each value must stay unique so the groups do not overwrite each
	 * other.
	 */
	public static final String CACHE_KEY = "cache_key";// 缓存信息
	public static final String SESSION_KEY = "session_key";// 用户数据
	public static final String PARTNER_KEY = "partner_key";// 合作伙伴
	public static final String SPEAKER_KEY = "speaker_key";// 讲者数据
	public static final String SPONSOR_KEY = "sponsor_key";// 赞助商数据
	public static final String SUMMIT_KEY = "summit_key";// 峰会数据
	public static final String QUESTIONNAIRE_KEY = "questionnaire_key";// 问卷数据
	public static final String QUESTIONNAIRE_TITLE_KEY = "questionnaire_title_key";// 问卷标题数据
	public static final String QUESTION_KEY = "question_key";// 问卷的分析题
	public static final String COMMENT_KEY = "comment_key";// 评论
	public static final String MAP_KEY = "map_key";// 地图
	public static final String ANSWER_KEY = "answer_key";// 答案
	public static final String ATTENDEE_KEY = "ATTENDEE_KEY";

	/* 左边解锁引导页保存 **/
	public static final String IS_LEFT_FIRST = "is_left_First";
	/**
	 * Preference keys for one-time guide flags, read through getSharedPreferencesForBoolean, which
	 * returns true when a key is absent.
	 */
	public static final String IS_LEFT = "is_left";
	public static final String IS_RIGHT_FIRST = "is_right_First";
	public static final String IS_LEFT_B_FIRST = "is_left_b_First";
	public static final String IS_RIGHT_B_FIRST = "is_right_b_First";
	public static final String IS_LEFT_BANNER_FIRST = "is_left_banner_first";
	public static final String IS_RIGHT_BANNER_FIRST = "is_right_banner_first";

	/* menu引导页 **/
	public static final String IS_LEFT_GUIDE_FIRST = "is_left_guide_first";
	/**
	 * Preference keys for menu guide state.
	 */
	public static final String IS_HOME = "is_home";
	public static final String IS_USERINFO_OK = "is_userinfo_ok";
	public static final String IS_RIGHT_GUIDE_FIRST = "is_right_guide_first";

	/* 缓存用户信息 **/
	public static final String LOGIN_SHARED = "login";
	/**
	 * Preference file name and key for the stored user logo.
	 */
	public static final String USER_LOGO = "user_logo";

	/* 跳转请求码 **/
	public static final int SPEAKER_CODE = 100;
	/**
	 * Request codes for starting activities for a result; each value from 100 to 111 is distinct
	 * so onActivityResult can tell callers apart.
	 */
	public static final int SPONSOR_CODE = 101;
	public static final int DOCUMENT_CODE = 102;
	public static final int ATTENDEE_CODE = 103;
	public static final int QUESTIONNAIRE_CODE = 104;
	public static final int PARTNER_CODE = 105;
	public static final int SUMMITINFO_CODE = 106;
	public static final int USERINFO_CODE = 107;
	public static final int SESSIONINFO_CODE = 108;
	public static final int SPEAKERINFO_CODE = 109;
	public static final int SPONSORINFO_CODE = 110;
	public static final int COMMENT_CODE = 111;

	/* menu左侧请求常量 **/
	public static final String HOME_PAGE = "home_page";
	/**
	 * Tokens naming the left menu's target pages and the home banner.
	 */
	public static final String SPEAKER_PAGE = "speaker_page";
	public static final String SPONSOR_PAGE = "sponsor_page";
	public static final String DOCUMENT_PAGE = "document_page";
	public static final String ATTENDEE_PAGE = "attendee_page";
	public static final String HOME_BANNER = "home_banner";// 首页banner图

	/**
	 * Startup order matters: getAppVersionInfo must run before getPhoneDisplay, because the latter
	 * copies VERSION_NAME and VERSION_CODE into phoneDetail and would otherwise record null and 0.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// HttpServerImpl is initialised with the application context before getHttpServer is used
		// on the next line.
		HttpServerImpl.init(getApplicationContext());
		// 服务器地址与百度坐标转换服务地址取自 settings.xml
		serverIp = HttpServerImpl.getHttpServer().setServerIp(getString(R.string.string_server_ip));
		HttpUtil.init(getApplicationContext()).setBaiduMap(getString(R.string.string_baidu_map_url));
		// 创建log Handle **/
		MLog.init(getApplicationContext(), new Handler());
		// Reads the package version into the static VERSION fields.
		getAppVersionInfo();
		getPhoneDisplay();
		// 异常拦截
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Registers the crash handler with the application context.
		crashHandler.init(this.getApplicationContext());
		// The database helper, cache and map SDK are set up here, before any activity starts.
		SQLiteOperator.init(MainApplication.this.getApplicationContext());
		// 初始化缓存
		CacheUtil.init();
		// 注冊百度地圖
		SDKInitializer.initialize(getApplicationContext());
		// Makes sure USER_INFO is never null once startup finishes.
		initUserInfo();
	}

	/**
	 * Creates an empty UserInfo only when none exists, so calling it again keeps any data already
	 * loaded.
	 */
	public void initUserInfo() {
		if (USER_INFO == null) {
			USER_INFO = new UserInfo();
		}
	}

	/** 关闭所有的已启动的activity */
	public void exit() {
		// Iterating while removing works because ACTIVITY_LIST is a CopyOnWriteArrayList: the loop
		// walks a snapshot, so every activity registered at the start is removed and finished.
		if (ACTIVITY_LIST != null) {
			for (Activity activity : ACTIVITY_LIST) {
				ACTIVITY_LIST.remove(activity);
				activity.finish();
			}
			// Logs the remaining size, which is 0 unless an activity was added during the loop.
			MLog.logInfo(TAG, "all activity is finish >>> current activity.size:"
					+ ACTIVITY_LIST.size());
		}
		// With the list now empty, this stops the service and ends the process.
		stopService();
	}

	/**
	 * 关闭指定的activity, 如果是 DocumentActivity 且 IS_DOCUMENT_DESTORY 为 true 则直接返回
	 * @param activity
	 */
	public void exit(Activity activity) {
		// A DocumentActivity is left alone while IS_DOCUMENT_DESTORY is true; that early return
		// also skips stopService.
		if (ACTIVITY_LIST != null) {
			if (activity instanceof DocumentActivity && MainApplication.IS_DOCUMENT_DESTORY)
				return;
			else {
				// Removes the activity before finishing it, so the size logged below already
				// leaves it out.
				ACTIVITY_LIST.remove(activity);
				activity.finish();
				MLog
						.logInfo(TAG, activity.getClass().getName()
								+ " is finish >>> current activity.size:" + ACTIVITY_LIST.size());
			}
		}
		// Ends the process if this was the last registered activity.
		stopService();
	}

	/** 如果没有activity，服务就停掉 **/
	public void stopService() {
		// Runs only when no activity is registered. It stops LocalService by an action Intent
		// limited to this package, recycles every cached bitmap, then calls System.exit(0), so
		// nothing after this call runs.
		if (ACTIVITY_LIST.size() == 0 || ACTIVITY_LIST == null) {
			MLog.logInfo(TAG, "service is destroy");
			getApplicationContext().stopService(new Intent(LOCAL_SERVICE).setPackage(getPackageName()));
			ImageCacheRecycle();
			System.exit(0);// 当前虚拟机直接关闭
		}
	}

	/** 用指定字符替换部分文本内容 **/
	public String replaceStr(String str, int startLength, int endLength,
			String hideStr) {
		// Keeps the characters before startLength and from endLength on, and puts one copy of
		// hideStr for each hidden character. Example: ("13812345678", 3, 7, "*") gives "138" +
		// "****" + "5678" = "138****5678". Null or blank input returns "". Indices must satisfy 0
		// <= startLength <= endLength <= length, or substring throws.
		StringBuffer sbStr = new StringBuffer();
		if (str != null && !str.trim().equals("")) {
			sbStr.append(str.substring(0, startLength));
			for (int i = 0; i < endLength - startLength; i++) {
				sbStr.append(hideStr);
			}
			sbStr.append(str.substring(endLength, str.length()));
		}

		return sbStr.toString();
	}

	/* 获取手机分辨率,型号等信息.... **/
	public void getPhoneDisplay() {
		// Records screen width and height in pixels, then builds phoneDetail from Build fields and
		// the ANDROID_ID setting.
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// phoneDisplay starts as a TreeMap, so it is normally cleared and refilled; the HashMap
		// branch only applies if the field was set to null.
		if (phoneDisplay == null)
			phoneDisplay = new HashMap<String, Integer>();
		else
			phoneDisplay.clear();

		phoneDisplay.put("width", width);
		phoneDisplay.put("height", height);
		phoneDetail.put("phone_mode", android.os.Build.MODEL); // 手机型号
		phoneDetail.put("phone_sdk", android.os.Build.VERSION.SDK); // 手机sdk
		phoneDetail.put("phone_release", android.os.Build.VERSION.RELEASE); // 手机版本号
		phoneDetail.put("phone_uuid", Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID));
		StringBuffer result = new StringBuffer();
		// Resolution is stored as "width*height", for example 1080 and 1920 give "1080*1920".
		result.append(phoneDisplay.get("width")).append("*")
				.append(phoneDisplay.get("height"));
		phoneDetail.put("phone_resolution", result.toString()); // 手机分辨率
		phoneDetail.put("version_name", MainApplication.VERSION_NAME);
		phoneDetail.put("version_code", String.valueOf(MainApplication.VERSION_CODE));
		MLog.logInfo(TAG, "访问时间:" + getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		MLog.logInfo(TAG, "手机型号:" + phoneDetail.get("phone_mode")); // 手机型号
		MLog.logInfo(TAG, "手机sdk:" + phoneDetail.get("phone_sdk")); // 手机sdk
		MLog.logInfo(TAG, "手机版本号:" + phoneDetail.get("phone_release")); // 手机版本号
		MLog.logInfo(TAG, "手机uuid:" + phoneDetail.get("phone_uuid")); // 手机uuid
		MLog.logInfo(TAG, "手机分辨率:" + result.toString()); // 手机分辨率
		MLog.logInfo(TAG, "当前程序版本号:" + MainApplication.VERSION_NAME + " 程序迭代号:"
				+ MainApplication.VERSION_CODE);
		// The carrier is recorded only if getProvidersName has already set PROVIDER_NAME.
		if (PROVIDER_NAME != null) {
			MLog.logInfo(TAG, "运营商:" + PROVIDER_NAME);
			phoneDetail.put("provider_name", PROVIDER_NAME);
		}
	}

	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values. Example: density
		// 1.5 and 11dp gives 16.5 + 0.5 = 17.0, so 17; 10dp gives 15.5, so 15.
		return (int) (dpValue * scale + 0.5f); // 四舍五入取整
	}

	/* 获取当前拨打运营商 **/
	public void getProvidersName() {
		// Chooses one of three carrier name string resources by IMSI prefix. With a null IMSI, any
		// other prefix or a thrown exception (for example a denied permission), PROVIDER_NAME
		// keeps its previous value.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 返回唯一的用户ID
			String IMSI = telephonyManager.getSubscriberId();
			if (IMSI != null && (IMSI.startsWith("46000") || IMSI.startsWith("46002"))) {
				PROVIDER_NAME = getString(R.string.string_china_mobile_message);
			} else if (IMSI != null && IMSI.startsWith("46001")) {
				PROVIDER_NAME = getString(R.string.string_china_unicom_message);
			} else if (IMSI != null && IMSI.startsWith("46003")) {
				PROVIDER_NAME = getString(R.string.string_china_telecom_message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** SDCard 是否存在 **/
	public static boolean hasSDCard() {
		// True only when external storage reports MEDIA_MOUNTED.
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	/** 获取 wifi 名称 **/
	public String getWifiName() {
		// Returns null unless NetworkCheck reports Wi-Fi.
		String str = null;
		WifiAdmin wa = new WifiAdmin(MainApplication.this);
		NetworkCheck networkCheck = new NetworkCheck(this);
		boolean wifi = networkCheck.isWifi();
		if (wifi) {
			str = wa.getSSID().trim().toString();
			// Android often returns the SSID wrapped in double quotes, so "\"Office\"" becomes
			// "Office". If a quote appears anywhere, the first and last characters are dropped
			// either way.
			if (str.trim().indexOf("\"") != -1) {
				str = str.substring(1, str.length() - 1);
			}
		}
		return str;
	}

	/** 保存用户信息 **/
	public void saveUserInfo(String sharedName, String account,
			String password, String... key) {
		// key[0] holds the account and key[1] the password. Fewer than two keys throws
		// ArrayIndexOutOfBoundsException. commit writes synchronously, so the values are stored
		// when this returns.
		SharedPreferences sp = getSharedPreferences(sharedName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key[0], account);
		editor.putString(key[1], password);
		editor.commit();
	}

	/** 用户是否已经保存登录状态 **/
	public boolean isUserLogin(String sharedName, String... key) {
		// Counts as logged in only when both values are stored. In that case they are also copied
		// into LOGIN_ACCOUNT and LOGIN_PASSWORD as a side effect.
		boolean result = true;
		SharedPreferences sp = getSharedPreferences(sharedName,
				Context.MODE_PRIVATE);
		String account = sp.getString(key[0], null);
		String password = sp.getString(key[1], null);
		if (account == null || password == null) {
			result = false;
		} else {
			MainApplication.LOGIN_ACCOUNT = account;
			MainApplication.LOGIN_PASSWORD = password;
		}

		return result;
	}

	/** 根据key保存value **/
	public void saveString(String sharedName, String key, String value) {
		// Same file and key scheme as getSharedPreferences(String, String) below, which returns
		// null for a missing key.
		SharedPreferences sp = getSharedPreferences(sharedName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 根据key保存value **/
	public void saveBoolean(String sharedName, String key, boolean value) {
		// Pairs with getSharedPreferencesForBoolean, whose default is true, so a missing flag
		// reads as true until false is saved here.
		SharedPreferences sp = getSharedPreferences(sharedName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 验证手机格式 **/
	public boolean isMobileNo(String mobiles) {
		// Requires exactly 11 characters: '1', one character from the bracket class, then nine
		// digits.
		Pattern p = Pattern
				.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/** 根据key获取缓存的字符串 **/
	public String getSharedPreferences(String sharedName, String key) {
		// This overload shadows Context.getSharedPreferences by parameter types and returns null
		// when the key is absent.
		return getSharedPreferences(sharedName, Context.MODE_PRIVATE)
				.getString(key, null);
	}

	/** 根据key获取缓存的布尔值,默认true **/
	public boolean getSharedPreferencesForBoolean(String sharedName, String key) {
		// A default of true makes a first-time flag read as set until someone stores false.
		return getSharedPreferences(sharedName, Context.MODE_PRIVATE)
				.getBoolean(key, true);
	}

	/** 发送广播通知Ui **/
	public void sendBroadcastToUi(String className, String result) {
		// The Intent action is the given string and the result travels in the PARAMS extra. Only
		// receivers registered for that exact action get it.
		Intent localIntent = new Intent(className);
		localIntent.putExtra(PARAMS, result);
		sendBroadcast(localIntent);
	}

	/** 发送广播通知Ui **/
	public void sendBroadcastToUi(Class<?> clazz, String result) {
		// Uses the class's full name as the action, so a screen can listen for broadcasts
		// addressed to its own class.
		String className = clazz.getName();
		Intent localIntent = new Intent(className);
		localIntent.putExtra(PARAMS, result);
		sendBroadcast(localIntent);
	}

	/**
	 * synchronized so two callers cannot both see the service as stopped and both start it.
	 * LOCAL_SERVICE serves both as the Intent action and as the class name that isServiceRunning
	 * looks for.
	 */
	public synchronized void startLocalServer() {
		if (!isServiceRunning(this, MainApplication.LOCAL_SERVICE)) {
			startService(new Intent(MainApplication.LOCAL_SERVICE).setPackage(getPackageName()));
		}
	}

	/** 判断 service 是否已经启动 **/
	public boolean isServiceRunning(Context context, String className) {
		// Checks at most 30 running services by class name. An empty list or any exception gives
		// false.
		boolean isRunning = false;
		try {
			ActivityManager activityManager = (ActivityManager) (context
					.getSystemService(android.content.Context.ACTIVITY_SERVICE));
			List<ActivityManager.RunningServiceInfo> serviceList = activityManager
					.getRunningServices(30);
			if (!(serviceList.size() > 0)) {
				return false;
			}
			for (int i = 0; i < serviceList.size(); i++) {
				if (serviceList.get(i).service.getClassName().equals(className) == true) {
					isRunning = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isRunning;
	}

	/**
	 * 获取版本名称和版本号,保存到 VERSION_NAME 和 VERSION_CODE
	 */
	public void getAppVersionInfo() {
		// A failed lookup leaves VERSION_NAME null and VERSION_CODE 0. GET_ACTIVITIES also loads
		// activity info that is not used here.
		try {
			PackageManager packageManager = getApplicationContext()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES);
			if (packInfo != null) {
				MainApplication.VERSION_NAME = packInfo.versionName;
				MainApplication.VERSION_CODE = packInfo.versionCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断公共参数是否为整型 **/
	public boolean isInteger(String str) {
		// Uses Integer.parseInt. "123" and "-5" give true; "12.5", values beyond int range and
		// null give false, since parseInt(null) throws NumberFormatException.
		boolean flag = false;
		try {
			Integer.parseInt(str);
			flag = true;
		} catch (NumberFormatException e) {
		}
		return flag;
	}

	public String getCurrentActivityClass() {
		// Reads the top activity of the most recent task. An empty task list throws
		// IndexOutOfBoundsException.
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo cinfo = runningTaskInfo.get(0);
		ComponentName cn = cinfo.topActivity;
		return cn.getClassName();
	}

	/** 毫秒 **/
	public static void sleep(long time) {
		// Thread.sleep is static, so this sleeps the calling thread. An interrupt is printed and
		// then ignored.
		try {
			Thread.currentThread().sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 大于12兼容判断 **/
	public long getBitmapsize(Bitmap bitmap) {
		// getByteCount exists only from API 12 (HONEYCOMB_MR1). On older systems, row bytes times
		// height gives the same count.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 获取当前日期
	 * @param dateFormatStyle 日期的格式化类型
	 * @return 当前日期
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCurrentTime(String dateFormatStyle) {
		try {
			// A new formatter is made on every call, so each call has its own instance. An invalid
			// pattern throws and the method returns null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatStyle);
			synchronized (simpleDateFormat) {
				// 获取当前系统时间
				Date date = new Date();
				return simpleDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getConvertTime(String dateStr, String dateFormatStyle) {
		try {
			// Parses and reformats with the same pattern, which normalises the text. A lenient
			// value such as day 32 rolls into the next month. A parse failure returns null.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStyle);
			synchronized (sdf) {
				Date date = sdf.parse(dateStr);
				return sdf.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getConvertTime(Long dateLong, String dateFormatStyle) {
		try {
			// Formats epoch milliseconds in the default time zone. A null dateLong fails on
			// unboxing and returns null.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStyle);
			synchronized (sdf) {
				Date date = new Date(dateLong);
				return sdf.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析日期
	 * @param dateStr 解析的日期
	 * @param dateFormatStyle 解析的日期格式
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getCurrentDate(String dateStr, String dateFormatStyle) {
		try {
			// DateFormat.parse reads from the start of the string and may leave trailing text
			// unread. On failure it returns null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatStyle);
			synchronized (simpleDateFormat) {
				return simpleDateFormat.parse(dateStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置时间为（yyyy年MM月dd日）格式
	 * @param date 日期
	 * @return 转换后(yyyy年MM月dd日)
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCurrentDate(Date date) {
		try {
			// Formats as year, month and day joined by the Chinese unit characters, zero-padded,
			// the same pattern that setSessionTime parses.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
			synchronized (simpleDateFormat) {
				return simpleDateFormat.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置时间为（yyyy年MM月dd日）格式的日期加减
	 * @param isPlus 是否是加
	 * @param dateNum 日期数
	 * @param time 需要加减的时间
	 * @return 转换后(yyyy年MM月dd日)
	 */
	public String setSessionTime(boolean isPlus, int dateNum, String time) {
		// Parses time in the same pattern that getCurrentDate(Date) prints, shifts the day and
		// formats it back. Calendar is lenient, so day 31 plus 1 becomes day 1 of the next month,
		// and day 1 minus 1 becomes the last day of the previous month.
		if (time == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.getCurrentDate(time, "yyyy年MM月dd日"));
		if (isPlus) {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + dateNum);
		} else {
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - dateNum);
		}

		return getCurrentDate(calendar.getTime());
	}

	/**
	 * 将(HH:mm)格式的时间转换为上午/下午的描述
	 * @param time (HH:mm)格式的时间
	 * @return 转换后的描述
	 */
	@SuppressLint("SimpleDateFormat")
	public String setSessionDate(String time) {
		// Builds an AM/PM phrase from an "HH:mm" string. "09:30" gives am text, 9, hour text, 30,
		// minute text. "14:05" gives pm text, 2, hour text, and the later check adds 5 and the
		// minute text. "00:00" gives "". A parse failure returns the text built so far, which is
		// "".
		StringBuffer sbr = new StringBuffer();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			synchronized (sdf) {
				if (time == null)
					return null;
				Date d1 = sdf.parse(time);
				
				Calendar c = Calendar.getInstance();
				c.setTime(d1);
				// In the AM branch, a zero hour is skipped and minutes are added here. The PM
				// branch always writes the hour and leaves minutes to the check below.
				if (c.get(Calendar.AM_PM) == Calendar.AM) {
					if (c.get(Calendar.HOUR) != 0) {
						sbr.append(this.getString(R.string.string_am)).append(
								c.get(Calendar.HOUR)).append(
								this.getString(R.string.string_h));
					}
					if (c.get(Calendar.MINUTE) != 0) {
						sbr.append(c.get(Calendar.MINUTE)).append(
								this.getString(R.string.string_minute_one));
					}
				} else {
					sbr.append(this.getString(R.string.string_pm)).append(
							c.get(Calendar.HOUR)).append(
							this.getString(R.string.string_h));
				}
				// Adds minutes for the PM branch. The contains test stops them being added twice
				// in the AM branch.
				if (!sbr.toString().contains(
						this.getString(R.string.string_minute_one))
						&& c.get(Calendar.MINUTE) != 0) {
					sbr.append(c.get(Calendar.MINUTE)).append(
							this.getString(R.string.string_minute_one));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sbr.toString();
	}

	/**
	 * 计算时间(yyyy年MM月dd日HH:mm)格式的时间差
	 * @param begindate 开始时间
	 * @param enddate 结束时间
	 * @return 相差的小时和分钟
	 */
	@SuppressLint("SimpleDateFormat")
	public String setSessionDateDifference(String begindate, String enddate) {
		// Gives hours and minutes between two times in the pattern on the next line. Example:
		// 09:00 to 10:30 on the same day is 5,400,000 ms, so day 0, hour 1, min 30, giving "1" +
		// hour text + "30" + minute text.
		StringBuffer sbr = new StringBuffer();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy年MM月dd日HH:mm");
			synchronized (sdf) {
				Date d1 = sdf.parse(begindate);
				// An end string containing "null" returns null, but only after begindate has
				// parsed. A bad begindate goes to the catch and returns "".
				if (enddate.contains("null"))
					return null;
				Date d2 = sdf.parse(enddate);
				// 毫秒相减
				long diff = d2.getTime() - d1.getTime();
	
				// Whole days are split off first so hour stays between 0 and 23; days themselves
				// are not printed. Equal times give "".
				long day = diff / (1000 * 24 * 60 * 60);
				long hour = diff / (1000 * 60 * 60) - day * 24;
				long min = diff / (1000 * 60) - day * 24 * 60 - hour * 60;
	
				if (hour != 0) {
					sbr.append(hour).append(this.getString(R.string.string_hour));
				}
				if (min != 0) {
					sbr.append(min).append(this.getString(R.string.string_minute));
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sbr.toString();
	}

	/**
	 * 对多次点击进行过滤
	 * @return 是否重复点击
	 */
	public static boolean isFastDoubleClick() {
		// A click within one second after the last accepted click counts as a repeat.
		// lastClickTime moves only on accepted clicks. Example: accepted at 1000, click at 1500
		// (diff 500) is a repeat, click at 2100 (diff 1100) is accepted and becomes the new mark.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		boolean result;
		if (0 < timeD && timeD < 1000) {
			result = true;
		} else {
			lastClickTime = time;
			result = false;
		}
		return result;
	}

	/**
	 * 匹配手机号码
	 * 
	 * @param telephone
	 *            手机号码
	 * @return 是否匹配手机号码
	 */
	public boolean isMobileNO(String telephone) {
		// An 11-digit number starting with 1 then 3, 5, 7 or 8. Null and empty give false.
		// "13812345678" matches and "12812345678" does not.
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(telephone))
			return false;
		else
			return telephone.matches(telRegex);
	}

	/**
	 * 判断是否为数字
	 * @param str
	 */
	public boolean isNumeric(String str) {
		// "[0-9]*" also matches the empty string, so "" gives true. Signs and decimal points give
		// false. A null argument throws NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 对文件大小进行格式化
	 * @return
	 */
	public String fileSize(Long fileSize) {
		// Below 1 MiB the size is shown in KB, otherwise in MB, with up to two decimals. Examples:
		// 1536 gives "1.5KB", 1048576 gives "1MB", 2621440 gives "2.5MB". A null argument throws
		// on unboxing.
		DecimalFormat df = new DecimalFormat("###.##");
		String filesize;
		if (fileSize < 1024 * 1024) {
			float f = (float) fileSize.longValue() / 1024;
			filesize = df.format(new Float(f).doubleValue()) + "KB";
		} else {
			float f = (float) fileSize.longValue() / (1024 * 1024);
			filesize = df.format(new Float(f).doubleValue()) + "MB";
		}
		return filesize;
	}

	/**
	 * 对全局变量recycle进行释放,防止内存问题
	 */
	public void ImageCacheRecycle() {
		// Recycles every bitmap the soft references still hold, then clears the shared map.
		// stopService calls this just before ending the process.
		Map<String, SoftReference<Bitmap>> imageCache = ImageCacheTools.getImageCache();
		if (imageCache != null) {
			Iterator it = imageCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> entry = (Map.Entry<String, SoftReference<Bitmap>>) it.next();
				SoftReference<Bitmap> softBitmap = entry.getValue();
				if (softBitmap != null) {
					Bitmap bitmap = softBitmap.get();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			// Clearing after the loop leaves the map empty even for entries whose bitmap was
			// already collected.
			ImageCacheTools.getImageCache().clear();
		}
	}

	/**
	 * 对全局变量某一图片recycle进行释放,防止内存问题
	 */
	public void ImageCacheRecycle(String url) {
		Map<String, SoftReference<Bitmap>> imageCache = ImageCacheTools.getImageCache();
		if (imageCache != null) {
			// Recycles only the bitmap cached under url and removes its entry. A missing key
			// changes nothing.
			SoftReference<Bitmap> softBitmap = imageCache.get(url);
			if (softBitmap != null) {
				Bitmap bitmap = softBitmap.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			ImageCacheTools.getImageCache().remove(url);
		}
	}

	/**
	 * 获得两个时间相差的天数(type 0)、月数(type 1)或年数(type 2)
	 * 
	 * @param fDate 开始日期
	 * @param oDate 结束日期,为null时取当前日期
	 * @param type 比较类型
	 * @return 相差数
	 */
	@SuppressLint("SimpleDateFormat")
	public int compareDate(String fDate, String oDate, int type) {
		// Counts steps from fDate up to oDate. Type 1 steps by month and parses only "yyyy-MM",
		// since parse ignores a trailing "-dd". Type 0 and 2 step by day, and type 2 divides the
		// day count by 365. Example, type 0: day 1 to day 3 runs the loop 3 times, minus 1 gives
		// 2. If fDate is after oDate the loop never runs and the result is -1.
		int days = 0;
		try {
			String dateType = "yyyy-MM";
			if (type == 1) {
				dateType = "yyyy-MM";
			} else {
				dateType = "yyyy-MM-dd";
			}
			// A null end date means today, formatted to match the day pattern.
			if (oDate == null) {
				oDate = this.getCurrentTime("yyyy-MM-dd");
			}
			DateFormat df = new SimpleDateFormat(dateType);
			synchronized (df) {
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				// If a string fails to parse, its calendar keeps the current time, so the count is
				// measured against now.
				try {
					c1.setTime(df.parse(fDate));
					c2.setTime(df.parse(oDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
				while (!c1.after(c2)) { // 循环对比，直到超过结束日期
					days++;
					if (type == 1) {
						c1.add(Calendar.MONTH, 1);
					} else {
						c1.add(Calendar.DATE, 1);
					}
				}
	
				days = days - 1;
				if (type == 2) {
					days = days / 365;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return days;
	}

	/**
	 * 根据开始和结束时间获得距当前的状态描述
	 * 
	 * @return 状态描述
	 */
	@SuppressLint("SimpleDateFormat")
	public String compareLastDate(long begindate, long enddate) {
		String lastUpdateStr = null;
		// Describes a range relative to today, or returns null when either time is not positive.
		// Dates are compared as "yyyy-MM-dd" strings.
		if (begindate > 0 && enddate > 0) {
			try {
				String begindateTemp = this.getConvertTime(begindate, "yyyy-MM-dd");
				String enddateTemp = this.getConvertTime(enddate, "yyyy-MM-dd");
				Date begin = new Date(begindate);
				Date current = new Date();
				String onlyDate = this.getConvertTime(current.getTime(), "yyyy-MM-dd");
				int currentYear = current.getYear() + 1900;
				int currentMonth = current.getMonth() + 1;
				
				int daysStartYear = begin.getYear() + 1900;
				int daysStartMonth = begin.getMonth() + 1;
				// yyyy-MM-dd 的日期按字符串比较即按日期先后，跨月、跨年也一样
				if (currentYear >= daysStartYear) {
					// Past the end date: the "over" message.
					if (onlyDate.compareTo(enddateTemp) > 0) {
						lastUpdateStr = this.getResources().getString(
								R.string.string_over_message);
					} else if (currentYear == daysStartYear && currentMonth < daysStartMonth) {
						int dayMonth = compareDate(onlyDate, begindateTemp, 1);
						lastUpdateStr = dayMonth + this.getResources().getString(R.string.string_over_month_message);
					} else {
						// Start still ahead within the month: days until the start. Otherwise the
						// range is in progress, and the count is days left until the end, where 0
						// gives the "today" message.
						if (onlyDate.compareTo(begindateTemp) < 0) {
							int dayNum = compareDate(onlyDate, begindateTemp, 0);
							lastUpdateStr = dayNum + this.getResources().getString(R.string.string_over_day_message);
						} else {
							int dayNum = compareDate(onlyDate, enddateTemp, 0);
							if (dayNum == 0) {
								lastUpdateStr = this.getResources().getString(
										R.string.string_over_today_message);
							} else {
								lastUpdateStr = dayNum + this.getResources().getString(R.string.string_over_day_over_message);
							}
						}
					}
				} else {// 今年还没到开始的那一年
					// The start is in a later year than today: a year count, where 0 falls back to
					// a month count as in the same-year case.
					int yearNum = compareDate(onlyDate, begindateTemp, 2);
					lastUpdateStr = yearNum
							+ this.getResources().getString(
									R.string.string_over_year_message);
					// 跨年但不足一年：按月数显示，和同一年里的规则一样
					if (yearNum == 0) {
						lastUpdateStr = compareDate(onlyDate, begindateTemp, 1) + this.getResources().getString(R.string.string_over_month_message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastUpdateStr;
	}
	
	/**
	 * 格式化开始和结束时间
	 * 
	 * @return 格式化后的时间段
	 */
	@SuppressLint("SimpleDateFormat")
	public String compareSummitDate(long begindate, long enddate) {
		String lastUpdateStr = null;
		if (begindate > 0 && enddate > 0) {
			try {
				// Both ends are formatted as year, month and day, with the month and day unit
				// strings taken from resources.
				String begindateTemp = this.getConvertTime(begindate,"yyyy MM"+this.getResources().getString(R.string.string_summit_month)+" dd"+this.getResources().getString(R.string.string_summit_day));
				String enddateTemp = this.getConvertTime(enddate,"yyyy MM"+this.getResources().getString(R.string.string_summit_month)+" dd"+this.getResources().getString(R.string.string_summit_day));
				Date begin = new Date(begindate);
				Date end = new Date(enddate);
	
				int daysStartYear = begin.getYear() + 1900;
				int daysStartMonth = begin.getMonth() + 1;
				int daysStartDay = begin.getDate();
	
				int daysEndYear = end.getYear() + 1900;
				int daysEndMonth = end.getMonth() + 1;
				int daysEndDay = end.getDate();
				// Same day gives one date. Same month gives "start year month day-end day", for
				// example the 3rd to the 5th gives "... 03-05" plus the day unit. Otherwise both
				// full dates are joined by "-". A non-positive time returns null.
				if (daysStartYear == daysEndYear) {
					if (daysStartMonth == daysEndMonth) {
						if (daysStartDay == daysEndDay) {
							lastUpdateStr = begindateTemp;
						} else {
							String begindateStr = this.getConvertTime(begindate,"yyyy MM"+ this.getResources().getString(R.string.string_summit_month)+" dd");
							String enddateStr = this.getConvertTime(enddate,"dd"+ this.getResources().getString(R.string.string_summit_day));
							lastUpdateStr = begindateStr + "-" + enddateStr;
						}
					} else {
						lastUpdateStr = begindateTemp + "-" + enddateTemp;
					}
				} else {
					lastUpdateStr = begindateTemp + "-" + enddateTemp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lastUpdateStr;
	}

}
