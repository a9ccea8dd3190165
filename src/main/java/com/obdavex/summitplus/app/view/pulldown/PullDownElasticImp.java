/*
 * A pull-to-refresh header that shows the pull state through an arrow, a progress bar and a tip,
 * plus a line saying how long ago the last refresh finished. The finish time is stored in the
 * default SharedPreferences under a key made of a prefix and the refresh id. saveUpdateTime writes
 * it, and refreshUpdatedAtValue reads and formats it on construction, when the id changes and on
 * every state change. PullDownScrollView in the same package drives these package-private methods.
 */
package com.obdavex.summitplus.app.view.pulldown;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;

/**
 * 下拉刷新的头部：箭头、进度、提示文字和上次更新时间
 */
public class PullDownElasticImp extends FrameLayout {

	// 下拉状态
	static final int STATE_PULL = 0; // 下拉可以刷新
	static final int STATE_RELEASE = 1; // 释放立即刷新
	static final int STATE_REFRESHING = 2; // 正在刷新
	static final int STATE_DONE = 3; // 刷新完成或未刷新

	// 上次更新时间在SharedPreferences中的键前缀，后接刷新id
	private static final String UPDATED_AT = "updated_at";

	/**
	 * Durations in milliseconds used to pick the unit in refreshUpdatedAtValue.
	 */
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	private TextView arrow = null;
	private ProgressBar progress = null;
	private TextView tips = null;
	private TextView lastUpdate = null;
	private SharedPreferences preferences = null;
	// 刷新id，不同页面的上次更新时间分开保存
	private int refreshId = -1;

	public PullDownElasticImp(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_down_header, this, true);
		arrow = (TextView) findViewById(R.id.pull_down_arrow);
		progress = (ProgressBar) findViewById(R.id.pull_down_progress);
		tips = (TextView) findViewById(R.id.pull_down_tips);
		lastUpdate = (TextView) findViewById(R.id.pull_down_last_update);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		refreshUpdatedAtValue();
	}

	/**
	 * 头部高度
	 */
	int getElasticHeight() {
		// Measuring with both dimensions unspecified yields the inflated layout's natural height.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return getMeasuredHeight();
	}

	void setRefreshId(int refreshId) {
		this.refreshId = refreshId;
		refreshUpdatedAtValue();
	}

	/**
	 * 按下拉状态切换箭头、进度和提示文字
	 */
	void changeElasticState(int state) {
		switch (state) {
		case STATE_PULL:
			tips.setText(R.string.view_pull_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE:
			tips.setText(R.string.view_release_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			// The arrow is flipped 180 degrees in the release state and returns to 0 in the pull
			// and default states.
			arrow.setRotation(180);
			progress.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			tips.setText(R.string.view_refreshing);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			break;
		// STATE_DONE and any unknown value look the same as STATE_PULL.
		default:
			tips.setText(R.string.view_pull_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			break;
		}
		refreshUpdatedAtValue();
	}

	/**
	 * 记录本次刷新完成的时间
	 */
	void saveUpdateTime() {
		// commit writes the preferences synchronously on the calling thread, so the label read
		// next already shows the new time as just now.
		preferences.edit().putLong(UPDATED_AT + refreshId, System.currentTimeMillis()).commit();
		refreshUpdatedAtValue();
	}

	/**
	 * 显示距上次更新过了多久
	 */
	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + refreshId, -1);
		// -1 marks a key that has never been saved.
		if (lastUpdateTime == -1) {
			lastUpdate.setText(R.string.view_not_updated_yet);
			return;
		}
		// Example: 9,000,000 ms is 150 minutes, which is under a day, so the hours branch gives
		// 9,000,000 / 3,600,000 = 2 after truncation. A negative difference, after the clock moves
		// back, falls under a minute and shows "just now".
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		Context context = getContext();
		String value;
		if (timePassed < ONE_MINUTE) {
			lastUpdate.setText(R.string.view_updated_just_now);
			return;
		} else if (timePassed < ONE_HOUR) {
			value = context.getString(R.string.view_minutes_ago, (int) (timePassed / ONE_MINUTE));
		} else if (timePassed < ONE_DAY) {
			value = context.getString(R.string.view_hours_ago, (int) (timePassed / ONE_HOUR));
		} else {
			value = context.getString(R.string.view_days_ago, (int) (timePassed / ONE_DAY));
		}
		// The minutes, hours or days text is inserted into the outer "updated" string.
		lastUpdate.setText(context.getString(R.string.view_updated_at, value));
	}
}
