/*
 * Pull-to-refresh container built on PullDownScrollView, with a PullDownElasticImp header
 * installed in the constructor. setOnRefreshListener adapts the simpler PullToRefreshListener to
 * the parent's RefreshListener, and finishRefreshing passes the end of a refresh on to
 * finishRefresh.
 */
package com.obdavex.summitplus.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.summitplus.app.view.pulldown.PullDownElasticImp;
import com.obdavex.summitplus.app.view.pulldown.PullDownScrollView;

/**
 * 列表的下拉刷新父布局：下拉头自带，其下放一个内容子View（ListView，或包着ListView的布局）。
 * 列表在顶部时向下拉，松手后在主线程回调PullToRefreshListener.onRefresh，
 * 调用方发起异步请求，结果返回后调用finishRefreshing。
 */
public class RefreshableView extends PullDownScrollView {

	/**
	 * 下拉刷新监听
	 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every instance gets this header before any listener is set.
		setPullDownElastic(new PullDownElasticImp(context));
	}

	/**
	 * 设置下拉刷新监听
	 * @param listener
	 * @param id 刷新id，不同页面传不同的值，上次更新时间分开保存
	 */
	public void setOnRefreshListener(final PullToRefreshListener listener, int id) {
		setRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh(PullDownScrollView view) {
				// The listener is called without a null check, so passing null fails when the user
				// releases a pull.
				listener.onRefresh();
			}
		}, id);
	}

	/**
	 * 刷新结束，收起下拉头
	 */
	public void finishRefreshing() {
		finishRefresh();
	}
}
