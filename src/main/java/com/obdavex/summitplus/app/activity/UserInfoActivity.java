/*
 * Shows a user profile screen in one of two modes: a read-only view of an attendee taken from a
 * shared list cache when the intent carries ATTENDEE_KEY, or the signed-in user's own editable
 * profile otherwise. Server callbacks, timers and pooled worker threads do not change views
 * themselves; they post integer or string codes through sendMessage, and handleMessage turns each
 * code into view changes. Changing the phone number starts an availability check, then an SMS code
 * request with a 60-second countdown, and save() requires a matching code before it sends the
 * edited fields to the server and then writes them into the local userinfo table. Avatar changes
 * run on their own path, apart from the save button: camera or gallery, a square crop, a file
 * saved to storage, then a multipart upload on a pooled thread.
 */
package com.obdavex.summitplus.app.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.BaseActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.dao.impl.DataBaseDao;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.server.UserHttpServer;
import com.obdavex.summitplus.app.server.impl.UserHttpServerImpl;
import com.obdavex.summitplus.app.util.ActionSheetDialog;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.CachedThreadPool;
import com.obdavex.summitplus.app.util.CommAlertDialogUtils;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * <p/>
 * 描述： 用户信息设置界面类
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, OnTimerListener, PullDownScrollView.RefreshListener, View.OnFocusChangeListener {
    // log tag
    protected static final String TAG = UserInfoActivity.class.getName();
    // 用户信息编辑框的参数id信息
    private EditText first_name_et = null;
    private EditText last_name_et = null;
    private EditText company_et = null;
    private EditText job_et = null;
    private EditText website_et = null;
    private EditText telephone_et = null;
    private EditText qq_et = null;
    private EditText wechat_et = null;
    private EditText introduction_et = null;
    /**
     * Holds the SMS code the user types; save() compares it with mCode whenever the phone field
     * differs from the stored number.
     */
    private EditText update_code = null;
    // 用户信息名称
    private TextView my_name = null;
    /**
     * Tapping it opens the avatar picker; initData hides it in attendee mode.
     */
    private TextView update_logo_tv = null;
    // 设置用户头像的控件
    private ImageView my_photo = null;
    private ScrollView scroll_layout = null;
    // 获取保存布局
    private RelativeLayout save_btn_layout = null;
    /**
     * Its visibility also serves as a "data already shown" flag: the request_notnet and
     * update_title branches show the empty-state message only while it is still GONE.
     */
    private RelativeLayout user_info_layout = null;
    /**
     * Shown together with view_line_code only while the phone field differs from the stored phone,
     * so the code field is visible only when a code is needed.
     */
    private RelativeLayout code_layout = null;
    // 拍照临时文件
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    // 保存用户信息的http接口参数对象
    private UserHttpServer userHttpServer = null;
    // 获取缓存类的key
    private String cacheKey = null;
    // 用户信息
    private UserInfo userInfo = null;
    // 加载中
    private CommAlertDialogUtils commAlertDialogUtils = null;
    // 上传头像请求参数
    private final String actionUrl = "http://" + MainApplication.serverIp + "/summitplus/api/UploadFileServlet";
    /**
     * Index-aligned with the varargs of uploadImage: params[0] is sent as useruid, params[1] as
     * token and params[2] as action, so at most three values fit.
     */
    private final String paramNames[] = {"useruid", "token", "action"};
    private final String encode = "utf-8";
    private final String image = "image";
    private final String uploadType = "image/jpeg";
    /**
     * Path returned by saveBitmapForSDCard for the newest cropped avatar; uploadImage does nothing
     * while it is null.
     */
    private String uploadFile = null;
    // 获取手机验证码
    private View view_line_code = null;
    private Button update_get_btn = null;
    /**
     * Seconds left on the code button. sendSmsCode, the what 7 branch and onDestroy write it on
     * the UI side, and the countdown runnable decrements it on a pooled thread.
     */
    private int count = 60;
    /**
     * Code returned by the server for the last SMS request. textWatcher clears it on every edit,
     * so a code only counts for the number it was requested for.
     */
    private String mCode = null;
    /**
     * Last text received through updateUI that was neither login_success nor user_info_success;
     * the what 8 branch copies it into the code field only if it has 6 characters.
     */
    private String smsCode = null;
    /**
     * Fires once, 60 s after a code request, to end the countdown through what 7; onDestroy
     * cancels it.
     */
    private Timer getCodeTimer = null;
    // 可用检测提示
    private ImageView is_exist_iv = null;
    /**
     * Number checked on the most recent focus loss; onFocusChange uses it to skip a repeat server
     * check for an unchanged number.
     */
    private String oldAccount = null;
    // 记录手机号是否已存在
    private String isAccountValidate = null;
    /**
     * A new instance is created on each successful save, just before the local row is updated.
     */
    private IDataBaseDao dbDao = null;
    private PullDownScrollView mPullDownScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // Must run before initData, which reads several of the views looked up here.
        initFindViewById();
        initData();
    }

    /**
     * Looks up every view, wires the phone field's focus and text listeners and gets the HTTP
     * helper; it sets no text or data.
     */
    public void initFindViewById() {
        setTitle(R.string.string_userinfo_title);
        first_name_et = (EditText) findViewById(R.id.first_name_et);
        last_name_et = (EditText) findViewById(R.id.last_name_et);
        company_et = (EditText) findViewById(R.id.company_et);
        job_et = (EditText) findViewById(R.id.job_et);
        website_et = (EditText) findViewById(R.id.website_et);
        telephone_et = (EditText) findViewById(R.id.telephone_et);
        qq_et = (EditText) findViewById(R.id.qq_et);
        wechat_et = (EditText) findViewById(R.id.wechat_et);
        introduction_et = (EditText) findViewById(R.id.introduction_et);
        my_name = (TextView) findViewById(R.id.my_name);
        my_photo = (ImageView) findViewById(R.id.my_photo);
        scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
        // Starts the form at the top rather than at whichever field would take focus.
        scroll_layout.smoothScrollTo(0, 0);
        save_btn_layout = (RelativeLayout) findViewById(R.id.save_btn_layout);
        update_logo_tv = (TextView) findViewById(R.id.update_logo_tv);
        // 获取用户信息对象
        userHttpServer = UserHttpServerImpl.init(this);
        user_info_layout = (RelativeLayout) findViewById(R.id.user_info_layout);
        // 获取手机号码验证码参数
        view_line_code = findViewById(R.id.view_line_code);
        code_layout = (RelativeLayout) findViewById(R.id.code_layout);
        update_code = (EditText) findViewById(R.id.update_code);
        update_get_btn = (Button) findViewById(R.id.update_get_btn);
        // 初始化手机号码可用提示控件
        is_exist_iv = (ImageView) findViewById(R.id.is_exist_iv);
        // 聊天操作
        talk_btn = (Button) findViewById(R.id.talk_btn);
        // 获取手机号码焦点
        telephone_et.setOnFocusChangeListener(this);
        // 手机号监控类
        telephone_et.addTextChangedListener(textWatcher);
        load_success_layout = (RelativeLayout) findViewById(R.id.load_success_layout);
        // Pull-to-refresh container; initData configures it only in own-profile mode.
        mPullDownScrollView = (PullDownScrollView)findViewById(R.id.refreshable_view);
    }

    /**
     * Chooses the mode from the intent. Attendee mode fills a locked form straight from the cache.
     * Own-profile mode shows cached data, or fetches the profile first and reports the outcome
     * through handler codes.
     */
    public void initData() {
        // 获取参会者ID
        useruid = getIntent().getIntExtra("ATTENDEE_KEY", -1);
        if (useruid != -1) {
            setTitle(R.string.string_attendee_info);
            cacheKey = getIntent().getStringExtra("cache_key");
            // Both the map and the entry for cacheKey must exist. Otherwise userInfo stays null,
            // no field is filled and user_info_layout stays hidden.
            if (CacheUtil.COMMON_LIST_CACHE_MAP != null &&
                    CacheUtil.COMMON_LIST_CACHE_MAP.get(cacheKey) != null) {
                userInfo = cacheServer.getAttendee(useruid, (List<UserInfo>) cacheServer.getCommonCache(cacheKey));

                // Every field is disabled and the avatar link and code row are hidden, so the
                // attendee's data can be viewed but not changed.
                if (userInfo != null) {
                    update_logo_tv.setVisibility(View.GONE);
                    first_name_et.setEnabled(false);
                    last_name_et.setEnabled(false);
                    company_et.setEnabled(false);
                    job_et.setEnabled(false);
                    website_et.setEnabled(false);
                    telephone_et.setEnabled(false);
                    qq_et.setEnabled(false);
                    wechat_et.setEnabled(false);
                    introduction_et.setEnabled(false);
                    view_line_code.setVisibility(View.GONE);
                    code_layout.setVisibility(View.GONE);
                    setUserPhoto();
                    setUserInfo();
                }
            }
        } else {
            setTitle(R.string.string_userinfo_title);
            userInfo = mainApplication.USER_INFO;

            // Only validated or temporary accounts get the refresh gesture and their data shown;
            // for any other account the form stays hidden.
            if (userInfo != null && (userInfo.isValidate() || userInfo.isTemp())) {
                // 下拉刷新标识
                mPullDownScrollView.setRefreshListener(this, 2130903206 + userInfo.getUseruid());
                // The second argument is offset by the user's id, so it differs from one user to
                // the next.
                mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this));
                // Pulling stays off until the first load settles; the update_listview,
                // update_title and request_notnet branches turn it back on.
                mPullDownScrollView.setTouchPull(false);
                // 设置头像
                setUserPhoto();
                // The profile is fetched only when it has not been loaded yet and the account is
                // not temporary; otherwise the data already held is shown at once through
                // update_listview.
                if (!userInfo.isProfile() && !userInfo.isTemp()) {
                    if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
                        // 显示加载中的对话框
                        visibilityProgressLayout(View.VISIBLE, false);
                        startProgressAnimation();
                        // The timer id R.layout.user_info selects the first case in onTimer, which
                        // posts request_notnet if no reply has ended the wait within 10 s.
                        setOnTimerListener(this, R.layout.user_info);
                        executeTimerTask(10000L);
                        // The callback replaces userInfo only on success and reports every outcome
                        // through sendMessage, which leaves the view work to handleMessage.
                        userHttpServer.requestUserProfile(userInfo.getUseruid(), userInfo.getToken(), new UserHttpServerImpl.HttpUserInfoCallback() {
                            @Override
                            public void isUserInfo(boolean isUserInfo, UserInfo user, String message) {
                                try {
                                    if (isUserInfo) {
                                        userInfo = user;
                                        if (handler != null) {
                                            sendMessage("update_listview");
                                        }
                                    } else {
                                        if (handler != null)
                                            if (message == null) {
                                                sendMessage("update_title");
                                            } else {
                                                // These values match the what == 1, arg1 == 2 branch
                                                // of handleMessage, which shows the server's message
                                                // and then falls back to the update_title handling.
                                                sendMessage(1, 2, message);
                                            }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        if(handler != null) {
                            // With no usable network there is no request, so the screen goes
                            // straight to the empty-state handling.
                            sendMessage("update_title");
                        }
                    }
                } else {
                    if (handler != null)
                        sendMessage("update_listview");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null && msg.obj != null) {
            MLog.logInfo(TAG, "UserInfoActivity " + msg.obj.toString() + " is update");
        }

        // A failed profile load that came with a server message: shows the message and reuses the
        // update_title handling to stop the spinner and show the empty state.
        if (msg != null && msg.arg1 == 2
                && msg.what == 1 && msg.obj != null) {
            sendMessage("update_title");
            MLog.makeLongText(msg.obj.toString());
        } else if (msg != null && msg.what == 2) {
            // what 2, number taken: shows the failure icon, marks it unselected and moves focus
            // back to the phone field.
            MLog.makeLongText(getResources().getString(R.string.string_account_exist_message));
            telephone_et.setFocusable(true);
            telephone_et.requestFocus();
            is_exist_iv.setVisibility(View.VISIBLE);
            is_exist_iv.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.extension_share_done_fail, 0, 0));
            is_exist_iv.setSelected(false);
        } else if (msg != null && msg.what == 3) {
            // what 3, number free: the selected state set here is what save() and the code button
            // later read as "available".
            is_exist_iv.setVisibility(View.VISIBLE);
            is_exist_iv.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.success, 0, 0));
            is_exist_iv.setSelected(true);
        } else if (msg != null && msg.what == 4) {
            MLog.makeShortText(getString(R.string.string_account_empty_message));
            telephone_et.setFocusable(true);
            telephone_et.requestFocus();
        } else if (msg != null && msg.what == 6) {
            // what 6: redraws the button from the current count. The value is read here on the UI
            // side while the pooled thread keeps decrementing it.
            update_get_btn.setText(String.format(getString(R.string.string_code_click_message), count));
        } else if (msg != null && msg.what == 7) {
            // what 7: the 60-second timer has fired. Setting count to 0 also ends the countdown
            // loop, and the button becomes tappable again.
            count = 0;
            update_get_btn.setText(getResources().getString(R.string.string_forget_get_code_hint));
            update_get_btn.setClickable(true);
        } else if (msg != null && msg.what == 8) {
            // what 8: fills the code field only with a 6-character value; any other length is
            // ignored.
            if (smsCode != null && smsCode.length() == 6) {
                update_code.setText(smsCode);
            }
        } else if (msg != null && msg.what == 9) {
            MLog.makeShortText(getString(R.string.string_validate_phone_error));
            telephone_et.setFocusable(true);
            telephone_et.requestFocus();
        } else if (msg != null && msg.what == 10) {
            // what 10, sent right after a code request: focuses the code field and opens the soft
            // keyboard on it.
            update_code.setFocusable(true);
            update_code.requestFocus();
            InputMethodManager imm = (InputMethodManager) update_code.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(update_code, 0);
        } else if (msg != null && msg.obj.toString().trim().equals("login_success")) {
            setUserPhoto();
            // 处理访问网络的数据清除状态
        } else if (msg != null && msg.obj.toString().trim().equals("request_notnet")) {
            // request_notnet comes from onTimer when a profile request has had no reply within its
            // 10 or 11 s limit: stops the wait, re-enables pulling and ends any refresh in
            // progress.
            cancelTimer();
            stopProgressAnimation();
            mPullDownScrollView.setTouchPull(true);
            mPullDownScrollView.finishRefresh();
            MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_request)));
            // 数据都为null状态显示未有数据提示
            if (user_info_layout.getVisibility() == View.GONE) {
                visibilityProgressLayout(View.GONE, false);
                setMessageTitle(R.string.string_empty);
            }
            /* 更新UI */
        } else if (msg != null && msg.obj.toString().trim().equals("updateUi")) {
            // updateUi is the result of a successful pull refresh: it ends the refresh and shows
            // the success banner before refilling the fields.
            cancelTimer();
            stopProgressAnimation();
            visibilityProgressLayout(View.GONE, true);
            mPullDownScrollView.finishRefresh();
            load_success_layout.setVisibility(View.VISIBLE);
            // 加载用户信息
            sendMessage("updateUiImg");

            // Hides the success banner again after 1000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load_success_layout.setVisibility(View.GONE);
                }
            },1000);
            /* 更新UI */
        } else if (msg != null && msg.obj.toString().trim().equals("update_listview")) {
            // update_listview follows the first successful load: it clears the progress view,
            // re-enables pulling and posts updateUiImg, so setUserInfo runs on a later pass of the
            // handler.
            cancelTimer();
            stopProgressAnimation();
            visibilityProgressLayout(View.GONE, true);
            mPullDownScrollView.setTouchPull(true);
            // 加载用户信息
            sendMessage("updateUiImg");
            /* 条件触发时做的更新UI */
        } else if (msg != null && msg.obj.toString().trim().equals("update_title")) {
            // update_title ends a load that produced no new data and shows the empty-state message
            // only if nothing has been shown yet.
            cancelTimer();
            // 加载状态处理
            mPullDownScrollView.setTouchPull(true);
            stopProgressAnimation();
            // 数据都为null状态显示未有数据提示
            if (user_info_layout.getVisibility() == View.GONE) {
                visibilityProgressLayout(View.GONE, false);
                setMessageTitle(R.string.string_empty);
            }
        } else if (msg != null && msg.obj.toString().trim().equals("updateUiImg")) {
            setUserInfo();
            /* 访问网络失败 */
        } else if (msg != null && msg.arg1 == 1 && msg.what == 1
                && msg.obj != null) {
            // A network failure message (arg1 1, what 1): stops the timeout, ends the refresh and
            // shows the text.
            cancelTimer();
            mPullDownScrollView.finishRefresh();
            MLog.makeLongText(msg.obj.toString());
        } else if (msg != null && msg.obj.toString().trim().equals("connected_no")) {
            // connected_no comes from onRefresh when there is no usable network, so the pull
            // spinner only needs to stop.
            mPullDownScrollView.finishRefresh();
            MLog.makeShortText(getString(R.string.string_not_connect_no));
        }
    }

    /**
     * Keeps the image already in the view when the user has no bitmap, and puts the phone number
     * in the name header.
     */
    public void setUserPhoto() {
        if (userInfo.getBitmap() != null) {
            my_photo.setImageBitmap(userInfo.getBitmap());
        }
        my_name.setText(userInfo.getTelephone() != null ? userInfo.getTelephone() : null);
    }

    /**
     * 设置注册用户信息
     */
    public void setUserInfo() {
        // 显示设置用户信息布局
        user_info_layout.setVisibility(View.VISIBLE);
        // 对点击头像的用户进行处理
        if (cacheKey == null) {
            save_btn_layout.setVisibility(View.VISIBLE);
        } else {
            save_btn_layout.setVisibility(View.GONE);
        }
        // 设置用户注册信息
        first_name_et.setText(userInfo.getLastname() != null ? userInfo.getLastname() : null);
        if (first_name_et.getText() != null) {
            // Moves the cursor to the end of the filled name.
            first_name_et.setSelection(first_name_et.getText().length());
        }
        last_name_et.setText(userInfo.getFirstname() != null ? userInfo.getFirstname() : null);
        company_et.setText(userInfo.getCompany() != null ? userInfo.getCompany() : null);
        // The stored text holds line breaks as the two characters backslash and n; for example
        // "a\\nb" becomes two lines here. The introduction gets the same conversion.
        job_et.setText(userInfo.getJobtitle() != null ? userInfo.getJobtitle().replace("\\n", "\n") : null);
        website_et.setText(userInfo.getWebsite() != null ? userInfo.getWebsite() : null);
        telephone_et.setText(userInfo.getTelephone() != null ? userInfo.getTelephone() : null);
        // 服务器返回QQ号码等数据属性
        if (userInfo.getQq() > 0) {
            qq_et.setText(userInfo.getQq() + "");
        }
        wechat_et.setText(userInfo.getWechat() != null ? userInfo.getWechat() : null);
        introduction_et.setText(userInfo.getIntroduction() != null ? userInfo.getIntroduction().replace("\\n", "\n") : null);
    }

    /* 处理保存用户注册信息操作 */
    public void save() {
        try {
            if (first_name_et.getText() == null || first_name_et.getText().toString().trim().equals("")) {
                MLog.makeShortText(getString(R.string.string_first_name_is_null_message));
                first_name_et.setFocusable(true);
                first_name_et.requestFocus();
                return;
            }
            if (last_name_et.getText() == null || last_name_et.getText().toString().trim().equals("")) {
                MLog.makeShortText(getString(R.string.string_last_name_is_null_message));
                last_name_et.setFocusable(true);
                last_name_et.requestFocus();
                return;
            }
            if (telephone_et.getText() == null || telephone_et.getText().toString().trim().equals("")) {
                MLog.makeShortText(getString(R.string.string_account_empty_message));
                telephone_et.setFocusable(true);
                telephone_et.requestFocus();
                return;
            } else if (mainApplication.isNumeric(telephone_et.getText().toString().trim()) && !mainApplication.isMobileNO(telephone_et.getText().toString().trim())) {
                MLog.makeShortText(getString(R.string.string_validate_phone_error));
                telephone_et.setFocusable(true);
                telephone_et.requestFocus();
                return;
            } else if (!MainApplication.USER_INFO.getTelephone().trim().equals(telephone_et.getText().toString().trim())) {
                if (update_code.getText() == null || update_code.getText().toString().trim().equals("")) {
                    MLog.makeShortText(getString(R.string.string_code_is_null_message));
                    update_code.setFocusable(true);
                    update_code.requestFocus();
                    return;
                } else if (mCode == null) {
                    MLog.makeShortText(getString(R.string.string_code_first_message));
                    update_get_btn.setFocusable(true);
                    update_get_btn.requestFocus();
                    return;
                } else if (mCode != null && !mCode.trim().equals(update_code.getText().toString().trim())) {
                    MLog.makeShortText(getString(R.string.string_code_input_error_message));
                    update_code.setFocusable(true);
                    update_code.requestFocus();
                    return;
                }
            }
            if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
                commAlertDialogUtils = new CommAlertDialogUtils(this, R.layout.bottom_progress_layout,
                        getString(R.string.string_save_loading_message), false);
                // Timer id R.id.option selects the second case in onTimer: after 20 s without a
                // reply it shows a save error and calls closeResource.
                setOnTimerListener(this, R.id.option);
                executeTimerTask(20000L);
                JSONObject obj = new JSONObject();
                // The column names come from resources and are used by index. Index 1 is never
                // written; in the local update, index 9 is written only for a confirmed new number
                // and index 10 never.
                final String[] columns = getResources().getStringArray(R.array.string_user_columns);
                obj.put(columns[0], company_et.getText().toString()); // 公司名称
                obj.put(columns[2], last_name_et.getText().toString()); // 姓氏
                obj.put(columns[3], introduction_et.getText().toString()); // 介绍
                obj.put(columns[4], job_et.getText().toString()); // 岗位
                obj.put(columns[5], first_name_et.getText().toString()); // 名字
                obj.put(columns[6], userInfo.getLogo()); // 用户LOGO
                obj.put(columns[7], userInfo.getPasswordhash()); // 密码
                // 空QQ号码判断
                if (qq_et.getText() != null && !qq_et.getText().toString().trim().equals("")) {
                    // A value that is not a valid long throws here. The outer catch then ends
                    // save() without sending a request, and the 20-second timer later closes the
                    // dialog.
                    obj.put(columns[8], Long.parseLong(qq_et.getText().toString())); // QQ
                } else {
                    obj.put(columns[8], 0); // QQ
                }

                obj.put(columns[9], telephone_et.getText().toString()); // 手机号码
                obj.put(columns[10], userInfo.getToken()); // Token
                obj.put(columns[11], userInfo.getUseruid());// 用户ID
                obj.put(columns[12], website_et.getText().toString()); // 网站
                obj.put(columns[13], wechat_et.getText().toString()); // WeChat
                userHttpServer.requestModifyUserProfile(obj, new UserHttpServerImpl.HttpModifyUserProfileCallback() {

                    // Holds the values for the local table update; the callback fills it only on
                    // success.
                    private ContentValues cv = new ContentValues();

                    @Override
                    public void isModifyUserProfile(boolean isModifyUserProfile, String message) {
                        // On success, the local database row, the in-memory userInfo and possibly
                        // the login account are updated from the form, and the screen then closes
                        // with a result.
                        if (isModifyUserProfile) {
                            if (message != null) {
                                MLog.makeShortText(message); // 提示用户提交用户信息成功
                            }
                            dbDao = new DataBaseDao(UserInfoActivity.this); // 创建数据库对象
                            cv.put(columns[0], company_et.getText().toString()); // 公司名称
                            cv.put(columns[2], first_name_et.getText().toString()); // 姓氏
                            cv.put(columns[3], introduction_et.getText().toString()); // 介绍
                            cv.put(columns[4], job_et.getText().toString()); // 岗位
                            cv.put(columns[5], last_name_et.getText().toString()); // 名字
                            cv.put(columns[6], userInfo.getLogo()); // 用户LOGO
                            cv.put(columns[7], MainApplication.LOGIN_PASSWORD); // 密码
                            // 空QQ号码判断
                            if (qq_et.getText() != null && !qq_et.getText().toString().trim().equals("")) {
                                cv.put(columns[8], Long.parseLong(qq_et.getText().toString())); // QQ
                            } else {
                                cv.put(columns[8], 0); // QQ
                            }
                            cv.put(columns[11], userInfo.getUseruid());// 用户ID
                            cv.put(columns[12], website_et.getText().toString()); // 网站
                            cv.put(columns[13], wechat_et.getText().toString()); // WeChat

                            // 设置user_info对象信息
                            userInfo.setCompany(company_et.getText().toString());
                            userInfo.setFirstname(last_name_et.getText().toString());
                            userInfo.setIntroduction(introduction_et.getText().toString());
                            userInfo.setJobtitle(job_et.getText().toString());
                            userInfo.setLastname(first_name_et.getText().toString());
                            if (qq_et.getText() != null && !qq_et.getText().toString().trim().equals("")) {
                                userInfo.setQq(Long.parseLong(qq_et.getText().toString()));
                            } else {
                                userInfo.setQq(0);
                            }
                            userInfo.setTelephone(telephone_et.getText().toString());
                            userInfo.setWebsite(website_et.getText().toString());
                            userInfo.setWechat(wechat_et.getText().toString());

                            // The row is selected by the login account as it was before this save.
                            // whereArgs is built before LOGIN_ACCOUNT can be replaced below, so a
                            // changed number still finds the old row.
                            String whereSql = "telephone = ?";
                            String[] whereArgs = new String[]{new String(MainApplication.LOGIN_ACCOUNT)};
                            // 保存电话
                            if (is_exist_iv != null && is_exist_iv.getVisibility() == View.VISIBLE && is_exist_iv.isSelected()) {
                                cv.put(columns[9], telephone_et.getText().toString());
                                MainApplication.LOGIN_ACCOUNT = telephone_et.getText().toString();
                                mainApplication.saveUserInfo("login", telephone_et.getText().toString(),
                                        MainApplication.LOGIN_PASSWORD, "loginaccount", "password");
                                // Saves the avatar file again under the new phone number.
                                if (userInfo.getBitmap() != null) {
                                    // 保存资源
                                    imageCacheTools.saveBitmapForSDCard(userInfo.getBitmap(), userInfo.getTelephone(),
                                            "user_logo");
                                }
                            }
                            // 更新数据库userinfo表记录
                            dbDao.updateTab("userinfo", cv, whereSql, whereArgs);
                            // Gives the calling screen the result code also used by back and the
                            // back button.
                            setResult(MainActivity.IS_USERINFO_OK);
                            finish();
                        } else {
                            if (message != null) {
                                MLog.makeShortText(message);
                                // On failure with a message, closes the dialog and timer so the
                                // user can try again.
                                closeResource();
                            }
                        }
                    }

                }, null);

            } else {
                MLog.makeShortText(getString(R.string.string_no_net_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 最后退出布局的时候发出更新布局刷新数据提示事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(MainActivity.IS_USERINFO_OK);
            finish();
        }
        return false;
    }

    /**
     * 点击事件的处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(MainActivity.IS_USERINFO_OK);
                finish();
                break;
            case R.id.save_btn_layout:
                // The save button does nothing more than warn when there is no usable network.
                if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
                    MLog.makeShortText(getString(R.string.string_no_net_title));
                } else {
                    // save() runs only for a validated account whose profile is loaded; otherwise
                    // the tap has no effect.
                    if (userInfo != null && userInfo.isValidate() && userInfo.isProfile()) {
                        save(); // 保存用户信息
                    }
                }
                break;
            case R.id.update_logo_tv:
                if (userInfo != null && (userInfo.isValidate() || userInfo.isTemp())) {
                    cameraAndPhotos();
                }
                break;
            // Code request: checks the network, an empty field and the phone format, then acts on
            // the mark's state. If the number is unchecked, it is checked and a code is sent if
            // free. If the number is checked and free, a code is sent. If it is checked and taken,
            // the warning is repeated.
            case R.id.update_get_btn:
                try {
                    // 网络可用状态处理
                    if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
                        MLog.makeLongText(getString(R.string.string_no_net_title));
                        return;
                    } else if (telephone_et.getText() == null || telephone_et.getText().toString().trim().equals("")) {
                        MLog.makeShortText(getString(R.string.string_account_empty_message));
                        telephone_et.setFocusable(true);
                        telephone_et.requestFocus();
                        return;
                    } else if (mainApplication.isNumeric(telephone_et.getText().toString().trim()) && !mainApplication.isMobileNO(telephone_et.getText().toString().trim())) {
                        MLog.makeShortText(getString(R.string.string_validate_phone_error));
                        telephone_et.setFocusable(true);
                        telephone_et.requestFocus();
                        return;
                    } else if (is_exist_iv != null && is_exist_iv.getVisibility() == View.GONE) {
                        // 本地手机号与用户本身手机号比较
                        boolean isNext = true;
                        // If the field holds the user's own stored number, the last stored check
                        // result is reused and the server is not called.
                        if (MainApplication.USER_INFO != null && telephone_et.getText() != null &&
                                MainApplication.USER_INFO.getTelephone().equals(telephone_et.getText().toString())) {
                            isNext = false;
                            // 记录手机号是否已存在
                            if (isAccountValidate != null && isAccountValidate.trim().contains("true")) {
                                // 该手机号已存在
                                sendMessage(2);
                            } else {
                                // 可以使用该手机号
                                sendMessage(3);
                            }
                        }

                        if (isNext) {
                            final String[] columns = getResources().getStringArray(R.array.string_user_columns);
                            // 网络可用状态处理
                            if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
                                return;
                            } else {
                                JSONObject obj = new JSONObject();
                                obj.put(columns[9], telephone_et.getText().toString()); // 手机号码参数
                                // After a successful check, a free number both gets a code sent
                                // and gets its mark set; a taken number only gets the warning.
                                userHttpServer.requestCheckEmailExist(obj, new UserHttpServerImpl.HttpCheckEmailCallback() {
                                    @Override
                                    public void isSuccess(boolean isSuccess, String message) {
                                        if (isSuccess) {
                                            if (message != null && message.contains("true")) {
                                                // 该手机号已存在
                                                sendMessage(2);
                                            } else {
                                                // 可以使用该手机号
                                                sendSmsCode();
                                                sendMessage(3);
                                            }
                                            // 记录手机号是否已存在
                                            isAccountValidate = message;
                                        }
                                    }
                                });
                            }
                        }
                    } else if (is_exist_iv != null && is_exist_iv.getVisibility() == View.VISIBLE && is_exist_iv.isSelected()) {
                        // Number already confirmed free: send a code at once.
                        sendSmsCode();
                    } else if (!MainApplication.USER_INFO.getTelephone().trim().equals(telephone_et.getText().toString().trim())) {
                        // A changed number whose mark is visible but was not sent a code must be
                        // marked taken, so the warning is shown again.
                        if (is_exist_iv.getVisibility() == View.VISIBLE) {
                            sendMessage(2);
                        }
                    } else {
                        MLog.makeShortText(getString(R.string.string_phone_no_such));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.talk_btn:
                if (mainApplication.USER_INFO != null) {
                    // Opening a chat with oneself is refused with an alert; for another user the
                    // message screen gets the same id and cache key.
                    if (userInfo.getUseruid() != mainApplication.USER_INFO.getUseruid()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ATTENDEE_KEY", userInfo.getUseruid());
                        bundle.putString("cache_key", cacheKey);
                        startActivityByParam(MessageActivity.class, bundle);
                    } else {
                        confirmAlertDialog(getString(R.string.string_talk_error_title),
                                getString(R.string.string_ok), false, this);
                    }
                }
                break;
            case R.id.my_photo:
                // Passes the photo's position and size on screen, so the detail screen can start
                // its image from the same spot; the default transition is turned off.
                if (userInfo != null && userInfo.getBitmap() != null) {
                    int location[] = new int[2];
                    my_photo.getLocationOnScreen(location);
                    Bundle bundle = new Bundle();
                    bundle.putInt("locationX", location[0]);
                    bundle.putInt("locationY", location[1]);
                    bundle.putInt("width", my_photo.getWidth());
                    bundle.putInt("height", my_photo.getHeight());
                    bundle.putInt("ATTENDEE_KEY", useruid);
                    bundle.putString("cache_key", cacheKey);
                    startActivityByParam(SpaceImageDetailActivity.class, bundle);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * 请求服务器发送短信验证码
     */
    public void sendSmsCode() {
        try {
            count = 60;
            getCodeTimer = new Timer();
            getCodeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Fires once after 60 s and then posts what 7, which resets count and makes
                    // the button tappable again.
                    cancelTimer(getCodeTimer);
                    if (handler != null)
                        sendMessage(7);
                }
            }, 60 * 1000);
            // The button stays unclickable until the what 7 branch runs.
            update_get_btn.setClickable(false);
            JSONObject obj = new JSONObject();
            String[] columns = getResources().getStringArray(R.array.string_user_columns);
            obj.put(columns[9], telephone_et.getText().toString()); // 手机号码
            // With no network the timer has already been scheduled, so the button is still
            // re-enabled after 60 s.
            if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
                sendMessage(10);
                userHttpServer.requestSendSMSConfirmCode(obj, new UserHttpServerImpl.HttpSendSMSConfirmCodeCallback() {
                    @Override
                    public void isSuccess(boolean isSuccess, String code, String message) {
                        if (isSuccess) {
                            // Strips double quotes from the returned code; for example
                            // "\"123456\"" becomes 123456.
                            mCode = code.replace("\"", "").trim();
                        }
                    }
                });

                CachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass posts what 6, decrements and sleeps 1 s, so starting from 60
                        // the button shows 60, 59 and so on down to 1. The loop ends early once
                        // what 7 or onDestroy sets count to 0.
                        while (count > 0) {
                            sendMessage(6);
                            count--;
                            mainApplication.sleep(1000);
                        }
                    }
                });
            } else {
                MLog.makeLongText(getString(R.string.string_no_net_title));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * http更新用户头像选择拍照操作
     */
    public void cameraAndPhotos() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.string_camera), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(tempFile));
                                startActivityForResult(intent,
                                        1);
                            }
                        }).addSheetItem(getString(R.string.string_photos), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent,
                                        2);
                            }
                        });
        // The delete item appears only when a bitmap exists. It resets the view to the default
        // picture, deletes the stored file and clears the bitmap.
        if (userInfo.getBitmap() != null) {
            dialog.addSheetItem(getString(R.string.string_delete), ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            my_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo,
                                    my_photo.getWidth(), my_photo.getHeight()));
                            imageCacheTools.deleteBitmapForSDCard(userInfo.getTelephone(), "user_logo");
                            userInfo.setBitmap(null);
                        }
                    });
        }
        dialog.show();
    }

    @Override
    public void updateUI(Context context, String params, Intent intent) {
        super.updateUI(context, params, intent);
        if (params != null && params.trim().equals("login_success")) {
            userInfo = MainApplication.USER_INFO;
            sendMessage("login_success");
        } else if (params != null && params.trim().equals("user_info_success")) {
            userInfo = MainApplication.USER_INFO;
            sendMessage("update_listview");
        } else if (params != null) {
            smsCode = params;
            sendMessage(8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1:
                    // The crop is square, and 300 makes the output 300 by 300 pixels.
                    startPhotoZoomForCamera(Uri.fromFile(tempFile), 300);
                    break;
                // 从相册选择
                case 2:
                    if (data != null) {
                        startPhotoZoomForPhoto(data.getData(), 300);
                    }
                    break;
                // 裁剪完成后保存并提交
                case 3:
                    setPicToViewForCmaera();
                    break;
                case 4:
                    if (data != null) {
                        setPicToViewForPhoto(data);
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoomForCamera(Uri uri, int size) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", false);
            startActivityForResult(intent,
                    3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoomForPhoto(Uri uri, int size) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("return-data", true);
            startActivityForResult(intent,
                    4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToViewForPhoto(Intent picdata) {
        try {
            Bundle extras = picdata.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                String head = null;
                // 提交网络用户头像时保存缓存文件的名称
                if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.getLogo() != null) {
                    String logo = MainApplication.USER_INFO.getLogo();
                    // The cache name is the text after the last '=' in the logo; for example
                    // "...?f=ab12" gives "ab12". When there is no '=', lastIndexOf returns -1 and
                    // the whole logo string is used.
                    head = logo.substring(logo.lastIndexOf("=") + 1);
                } else {
                    head = userInfo.getTelephone();
                }
                uploadFile = imageCacheTools.saveBitmapForSDCard(photo, head,
                        "user_logo");
                my_photo.setImageBitmap(photo);
                userInfo.setBitmap(photo);
                // 该方法单独执行提交网络请求更新用户头像信息
                if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE &&
                        MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
                    uploadImage(MainApplication.USER_INFO.getUseruid() + "", MainApplication.USER_INFO.getToken(),
                            "USERLOGO");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存HTTP更新用户头像
     */
    public void uploadImage(final String... params) {
        if (uploadFile != null) {
            CachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 保存在sdcard图片文件
                        File imgFile = new File(uploadFile);
                        // A file that is missing means no request is sent.
                        if (imgFile.exists()) {
                            HttpClient client = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(actionUrl);
                            FileBody fileBody = new FileBody(imgFile, uploadType);
                            MultipartEntity entity = new MultipartEntity();
                            // 保存image参数
                            entity.addPart(image, fileBody);
                            if (params != null) {
                                // Pairs params[i] with paramNames[i], so callers pass user id,
                                // token and action in that order.
                                for (int i = 0; i < params.length; i++) {
                                    entity.addPart(paramNames[i], new StringBody(params[i]));
                                }
                            }
                            httpPost.setEntity(entity);
                            HttpResponse response = client.execute(httpPost);
                            // The response body is read and logged only for status 200; nothing on
                            // screen changes either way.
                            if (response.getStatusLine().getStatusCode() == 200) {
                                String result = EntityUtils.toString(response.getEntity(), encode);
                                Log.i(TAG, "result:" + result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 保存拍照之后的图片数据
     */
    private void setPicToViewForCmaera() {
        try {
            Bitmap photo = MediaStore.Images.Media.getBitmap(
                    getContentResolver(), Uri.fromFile(tempFile));
            if (photo != null) {
                photo = Bitmap.createScaledBitmap(photo, photo.getWidth(), photo.getHeight(), true);
                uploadFile = imageCacheTools.saveBitmapForSDCard(photo, userInfo.getTelephone(),
                        "user_logo");
                my_photo.setImageBitmap(photo);
                userInfo.setBitmap(photo);
                // 该方法单独执行提交网络请求更新用户头像信息
                if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE
                        && MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
                    uploadImage(MainApplication.USER_INFO.getUseruid() + "", MainApplication.USER_INFO.getToken(),
                            "USERLOGO");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据系统时间命名文件名称
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        synchronized (dateFormat) {
            return dateFormat.format(date) + ".jpg";
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        count = 0;
        closeResource();
        cancelTimer(getCodeTimer);
    }

    /**
     * Cancels the base timer for the profile or save timeout, then dismisses and drops the
     * progress dialog; safe to call when no dialog exists.
     */
    protected void closeResource() {
        cancelTimer();
        if (commAlertDialogUtils != null) {
            commAlertDialogUtils.dismissProgressDialog();
        }
        commAlertDialogUtils = null;
    }

    @Override
    public void onTimer(Timer timer, int timerId) {
        switch (timerId) {
            case R.layout.user_info:
                try {
                    if (handler != null)
                        sendMessage("request_notnet");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.option:
                MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_save_user_error)));
                closeResource();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullDownScrollView view) {
        /* 处理刷新事件 */
        if (MainApplication.NET_TYPE != 3 && MainApplication.IS_NET_AVAILABLE) {
            setOnTimerListener(this, R.layout.user_info);
            executeTimerTask(11 * 1000);
            // For an account that is not validated no request is made, so the refresh ends only
            // when the 11-second timer posts request_notnet.
            if (MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
                userHttpServer.requestUserProfile(userInfo.getUseruid(), userInfo.getToken(), new UserHttpServerImpl.HttpUserInfoCallback() {
                    @Override
                    public void isUserInfo(boolean isUserInfo, UserInfo user, String message) {
                        try {
                            // Waits one second before relaying the result.
                            mainApplication.sleep(1000);
                            if (isUserInfo) {
                                userInfo = user;
                                if (handler != null) {
                                    sendMessage("updateUi");
                                }
                            } else {
                                if (handler != null)
                                    if (message == null) {
                                        sendMessage("update_title");
                                    } else {
                                        sendMessage(1, 2, message);
                                    }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            if (handler != null)
                sendMessage("connected_no");
        }
    }

    /**
     * 失去焦点时检测手机号码是否可用
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 失去焦点事件处理
        if (!hasFocus) {
            try {
                if (((EditText) v).getText() != null && ((EditText) v).getText().toString().trim().equals("")) {
                    sendMessage(4);
                } else if (mainApplication.isNumeric(((EditText) v).getText().toString().trim()) && !mainApplication.isMobileNO(((EditText) v).getText().toString().trim())) {
                    sendMessage(9);
                } else if (!MainApplication.USER_INFO.getTelephone().trim().equals(((EditText) v).getText().toString().trim())) {
                    view_line_code.setVisibility(View.VISIBLE);
                    code_layout.setVisibility(View.VISIBLE);
                    // 本地手机号与用户本身手机号比较
                    boolean isNext = true;
                    // The first changed number is always checked. Later, a number equal to the
                    // last one checked reuses isAccountValidate; for example, leaving the field
                    // twice with the same new number calls the server only once.
                    if (oldAccount == null) {
                        oldAccount = ((EditText) v).getText().toString();
                    } else {
                        if (oldAccount != null && ((EditText) v).getText() != null &&
                                oldAccount.equals(((EditText) v).getText().toString())) {
                            isNext = false;
                            // 记录手机号是否已存在
                            if (isAccountValidate != null && isAccountValidate.trim().contains("true")) {
                                // 该手机号已存在
                                sendMessage(2);
                            } else {
                                // 可以使用该手机号
                                sendMessage(3);
                            }
                        }
                        // Remembers this number for the next focus loss.
                        oldAccount = ((EditText) v).getText().toString();
                    }

                    if (isNext) {
                        final String[] columns = getResources().getStringArray(R.array.string_user_columns);
                        // 网络可用状态处理
                        if (MainApplication.NET_TYPE == 3 || !MainApplication.IS_NET_AVAILABLE) {
                            return;
                        } else {
                            JSONObject obj = new JSONObject();
                            obj.put(columns[9], telephone_et.getText().toString()); // 手机号码参数

                            userHttpServer.requestCheckEmailExist(obj, new UserHttpServerImpl.HttpCheckEmailCallback() {
                                @Override
                                public void isSuccess(boolean isSuccess, String message) {
                                    if (isSuccess) {
                                        if (message != null && message.contains("true")) {
                                            // 该手机号已存在
                                            sendMessage(2);
                                        } else {
                                            // 可以使用该手机号
                                            sendMessage(3);
                                        }
                                        // 记录手机号是否已存在
                                        isAccountValidate = message;
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // Back to the stored number: no code is needed, so the code row is hidden.
                    view_line_code.setVisibility(View.GONE);
                    code_layout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 聊天按钮
    private Button talk_btn = null;
    // 获取用户ID表识
    private int useruid;

    /**
     * 檢測手機號碼
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                is_exist_iv.setBackgroundDrawable(null);
            } else {
                is_exist_iv.setBackground(null);
            }
            is_exist_iv.setVisibility(View.GONE);
            // 换了号码，之前取的验证码不再有效
            mCode = null;
            if (cacheKey == null) {
                boolean sameTelephone;
                try {
                    // The numbers are compared as long values after trimming, so "0123" counts as
                    // the same number as "123", and surrounding spaces do not matter.
                    sameTelephone = Long.parseLong(MainApplication.USER_INFO.getTelephone().trim()) == Long.parseLong(s.toString().trim());
                } catch (NumberFormatException e) {
                    // 输入为空或非数字时视为修改了手机号
                    sameTelephone = false;
                }
                if (sameTelephone) {
                    view_line_code.setVisibility(View.GONE);
                    code_layout.setVisibility(View.GONE);
                } else {
                    view_line_code.setVisibility(View.VISIBLE);
                    code_layout.setVisibility(View.VISIBLE);
                }
            } else {
                // Attendee mode never shows the code row.
                view_line_code.setVisibility(View.GONE);
                code_layout.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
}
