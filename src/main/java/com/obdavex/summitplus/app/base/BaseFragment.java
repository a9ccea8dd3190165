/*
 * Supplies the shared base for the app's list and detail fragments. It inflates a layout chosen by
 * resource id, wires list clicks and scrolls to the host activity, and looks up header, empty,
 * network and progress views by id the first time they are needed. While started, it listens for
 * broadcasts whose action equals the concrete subclass name and passes them to updateUI. Messages
 * go through a handler built in onActivityCreated, timers report to a single OnTimerListener, and
 * updateAdapter creates or refreshes the adapter that matches the fragment type.
 */
package com.obdavex.summitplus.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.adapter.SessionAdapter;
import com.obdavex.summitplus.app.adapter.SummitAdapter;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.dao.IDataBaseDao;
import com.obdavex.summitplus.app.fragment.MenuCenterFragment;
import com.obdavex.summitplus.app.fragment.MenuLeftFragment;
import com.obdavex.summitplus.app.fragment.MenuRightFragment;
import com.obdavex.summitplus.app.fragment.QuestionAnswerLeftFragment;
import com.obdavex.summitplus.app.fragment.QuestionAnswerRightFragment;
import com.obdavex.summitplus.app.fragment.SessionLeftFragment;
import com.obdavex.summitplus.app.fragment.SessionRightFragment;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.model.Session;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The lint check is suppressed because subclasses are built through the argument constructors
 * below, while the system can only recreate a fragment through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {

    protected static final String TAG = BaseFragment.class.getName();

    protected static BaseFragment baseFragment = null;

    /**
     * Created in onActivityCreated and cleared in onDestroy; every sendMessage overload
     * dereferences it, so messages can only be sent between those two points.
     */
    protected BaseFragmentHandler handler = null;

    protected MainApplication mainApplication = null;

    protected BroadcastReceiver receiver = null;

    protected View rootView = null;

    protected ListView listView = null;

    protected int resourceId = 0;

    /**
     * When true, onCreateView looks up android.R.id.list and casts the activity to
     * AdapterView.OnItemClickListener, so the layout must contain that id and the activity must
     * implement that interface.
     */
    protected boolean isListView = false;

    protected RefreshableView refreshableView = null;

    protected RelativeLayout load_success_layout = null;

    protected RelativeLayout fragment_empty_layout = null;

    protected RelativeLayout network_layout = null;

    protected RelativeLayout login_btn_layout = null;

    protected RelativeLayout back = null;

    protected TextView title = null;

    protected RelativeLayout option = null;

    /**
     * Matched by substring against subclass names in onCreateView to choose the inflation parent,
     * the scroll listener and whether the loading views are looked up; a null value skips all of
     * those branches.
     */
    protected String className = null;

    protected Timer timer = null;

    /**
     * Title string id read from the "value" argument; zero means no title is set from arguments.
     */
    protected int resid;

    /**
     * Passed back with each timer callback so one listener can tell timers apart.
     */
    protected int timerId = 0;

    protected OnTimerListener onTimerListener = null;

    protected ImageView progress = null;

    protected TextView empty_content = null;

    protected AnimationDrawable drawable = null;

    protected int summituid = 0;

    protected int useruid = -1;

    protected String cacheName = null;

    protected String token = null;

    protected ImageCacheTools imageCacheTools = null;

    protected IDataBaseDao dbDao = null;

    // Used when the system recreates the fragment: settings are copied from the application's fragment instances
    public BaseFragment() {
        Log.i(TAG, "BaseFragment is come in");
        // The runtime subclass picks which stored fragment is copied. Any subclass other than the
        // left and centre menus takes the right fragment's values, and there only the layout, list
        // flag and class name are copied, so useruid stays -1 and cacheName and token stay null;
        // summituid is copied in no branch and stays 0.
        if (this instanceof MenuLeftFragment) {
            this.resourceId = MainApplication.LEFT_FRAGMENT.resourceId;
            this.isListView = MainApplication.LEFT_FRAGMENT.isListView;
            this.className = MainApplication.LEFT_FRAGMENT.className;
            this.useruid = MainApplication.LEFT_FRAGMENT.useruid;
            this.cacheName = MainApplication.LEFT_FRAGMENT.cacheName;
            this.token = MainApplication.LEFT_FRAGMENT.token;
        } else if (this instanceof MenuCenterFragment) {
            this.resourceId = MainApplication.CENTER_FRAGMENT.resourceId;
            this.isListView = MainApplication.CENTER_FRAGMENT.isListView;
            this.className = MainApplication.CENTER_FRAGMENT.className;
            this.useruid = MainApplication.CENTER_FRAGMENT.useruid;
            this.cacheName = MainApplication.CENTER_FRAGMENT.cacheName;
            this.token = MainApplication.CENTER_FRAGMENT.token;
        } else {
            this.resourceId = MainApplication.RIGHT_FRAGMENT.resourceId;
            this.isListView = MainApplication.RIGHT_FRAGMENT.isListView;
            this.className = MainApplication.RIGHT_FRAGMENT.className;
        }
    }

    /**
     * Layout-only variant: summituid stays 0, useruid -1, and cacheName and token null.
     */
    public BaseFragment(int resourceId, boolean isListView, String className) {
        this.resourceId = resourceId;
        this.isListView = isListView;
        this.className = className;
    }

    public BaseFragment(int resourceId, boolean isListView, String className, int summituid, int useruid, String cacheName, String token) {
        this.resourceId = resourceId;
        this.isListView = isListView;
        this.className = className;
        this.summituid = summituid;
        this.useruid = useruid;
        this.cacheName = cacheName;
        this.token = token;
    }

    /**
     * Same as the previous constructor except that summituid is left at 0.
     */
    public BaseFragment(int resourceId, boolean isListView, String className, int useruid, String cacheName, String token) {
        this.resourceId = resourceId;
        this.isListView = isListView;
        this.className = className;
        this.useruid = useruid;
        this.cacheName = cacheName;
        this.token = token;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view tree is built once and reused, so if the fragment's view is requested again
        // while rootView is still held, the same tree is returned and the lookups below do not
        // repeat until onDestroy clears rootView.
        if (rootView == null) {
            // Session fragments inflate without a parent, so the XML root's layout params are not
            // resolved against the container; the others pass the container with attachToRoot
            // false, because the fragment manager attaches the view itself.
            if (className != null && (className.trim().contains(SessionLeftFragment.class.getName()) || className.trim().contains(SessionRightFragment.class.getName()))) {
                rootView = inflater.inflate(resourceId, null, false);
            } else {
                rootView = inflater.inflate(resourceId, container, false);
            }
            // visibilityMenuLeft reads rootView, so it must run after inflation; it hides the back
            // control whenever the layout has one.
            visibilityMenuLeft(View.GONE);
            imageCacheTools = ImageCacheTools.init(getActivity());
            if (isListView) {
                listView = (ListView) rootView.findViewById(android.R.id.list);
                listView.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
                // Only the left and centre menu lists report scrolling, and for them the activity
                // must also implement AbsListView.OnScrollListener or the cast throws.
                if (className != null && (className.trim().contains(MenuLeftFragment.class.getName()) || className.trim().contains(MenuCenterFragment.class.getName()))) {
                    listView.setOnScrollListener((AbsListView.OnScrollListener) getActivity());
                }
                Log.i(TAG, "className:" + className);
                Bundle bundle = getArguments();
                // Both a missing bundle and a bundle without the key yield 0, since getInt
                // defaults to 0, and then setTitle is skipped.
                this.resid = bundle != null ? bundle.getInt("value") : 0;
                if (this.resid != 0) {
                    setTitle(resid);
                }
                // Right-menu lists and a null className skip these lookups and leave the fields
                // null; the lazy helpers below fill in those they cover. The progress image must
                // hold an AnimationDrawable or the cast throws.
                if (className != null && !className.trim().contains(MenuRightFragment.class.getName())) {
                    fragment_empty_layout = (RelativeLayout) rootView.findViewById(R.id.fragment_empty_layout);
                    refreshableView = (RefreshableView) rootView.findViewById(R.id.refreshable_view);
                    load_success_layout = (RelativeLayout) rootView.findViewById(R.id.load_success_layout);
                    progress = (ImageView) rootView.findViewById(R.id.progress);
                    empty_content = (TextView) rootView.findViewById(R.id.empty_content);
                    drawable = (AnimationDrawable) progress.getDrawable();
                }
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, once the activity exists, which is why sendMessage cannot be used from a
        // constructor or from onCreateView.
        handler = new BaseFragmentHandler(this);
        mainApplication = (MainApplication) getActivity().getApplication();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng analytics page session; the matching end is in onPause, so the two
        // calls stay paired.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the activity it was registered on, and the timer and
        // progress animation are stopped before the references are dropped.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        cancelTimer();
        stopProgressAnimation();
        receiver = null;
        handler = null;
        rootView = null;
        listView = null;
        drawable = null;
        progress = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop leaves the receiver registered, so a receiver from an earlier start is removed
        // first; each start then leaves exactly one registration.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        // Broadcasts whose action is this fragment's class name are forwarded to updateUI
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String params = intent.getStringExtra(MainApplication.PARAMS);
                updateUI(context, params, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        // The action is the concrete subclass's name, so a sender targets one fragment type by
        // using that class name as the intent action, and the MainApplication.PARAMS extra arrives
        // as params.
        filter.addAction(getClass().getName());
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Hook for subclasses; the base ignores broadcasts. Because the receiver is registered without
     * a handler, this runs on the main thread.
     */
    public void updateUI(Context context, String params, Intent intent) {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Empty hooks that subclasses override; the base does no message processing of its own.
     */
    public void dispatchMessage(Message msg) {

    }

    public void handleMessage(Message msg) {

    }

    /**
     * These overloads only fill what, arg1 and obj in a new Message and hand it to the handler;
     * any field not set stays 0 or null.
     */
    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendMessage(Object obj) {
        Message msg = new Message();
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    public void sendMessage(int what, int arg1, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public void sendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    public void makeLongText(final String text) {
        make(text, Toast.LENGTH_LONG);
    }

    public void makeShortText(final String text) {
        make(text, Toast.LENGTH_SHORT);
    }

    /**
     * Toasts must be shown on the UI thread, so the call is posted through runOnUiThread and can
     * be made from timer or background threads; getActivity is read again when the runnable runs.
     */
    public void make(final String text, final int duration) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), text, duration).show();
            }
        });
    }

    @SuppressWarnings("unchecked")
    protected Adapter<?> updateAdapter(BaseFragment baseFragment, Adapter<?> adapter, ListView listView, List<?> list) {
        if (adapter == null) {
            if (baseFragment != null && baseFragment instanceof MenuLeftFragment || baseFragment instanceof MenuCenterFragment) {
                adapter = new SummitAdapter(getActivity(), (List<Summit>) list);
            } else if (baseFragment != null && baseFragment instanceof MenuRightFragment) {
                adapter = new SummitInfoAdapter(getActivity(), (List<SummitInfo>) list);
            } else if (baseFragment != null && (baseFragment instanceof SessionLeftFragment || baseFragment instanceof SessionRightFragment)) {
                adapter = new SessionAdapter(getActivity(), (List<Session>) list);
            } else if (baseFragment != null && (baseFragment instanceof QuestionAnswerLeftFragment || baseFragment instanceof QuestionAnswerRightFragment)) {
                adapter = new QuestionAnswerAdapter(getActivity(), (List<QuestionAnswer>) list);
            }
            if (listView != null) {
                listView.setSelection(0);
                listView.setAdapter(adapter);
            }
        } else {
            if (adapter != null && adapter instanceof SummitAdapter) {
                ((SummitAdapter) adapter).changeList((List<Summit>) list);
            } else if (adapter != null && adapter instanceof SummitInfoAdapter) {
                ((SummitInfoAdapter) adapter).changeList((List<SummitInfo>) list);
            } else if (adapter != null && adapter instanceof SessionAdapter) {
                ((SessionAdapter) adapter).changeList((List<Session>) list);
            } else if (adapter != null && adapter instanceof QuestionAnswerAdapter) {
                ((QuestionAnswerAdapter) adapter).changeList((List<QuestionAnswer>) list);
            }
        }
        // Null and empty lists both count as empty here.
        if (list != null && list.size() > 0) {
            if (fragment_empty_layout != null) fragment_empty_layout.setVisibility(View.GONE);
        } else {
            if (fragment_empty_layout != null) fragment_empty_layout.setVisibility(View.VISIBLE);
        }
        if (list != null && baseFragment != null) {
            MLog.logInfo(TAG, baseFragment.getClass() + " list.size:" + list.size());
        }
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The view helpers that follow share one pattern: they find the view in rootView on first use,
     * cache it in its field, and change visibility only when it differs. A layout without the id
     * leaves the field null and the call does nothing, and rootView must already exist.
     */
    public void visibilityMenuLeft(int visibility) {
        if (back == null) {
            back = (RelativeLayout) rootView.findViewById(R.id.back);
        }
        if (back != null && back.getVisibility() != visibility) {
            back.setVisibility(visibility);
        }
    }

    public void visibilityMenuRight(int visibility) {
        if (option == null) {
            option = (RelativeLayout) rootView.findViewById(R.id.option);
        }
        if (option != null && option.getVisibility() != visibility) {
            option.setVisibility(visibility);
        }
    }

    public void setEmptyTitle(int resid) {
        if (empty_content == null) {
            empty_content = (TextView) rootView.findViewById(R.id.empty_content);
        }
        if (empty_content != null) {
            empty_content.setText(resid);
        }
    }

    public void setTitle(int resid) {
        if (title == null) {
            title = (TextView) rootView.findViewById(R.id.title);
        }
        if (title != null) {
            title.setText(resid);
        }
    }

    public void setNetWorkHint(int visibility) {
        if (network_layout == null) {
            network_layout = (RelativeLayout) rootView.findViewById(R.id.network_layout);
        }
        if (network_layout != null && network_layout.getVisibility() != visibility) {
            network_layout.setVisibility(visibility);
        }
    }

    /**
     * Reads the application-wide flag at call time, so it has to be called again after
     * connectivity changes.
     */
    public void setNetWorkType() {
        if (MainApplication.IS_NET_AVAILABLE) {
            setNetWorkHint(View.GONE);
        } else {
            setNetWorkHint(View.VISIBLE);
        }
    }

    /**
     * Only one listener and one id are held. Setting them again affects tasks already scheduled
     * too, because the tasks read these fields when they fire.
     */
    public void setOnTimerListener(OnTimerListener onTimerListener, int timerId) {
        this.onTimerListener = onTimerListener;
        this.timerId = timerId;
    }

    /**
     * One-shot timer. The task clears the timer field before calling the listener, so onTimer
     * receives null as its timer argument. The callback runs on the Timer's own thread, so UI work
     * must go through make or sendMessage.
     */
    public void executeTimerTask(long delay) {
        // Any timer already held in the field is cancelled before it is replaced.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelTimer();
                if (onTimerListener != null) onTimerListener.onTimer(timer, timerId);
            }
        }, delay);
    }

    /**
     * A period of 0 does nothing and leaves any current timer running. Otherwise the task repeats
     * every period milliseconds after the first delay, passing the live timer to the listener,
     * until cancelTimer is called.
     */
    public void executeTimerTask(long delay, long period) {
        if (period != 0) {
            cancelTimer();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (onTimerListener != null) onTimerListener.onTimer(timer, timerId);
                }
            }, delay, period);
        }
    }

    /**
     * Cancels only the given timer, such as one received in onTimer, and leaves the field
     * unchanged.
     */
    public void cancelTimer(Timer timer) {
        if (timer != null) timer.cancel();
    }

    /**
     * Nulling the field lets later checks treat the timer as gone, and a repeated call skips
     * cancel.
     */
    public void cancelTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    /**
     * Besides toggling visibility, this caches the progress drawable. startProgressAnimation does
     * not check for null, so this method or the lookup in onCreateView must run before starting
     * the animation.
     */
    public void visibilityProgress(int visibility) {
        if (progress == null) {
            progress = (ImageView) rootView.findViewById(R.id.progress);
        }
        if (progress != null && progress.getVisibility() != visibility) {
            progress.setVisibility(visibility);
        }
        if (drawable == null) {
            drawable = (AnimationDrawable) (progress.getDrawable());
        }
    }

    public void startProgressAnimation() {
        drawable.start();
    }

    /**
     * Does nothing when no drawable was cached, which lets onDestroy call it unconditionally.
     */
    public void stopProgressAnimation() {
        if (drawable != null) drawable.stop();
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public int getSummituid() {
        return summituid;
    }

    public void setSummituid(int summituid) {
        this.summituid = summituid;
    }

    public int getUseruid() {
        return useruid;
    }

    public void setUseruid(int useruid) {
        this.useruid = useruid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
