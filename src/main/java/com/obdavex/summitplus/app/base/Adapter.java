/*
 * Abstract list adapter base that holds a context and a data list for subclasses, which supply
 * getView. Count, item lookup and position-as-id come from here, and changeList swaps the list and
 * asks the attached view to redraw.
 */
package com.obdavex.summitplus.app.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有上下文与数据列表，子类只需实现getView
 */
public abstract class Adapter<T> extends BaseAdapter {

	protected Context context = null;

	protected List<T> list = null;

	/**显示标示，由子类决定其含义*/
	protected boolean isShow = false;

	public Adapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public Adapter(Context context, List<T> list, boolean isShow) {
		this.context = context;
		this.list = list;
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built before data arrives shows nothing
		// instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 替换数据列表并刷新
	 * @param list
	 */
	public void changeList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
