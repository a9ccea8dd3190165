/*
 * Binds Summit items into rows of the summit_item layout, recycling row views through a ViewHolder
 * kept in the view's tag. For each row it picks a date text from whichever date fields are
 * present. It appends a joined message to the update time when the summit is joined and isShow is
 * false. It falls back to the launcher icon when no logo bitmap is present, and shows a background
 * image only on the first row when one exists.
 */
package com.obdavex.summitplus.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.model.Summit;
import com.obdavex.summitplus.app.util.ImageCacheTools;

import java.util.List;

public class SummitAdapter extends Adapter<Summit> {

    public SummitAdapter(Context context, List<Summit> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflating and looking up child views happens only for new rows; recycled rows take the
        // holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.summit_item, null);

            holder.begindate = (TextView) convertView.findViewById(R.id.begindate);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.update_time = (TextView) convertView.findViewById(R.id.update_time);
            holder.summit_logo = (ImageView) convertView.findViewById(R.id.summit_logo);
            holder.summit_blackground = (ImageView) convertView.findViewById(R.id.summit_blackground);
            holder.summit_blackground_layout = (RelativeLayout) convertView.findViewById(R.id.summit_blackground_layout);
            holder.summituid = (TextView) convertView.findViewById(R.id.summituid);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Date text precedence: the summit date string if present; otherwise begin and end joined
        // by "-", so begin B and end E give "B-E"; otherwise whichever of the two exists;
        // otherwise null, which clears text left from a recycled row.
        if (list.get(position).getSummitDate() != null) {
            holder.begindate.setText(list.get(position).getSummitDate());
        } else {
            if ((list.get(position).getBegindateStr() != null) && (list.get(position).getEnddateStr() != null)) {
                holder.begindate.setText(list.get(position).getBegindateStr() + "-" + list.get(position).getEnddateStr());
            } else if (list.get(position).getBegindateStr() != null) {
                holder.begindate.setText(list.get(position).getBegindateStr());
            } else if (list.get(position).getEnddateStr() != null) {
                holder.begindate.setText(list.get(position).getEnddateStr());
            } else {
                holder.begindate.setText(null);
            }
        }

        holder.description.setText(list.get(position).getPlacename());
        holder.name.setText(list.get(position).getName());
        holder.update_time.setText(list.get(position).getLastUpdateTime());

        // summit已加入且isShow为false时，追加加入提示信息
        if (list.get(position).isIsjoined() && !list.get(position).isShow()) {
            // The resource message is appended to the update time text just set from the item.
            holder.update_time.setText(holder.update_time.getText() + context.getResources().getString(R.string.string_add_summit_message));
        } else {
            holder.update_time.setText(holder.update_time.getText());
        }

        if (list.get(position).getLogo() != null) {
            holder.summit_logo.setImageBitmap(list.get(position).getLogo());
        } else {
            // The fallback logo is read at the image view's current width and height.
            holder.summit_logo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.ic_launcher, holder.summit_logo.getWidth(), holder.summit_logo.getHeight()));
        }

        // Only row 0 can show the background; every other row, and row 0 without a background
        // bitmap, hides the layout, which also resets visibility left on a recycled view.
        if (position == 0) {
            if (list.get(position).getBackground() != null) {
                holder.summit_blackground_layout.setVisibility(View.VISIBLE);
                holder.summit_blackground.setImageBitmap(list.get(position).getBackground());
            } else {
                holder.summit_blackground_layout.setVisibility(View.GONE);
            }
        } else {
            holder.summit_blackground_layout.setVisibility(View.GONE);
        }

        // Both tags carry the row position so whatever reads them can map the view back to its
        // item.
        holder.summit_logo.setTag(position);
        holder.summit_blackground_layout.setTag(position);

        convertView.setTag(holder);

        return convertView;
    }

    static final class ViewHolder {
        TextView begindate;
        TextView name;
        TextView description;
        TextView update_time;
        TextView summituid;
        ImageView summit_logo;
        ImageView summit_blackground;
        RelativeLayout summit_blackground_layout;
    }
}
