/*
 * A ListView that paints one extra header view over its top rows, outside the child list, so the
 * current group's heading stays visible while scrolling. onMeasure sizes the header to the list
 * width, onLayout places it at the top and re-evaluates it, and controlPinnedHeader asks the
 * adapter, when it implements PinnedHeaderAdapter, whether to hide it, show it at the top, or
 * shift it up and fade it. dispatchDraw then paints it after the children, so it covers them.
 * mHeaderViewVisible and the measured header size are the state these steps share.
 */
package com.obdavex.summitplus.app.view.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定分组头的ListView：列表滚动时顶部始终显示当前分组的字母，
 * 下一个分组到来时把它向上推出
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * 列表的Adapter实现此接口，提供分组头的状态和内容
	 */
	public interface PinnedHeaderAdapter {
		/**
		 * 分组头状态：0 隐藏，1 显示，2 正被下一个分组推上去
		 */
		int getPinnedHeaderState(int position);

		/**
		 * 按第position行设置分组头的内容，alpha为0到255的透明度
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * These values must match what the adapter returns from getPinnedHeaderState; any other value
	 * falls to the default branch and leaves the previous visibility unchanged.
	 */
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	/**
	 * Stays null when the adapter does not implement PinnedHeaderAdapter, and then
	 * controlPinnedHeader always hides the header.
	 */
	private PinnedHeaderAdapter mAdapter = null;
	private View mHeaderView = null;
	private boolean mHeaderViewVisible = false;
	private int mHeaderViewWidth = 0;
	private int mHeaderViewHeight = 0;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置固定在顶部的分组头
	 */
	public void setPinnedHeader(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// Once turned off, the fading edge is not restored if a null header is set later.
			setFadingEdgeLength(0);
		}
		// Forces onMeasure and onLayout to run again so the new header gets measured and placed.
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Only the adapter object passed in is checked; any other adapter clears mAdapter so a
		// previous adapter's callbacks are not used.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			ViewGroup.LayoutParams params = mHeaderView.getLayoutParams();
			// A positive layout height is used exactly; wrap, match or missing params let the
			// header take its natural height. The width is always forced to the list's measured
			// width.
			int heightSpec = (params != null && params.height > 0)
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Placed at the top first; controlPinnedHeader may then move it up or hide it
			// according to the first visible row.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			controlPinnedHeader(getFirstVisiblePosition());
		}
	}

	/**
	 * 按第一个可见行设置分组头（在OnScrollListener.onScroll中调用）
	 * @param position 第一个可见行
	 */
	public void controlPinnedHeader(int position) {
		if (mHeaderView == null) {
			return;
		}
		// Out-of-range positions, such as any position on an empty list where getCount() is 0,
		// hide the header.
		if (mAdapter == null || position < 0 || position >= getCount()) {
			mHeaderViewVisible = false;
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			// 本组最后一行的底边高于分组头时，分组头随之上移
			View firstView = getChildAt(0);
			// getHeight() is the laid-out height, so before the first layout it is 0 and the
			// header is not shifted.
			int headerHeight = mHeaderView.getHeight();
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null && headerHeight > 0 && firstView.getBottom() < headerHeight) {
				// Example: header 40 px tall, first child's bottom at 30 gives y = -10 and alpha =
				// 255 * 30 / 40 = 191 with integer division. When the bottom is at or below 40, y
				// stays 0 and alpha 255.
				y = firstView.getBottom() - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		default:
			break;
		}
	}

	/**
	 * 把分组头放在纵坐标y处；内容改变后重新测量
	 */
	private void layoutHeader(int y) {
		// configurePinnedHeader may change the header's content and request a layout; it is then
		// re-measured at exactly the size stored in onMeasure, so it never changes size here.
		boolean relayout = mHeaderView.isLayoutRequested();
		if (relayout) {
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderViewWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeaderViewHeight, MeasureSpec.EXACTLY));
		}
		// Layout is skipped when nothing was re-measured and the header already sits at y, which
		// keeps scrolling cheap.
		if (relayout || mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderViewVisible) {
			// 分组头不是列表的子View，直接画在列表上面
			canvas.save();
			// The header is drawn through its own left and top, so the y offset from layoutHeader
			// moves it up on screen.
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
