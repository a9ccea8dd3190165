/*
 * Binds SummitInfo items into summit_info_item rows, showing each item's title and its logo bitmap
 * or, when the logo is null, the launcher icon read at the image view's current size. Row views
 * are recycled through a ViewHolder stored in the view's tag, and the logo view's tag records the
 * row position.
 */
package com.obdavex.summitplus.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.util.ImageCacheTools;

import java.util.List;

public class SummitInfoAdapter extends Adapter<SummitInfo>{
	public SummitInfoAdapter(Context context, List<SummitInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row gives back its
		// holder from the tag, which is set again before returning.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.summit_info_item, null);
			
			holder.summit_info_title = (TextView) convertView.findViewById(R.id.summit_info_title);
			holder.summit_info_logo = (ImageView) convertView.findViewById(R.id.summit_info_logo);
			holder.summit_info_id = (TextView) convertView.findViewById(R.id.summit_info_id);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.summit_info_title.setText(list.get(position).getTitle());
		if (list.get(position).getLogo() != null) {
			holder.summit_info_logo.setImageBitmap(list.get(position).getLogo());
		} else {
			holder.summit_info_logo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.ic_launcher, holder.summit_info_logo.getWidth(), holder.summit_info_logo.getHeight()));
		}
		
		holder.summit_info_logo.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}
	
	static final class ViewHolder {
		TextView summit_info_title;
		ImageView summit_info_logo;
		TextView summit_info_id;
	}
}
