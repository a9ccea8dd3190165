/*
 * ViewPager that can ignore swipes. While noScroll is true it neither intercepts nor handles
 * touches, so child views still receive them but the pager does not change pages.
 */
package com.obdavex.summitplus.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {

	// 是否禁止滑动，默认可以滑动
	private boolean noScroll = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isNoScroll() {
		return noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch with the child views, so they keep working while paging
		// by swipe is off.
		if (noScroll)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		return super.onTouchEvent(ev);
	}
}
