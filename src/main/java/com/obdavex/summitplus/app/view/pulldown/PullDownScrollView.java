/*
 * The gesture is tracked with yDown and isPulling, and the refresh state machine moves from DONE
 * through PULL and RELEASE to REFRESHING and back to DONE. The header's position is held only in
 * its top margin, which moves with the finger during a drag and otherwise is animated by a posted
 * Runnable toward animTarget. A pull is possible only after both setPullDownElastic and
 * setRefreshListener have been called; either order works, because each one passes the refresh id
 * to the header.
 */
package com.obdavex.summitplus.app.view.pulldown;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新的父布局（竖直LinearLayout）：第一个子View是下拉头（setPullDownElastic加入，
 * 平时以负的上边距藏在顶部），其后是内容（通常是一个ScrollView）。内容已滚到顶部时向下拉动
 * 露出下拉头，拉过头部高度后松手开始刷新，回调RefreshListener.onRefresh（主线程，
 * 调用方自己发起异步请求），请求结束后调用finishRefresh收起下拉头。
 */
public class PullDownScrollView extends LinearLayout {

	/**
	 * 下拉刷新监听
	 */
	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	// 手指移动距离与下拉头移动距离之比
	private static final float PULL_RATIO = 2.0f;
	// 下拉头收起、展开动画每帧的间隔
	private static final long ANIM_FRAME = 10L;

	private PullDownElasticImp elastic = null;
	/**
	 * Measured once in setPullDownElastic; a later change to the header's content does not update
	 * it.
	 */
	private int headerHeight = 0;
	private RefreshListener refreshListener = null;
	private int refreshId = -1;
	// 是否允许拉动刷新
	private boolean touchPull = true;
	// 当前状态
	private int state = PullDownElasticImp.STATE_DONE;
	// 本次手势是否正在拉动下拉头
	private boolean isPulling = false;
	/**
	 * Raw screen coordinates, so the down point and later moves are compared in the same frame
	 * while the header margin shifts the layout.
	 */
	private float yDown = 0;
	private int touchSlop = 0;
	// 下拉头动画的目标上边距
	private int animTarget = 0;

	public PullDownScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置刷新监听
	 * @param listener
	 * @param id 刷新id，用于分开保存各页面的上次更新时间
	 */
	public void setRefreshListener(RefreshListener listener, int id) {
		this.refreshListener = listener;
		this.refreshId = id;
		if (elastic != null) {
			elastic.setRefreshId(id);
		}
	}

	/**
	 * 设置下拉头，加在最上面并隐藏
	 */
	public void setPullDownElastic(PullDownElasticImp elastic) {
		if (this.elastic != null) {
			// Replacing a header removes the old one first, so index 0 always holds the single
			// current header.
			removeView(this.elastic);
		}
		this.elastic = elastic;
		headerHeight = elastic.getElasticHeight();
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to the header's height places it just above the top edge.
		params.topMargin = -headerHeight;
		addView(elastic, 0, params);
		elastic.setRefreshId(refreshId);
		elastic.changeElasticState(PullDownElasticImp.STATE_DONE);
	}

	/**
	 * 是否允许拉动刷新（请求期间调用方设为false）
	 */
	public void setTouchPull(boolean touchPull) {
		this.touchPull = touchPull;
	}

	/**
	 * 刷新结束，收起下拉头；可在任意线程调用
	 */
	public void finishRefresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Calls from other threads are re-posted to this view and run again on the main
			// thread, where the view state is changed.
			post(new Runnable() {
				@Override
				public void run() {
					finishRefresh();
				}
			});
			return;
		}
		if (elastic == null) {
			return;
		}
		// The update time is saved only when a refresh was running, so calling this without a
		// refresh does not record a time.
		if (state == PullDownElasticImp.STATE_REFRESHING) {
			elastic.saveUpdateTime();
		}
		isPulling = false;
		state = PullDownElasticImp.STATE_DONE;
		elastic.changeElasticState(state);
		animateHeaderTo(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The gesture is taken only for a downward move larger than the touch slop while no
			// visible content can still scroll up. Once isPulling is true, this returns true and
			// the rest of the gesture goes to onTouchEvent.
			if (!isPulling && ev.getRawY() - yDown > touchSlop && !canContentScrollUp(this)) {
				// 内容在顶部且手指向下拉，由本控件接管手势
				isPulling = true;
			}
			break;
		default:
			break;
		}
		return isPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子View没有处理按下事件（例如空列表）
			if (!canPull()) {
				return false;
			}
			yDown = ev.getRawY();
			isPulling = false;
			// Returning true makes later moves of this gesture come here, even when no child took
			// the down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling) {
				if (canPull() && ev.getRawY() - yDown > touchSlop && !canContentScrollUp(this)) {
					isPulling = true;
				} else {
					// Moves are consumed, without moving the header, until a pull starts.
					return true;
				}
			}
			// Stops any running header animation so that the finger alone sets the margin.
			removeCallbacks(headerAnimator);
			int distance = (int) ((ev.getRawY() - yDown) / PULL_RATIO);
			// Example with a 100 px header: a 120 px drag gives distance 60 and margin -40, partly
			// shown, in PULL; 240 px gives distance 120 and margin 20 in RELEASE. Upward drags
			// clamp the margin at -100.
			setHeaderMargin(Math.max(distance - headerHeight, -headerHeight));
			int newState = distance >= headerHeight ? PullDownElasticImp.STATE_RELEASE : PullDownElasticImp.STATE_PULL;
			// The header is updated only on a real state change, not on every move.
			if (newState != state) {
				state = newState;
				elastic.changeElasticState(state);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isPulling) {
				isPulling = false;
				if (state == PullDownElasticImp.STATE_RELEASE) {
					startRefresh();
				} else {
					state = PullDownElasticImp.STATE_DONE;
					elastic.changeElasticState(state);
					animateHeaderTo(-headerHeight);
				}
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 松手后开始刷新：下拉头停在顶部并通知监听
	 */
	private void startRefresh() {
		state = PullDownElasticImp.STATE_REFRESHING;
		elastic.changeElasticState(state);
		// The header is shown fully while refreshing, and onRefresh runs synchronously here on the
		// main thread.
		animateHeaderTo(0);
		if (refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	private boolean canPull() {
		// False while refreshing, so no new pull starts until finishRefresh sets the state back to
		// DONE.
		return elastic != null && refreshListener != null && touchPull
				&& state != PullDownElasticImp.STATE_REFRESHING;
	}

	/**
	 * 内容中是否有可见的View还能向上滚动（即没在顶部）
	 */
	private boolean canContentScrollUp(ViewGroup group) {
		// Searches every visible descendant, skipping the header; any one that can scroll up,
		// meaning it is not at its top, blocks the pull.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == elastic || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child.canScrollVertically(-1)) {
				return true;
			}
			if (child instanceof ViewGroup && canContentScrollUp((ViewGroup) child)) {
				return true;
			}
		}
		return false;
	}

	private int getHeaderMargin() {
		return ((LayoutParams) elastic.getLayoutParams()).topMargin;
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) elastic.getLayoutParams();
		// setLayoutParams triggers a relayout, so it is called only when the margin actually
		// changes.
		if (params.topMargin != margin) {
			params.topMargin = margin;
			elastic.setLayoutParams(params);
		}
	}

	private void animateHeaderTo(int target) {
		// Removing the pending frame first keeps a single animation chain running toward the
		// latest animTarget.
		removeCallbacks(headerAnimator);
		animTarget = target;
		if (getHeaderMargin() != target) {
			post(headerAnimator);
		}
	}

	/**
	 * 下拉头逐帧移到目标位置
	 */
	private final Runnable headerAnimator = new Runnable() {
		@Override
		public void run() {
			if (elastic == null) {
				return;
			}
			int current = getHeaderMargin();
			// Example: a 100 px header moves 25 px per frame, so hiding it from margin 0 to -100
			// takes 4 frames, about 40 ms.
			int step = Math.max(headerHeight / 4, 1);
			int next;
			if (current < animTarget) {
				next = Math.min(current + step, animTarget);
			} else {
				next = Math.max(current - step, animTarget);
			}
			setHeaderMargin(next);
			if (next != animTarget) {
				postDelayed(this, ANIM_FRAME);
			}
		}
	};
}
