/*
 * Binds a list of partner name strings to list rows, one TextView per row. Recycled rows are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.obdavex.summitplus.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;

import java.util.List;

/**
 * 合作伙伴列表：每行显示一个合作伙伴名称
 */
public class PartnerAdapter extends Adapter<String> {

	public PartnerAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout params on partner_item's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.partner_item, null);
			holder.partner_name = (TextView) convertView.findViewById(R.id.partner_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById runs only once per row
			// view.
			holder = (ViewHolder) convertView.getTag();
		}

		// list and context come from the base Adapter, given through the constructor.
		holder.partner_name.setText(list.get(position));
		return convertView;
	}

	static final class ViewHolder {
		TextView partner_name;
	}
}
