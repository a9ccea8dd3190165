/*
 * Shows one summit's question list in a pull-to-refresh list. It fills the list from a shared
 * cache when it can and from a remote request otherwise. Request callbacks never change views
 * themselves: they pass a string key, or a code pair with an error text, to sendMessage, and
 * handleMessage turns each key into view changes, sometimes by sending a further key. Before a
 * request, a timer is armed under an id (the layout id for the first load, the refreshable view's
 * id for pull-to-refresh), and it sends a fallback key if no result message cancels it first. Each
 * successful fetch rewrites the shared list field and stores it in the cache under cacheName.
 */
package com.obdavex.summitplus.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.activity.QuestionAnswerActivity;
import com.obdavex.summitplus.app.adapter.QuestionAnswerAdapter;
import com.obdavex.summitplus.app.base.BaseCacheServer;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.callback.OnTimerListener;
import com.obdavex.summitplus.app.model.QuestionAnswer;
import com.obdavex.summitplus.app.server.QuestionAnswerHttpServer;
import com.obdavex.summitplus.app.server.impl.QuestionAnswerHttpServerImpl;
import com.obdavex.summitplus.app.util.CacheUtil;
import com.obdavex.summitplus.app.util.MLog;
import com.obdavex.summitplus.app.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 问答左面
 *
 */
@SuppressLint("ValidFragment")
public class QuestionAnswerLeftFragment extends BaseFragment implements OnTimerListener, RefreshableView.PullToRefreshListener {

    /**
     * Passed to the base class as this fragment's tag and also used as the log tag.
     */
    protected final static String TAG=QuestionAnswerLeftFragment.class.getName();

    /**
     * Stays null until the first updateUiImg message, then holds whatever updateAdapter returns,
     * so later updates reuse it.
     */
    private QuestionAnswerAdapter questionAnswerAdapter=null;//问答适配器

    /**
     * executeData may replace this with the list object returned by the cache; later fetches clear
     * and refill whichever list is held here and store it back under cacheName.
     */
    private List<QuestionAnswer> list=new ArrayList<QuestionAnswer>();

    private QuestionAnswerHttpServer questionAnswerHttpServer=null;//远程服务对象

    private BaseCacheServer cacheServer=null;//缓存服务

    /**
     * Set to true when a pull-to-refresh request starts. It goes back to false in that request's
     * callback, when its timer fires, or at once when there is no network.
     */
    private boolean isRefresh=false;//是否下拉刷新

    public QuestionAnswerLeftFragment() {
    }

    /**
     * summituid, cacheName, handler, refreshableView and the other fields this class reads but
     * does not declare come from BaseFragment through these values.
     */
    public QuestionAnswerLeftFragment(int layoutId, boolean isListView, String fragmentTag,int summituid,int useruid,String cacheName,String token){
        super(layoutId,isListView,fragmentTag,summituid,useruid,cacheName,token);
    }

    /** 创建此
     * 问答左面实例化对象
     * @return
     */
    public static QuestionAnswerLeftFragment newInstance(int resid,int summituid,int useruid,String cacheName,String token) {
        // The layout is fixed here; resid is only stored in the arguments under "value" and is not
        // read anywhere in this class.
        QuestionAnswerLeftFragment questionAnswerLeftFragment=new QuestionAnswerLeftFragment(R.layout.question_answer_left_fragment,true,TAG,summituid,useruid,cacheName,token);
        Bundle bundle = new Bundle();
        bundle.putInt("value",resid);
        questionAnswerLeftFragment.setArguments(bundle);
        return questionAnswerLeftFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView=super.onCreateView(inflater,container,savedInstanceState);

        // The request service and the cache service must exist before onActivityCreated runs
        // executeData, which uses both.
        questionAnswerHttpServer= QuestionAnswerHttpServerImpl.init(getActivity());

        visibilityMenuLeft(View.VISIBLE);
        visibilityMenuRight(View.VISIBLE);

        cacheServer= CacheUtil.init();

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the refresh listener is attached. executeData also turns off pulling, which
        // only the update_title and update_listview messages turn back on.
        executeData(); //执行数据操作

        refreshableView.setOnRefreshListener(this,R.layout.question_answer_left_fragment);

    }

    /** 执行数据操作
     *
     */
    public void executeData(){
        //先读取缓存
        refreshableView.setTouchPull(false);
        // A cached list is used only when the shared cache map exists. Any non-null cached list,
        // even an empty one, ends this method without a network request.
        List<QuestionAnswer> data=null;
        if(CacheUtil.COMMON_LIST_CACHE_MAP!=null){
            data= (List<QuestionAnswer>) cacheServer.getCommonCache(cacheName);
            if(data!=null){
                list=data;
                if(handler!=null){
                    if (list==null || list.size()==0){
                        // An empty cached list shows the empty text instead of binding the
                        // adapter.
                        sendMessage("update_title");
                    }else{
                        sendMessage("update_listview");
                    }
                }
                return;
            }
        }
        //如果网络在且网络中断不是没网
        if(MainApplication.NET_TYPE!=3 && MainApplication.IS_NET_AVAILABLE){
            // 显示滚动条
            visibilityProgress(View.VISIBLE);
            // Only the online path shows the spinner and arms the timeout; the offline path below
            // goes straight to the empty text.
            startProgressAnimation(); // 启用进度条
            // 设置问答左边为空时的文字说明
            setEmptyTitle(R.string.string_progress_message);
            //超时操作
            setOnTimerListener(this, R.layout.question_answer_left_fragment);// 设置定时器监听器
            // If no result message cancels it within 10000 ms, onTimer receives the layout id and
            // sends update_title, so the spinner stops and the empty text shows.
            executeTimerTask(10000L);// 执行定时任务
            questionAnswerHttpServer.requestQuestionList(summituid, new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {
                @Override
                public void isSuccess(boolean isSuccess, List<QuestionAnswer> question, String errorMsg) {
                    try {
                        if(isSuccess==true){
                            // A non-empty result is copied into the held list in place and cached.
                            // A null or empty result, or a failure with no error text, ends in
                            // update_title. A failure with text goes out with codes 1 and 2, which
                            // handleMessage turns into update_title without showing the text.
                            if(question!=null && question.size()>0){
                                if(list==null){
                                    list=new ArrayList<QuestionAnswer>();
                                }else{
                                    list.clear();
                                }
                                list.addAll(question);
                                CacheUtil.init().setCommonCache(cacheName, list);
                                if(handler!=null){
                                    sendMessage("update_listview");
                                }
                            }else{
                                if(handler!=null){
                                    sendMessage("update_title");
                                }
                            }
                        }else{
                            if(handler!=null){
                                if(errorMsg==null){
                                    sendMessage("update_title");
                                }else{
                                    sendMessage(1,2,errorMsg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception here sends no message, so the spinner stays until the 10 s
                        // timer fires.
                        e.printStackTrace();
                    }
                }
            });
            return;
        }else{
            // 设置问答左边为空时的文字说明
            if(handler!=null){
                // Offline or with NET_TYPE 3, no request is made and only the empty text is shown.
                sendMessage("update_title");
            }
        }
    }

    /**
     * 更新UI
     * (non-Javadoc)
     * @see com.obdavex.summitplus.app.base.BaseFragment#updateUI(android.content.Context, java.lang.String, android.content.Intent)
     */
    @Override
    public void updateUI(Context context, String params, Intent intent) {
        super.updateUI(context, params, intent);
        // The two keys are only re-sent as messages, so their work runs in handleMessage;
        // "updateLeft" leads to executeOne(true), which also updates the right fragment.
        if(params!=null && params.trim().equals("updateUiImg")){
            sendMessage("updateUiImg");
        }else if(params!=null && params.trim().equals("updateLeft")){
            sendMessage("updateLeft");
        }
    }
    /*
     * (non-Javadoc)
     * @see com.obdavex.summitplus.app.base.BaseFragment#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every branch below calls msg.obj.toString(), except the arg1 branches.
        if (msg!=null && msg.obj!=null){
            MLog.logInfo(TAG, "questionAnswerLeftFragment " + msg.obj.toString() + " is update");
        }
        //执行Title
        if(msg!=null && msg.obj.toString().trim().equals("update_title")){
            // 关闭滚动条
            cancelTimer();
            // This is where pulling is turned back on after an empty or timed-out first load.
            refreshableView.setTouchPull(true);
            stopProgressAnimation(); // 关闭进度条
            visibilityProgress(View.GONE);
            setEmptyTitle(R.string.string_empty);
        }else if(msg!=null && msg.arg1==1 && msg.what==1 && msg.obj!=null){
            // A pull-to-refresh failure that carries text, sent with codes 1 and 1, is shown as a
            // long toast.
            cancelTimer();
            refreshableView.finishRefreshing();
            MLog.makeLongText(msg.obj.toString());
        }else if(msg!=null && msg.arg1==2 && msg.what==1 && msg.obj!=null){
            // A first-load failure that carries text does not show it; it falls back to the empty
            // state.
            sendMessage("update_title");
        }else if(msg!=null && msg.obj.toString().trim().equals("connected_no")){
            // Sent by onRefresh when there is no network; it closes the pull header and shows a
            // short notice.
            refreshableView.finishRefreshing();
            MLog.makeShortText(getString(R.string.string_not_connect_no));
        }else if(msg!=null && msg.obj.toString().trim().equals("update_listview")){ //执行listview
            // Stops the first-load spinner and timeout. The adapter is bound by the updateUiImg
            // message sent below, not here.
            cancelTimer();
            // 关闭滚动条
            stopProgressAnimation(); // 关闭进度条
            visibilityProgress(View.GONE);
            refreshableView.setTouchPull(true);
            sendMessage("updateUiImg");
        }else if(msg!=null && msg.obj.toString().trim().equals("updateUiImg")){ //更新img
            // Binds the current list. The adapter returned is kept so that later calls reuse it.
            questionAnswerAdapter=(QuestionAnswerAdapter) updateAdapter(this, questionAnswerAdapter, listView, list);
        }else if(msg!=null && msg.obj.toString().trim().equals("pull_notnet")){// 刷新执行
            // The pull-to-refresh timeout has fired, so the header is closed and the network error
            // text is shown with the refresh label filled into its format.
            cancelTimer();
            stopProgressAnimation(); // 关闭进度条
            refreshableView.finishRefreshing();
            MLog.makeLongText(String.format(getString(R.string.string_net_error_message), getString(R.string.string_refresh)));
        }else if(msg!=null && msg.obj.toString().trim().equals("updateUi")){
            // A successful pull-to-refresh. The success banner shows only when the first row is
            // visible, and the handler hides it again after 1000 ms.
            cancelTimer();
            stopProgressAnimation(); // 关闭进度条
            refreshableView.finishRefreshing();
            if(listView.getFirstVisiblePosition()==0){
                load_success_layout.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        load_success_layout.setVisibility(View.GONE);
                    }
                }, 1000);
            }
            sendMessage("updateUiImg");
        }else if(msg!=null && msg.obj.toString().trim().equals("not_data")){
            // A successful fetch with no items, or a refresh failure without text: the empty text
            // is shown and the header is closed.
            cancelTimer();
            setEmptyTitle(R.string.string_empty);
            refreshableView.finishRefreshing();
        }else if(msg!=null && msg.obj.toString().trim().equals("updateLeft") ){
            // "updateLeft" refetches and then tells the right fragment to update; "updateLeftOne"
            // refetches without telling it.
            executeOne(true);
        }else if(msg!=null && msg.obj.toString().trim().equals("updateLeftOne") ){
            executeOne(false);
        }

    }

    /** 执行更新
     *
     */
    public void executeOne(final boolean isOne){
        // Offline this does nothing: no message, timer or spinner. A failed request is also
        // ignored without any message.
        if(MainApplication.NET_TYPE!=3 && MainApplication.IS_NET_AVAILABLE){
            questionAnswerHttpServer.requestQuestionList(summituid, new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {
                @Override
                public void isSuccess(boolean isSuccess, List<QuestionAnswer> question, String errorMsg) {
                    // On success the held list is cleared even when the response is empty, so an
                    // empty result also overwrites the cache with an empty list.
                    if(isSuccess==true){
                        if(list==null){
                            list=new ArrayList<QuestionAnswer>();
                        }else{
                            list.clear();
                        }
                        if(question!=null && question.size()>0){
                            list.addAll(question);
                        }
                        CacheUtil.init().setCommonCache(cacheName, list);
                        if(handler!=null){
                            if(question==null || question.size()==0){
                                // No data gives the not_data message. Otherwise update_listview is
                                // sent, and handleMessage passes that on to updateUiImg to rebind
                                // the adapter.
                                sendMessage("not_data");
                            }else{
                                sendMessage("update_listview");
                            }
                        }
                        //update right
                        if(isOne==true){
                            // This assumes the host is a QuestionAnswerActivity; once the fragment
                            // is detached, getActivity() is null and the right side is left alone.
                            QuestionAnswerActivity activity= (QuestionAnswerActivity) getActivity();
                            if(activity!=null){
                                activity.getQuestionAnswerRightFragment().sendMessage("updateRightOne");
                            }
                        }
                    }
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see com.obdavex.summitplus.app.callback.OnTimerListener#onTimer(java.util.Timer, int)
     */
    @Override
    public void onTimer(Timer timer, int id) {
        // The id is the one passed to setOnTimerListener, and it tells the first-load timeout
        // apart from the pull-to-refresh timeout.
        switch(id){
            case R.layout.question_answer_left_fragment:// 问答左边加载超时
                try {
                    if(handler!=null){
                        sendMessage("update_title");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.refreshable_view:// 问答左下拉刷新超时
                // A pull-to-refresh that timed out no longer counts as in flight, even if its
                // callback comes later.
                isRefresh=false;
                try {
                    if(handler!=null){
                        // Sends pull_notnet, which closes the header and shows the network error
                        // toast.
                        sendMessage("pull_notnet");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }
    public QuestionAnswerAdapter getQuestionAnswerAdapter() {
        return questionAnswerAdapter;
    }

    public void setQuestionAnswerAdapter(QuestionAnswerAdapter questionAnswerAdapter) {
        this.questionAnswerAdapter = questionAnswerAdapter;
    }

    /**
     * Reports whether a pull-to-refresh request is still waiting for its callback or timeout.
     */
    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    /* (non-Javadoc)
     * @see com.obdavex.summitplus.app.view.RefreshableView.PullToRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        if(MainApplication.NET_TYPE!=3 && MainApplication.IS_NET_AVAILABLE){
            isRefresh=true;
            // Keyed by the refreshable view's id so that onTimer takes the pull-to-refresh branch;
            // this timeout is 11000 ms, not the 10000 ms of the first load.
            setOnTimerListener(this, refreshableView.getId());// 设置定时器监听器
            executeTimerTask(11000L);// 执行定时任务
            questionAnswerHttpServer.requestQuestionList(summituid, new QuestionAnswerHttpServerImpl.HttpQuestionListCallback() {
                @Override
                public void isSuccess(boolean isSuccess, List<QuestionAnswer> question, String errorMsg) {
                    try {
                        // Processing of every result is held back by one second before the list is
                        // touched.
                        MainApplication.sleep(1000);
                        if(isSuccess==true){
                            if(list==null){
                                list=new ArrayList<QuestionAnswer>();
                            }else{
                                list.clear();
                            }
                            if(question!=null && question.size()>0){
                                list.addAll(question);
                            }
                            // As in executeOne, success always rewrites the cache, with an empty
                            // list when nothing came back.
                            CacheUtil.init().setCommonCache(cacheName, list);
                            if(handler!=null){
                                if(question==null || question.size()==0){
                                    sendMessage("not_data");
                                }else{
                                    sendMessage("updateUi");
                                }
                            }
                        }else{
                            if(handler!=null){
                                if(errorMsg==null){
                                    sendMessage("not_data");
                                }else{
                                    // Codes 1 and 1 match the handleMessage branch that shows
                                    // errorMsg in a long toast.
                                    sendMessage(1,1,errorMsg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // Runs on every outcome, including exceptions, so isRefresh never stays
                        // true after the callback.
                        isRefresh=false;
                    }
                }
            });
        }else{
            // Without a network no request or timer starts, and connected_no closes the pull
            // header straight away.
            isRefresh=false;
            if(handler!=null){
                sendMessage("connected_no");
            }
        }
    }

}
