/*
 * Shows chat messages, choosing a left or right bubble layout from each message's isFrom flag.
 * getItemViewType and getViewTypeCount tell the list there are two row kinds, so getView can reuse
 * a recycled row's holder without checking which layout it came from. Each row shows the sender's
 * bitmap or a default photo, the date and the text.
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
import com.obdavex.summitplus.app.model.MessageEntity;
import com.obdavex.summitplus.app.util.ImageCacheTools;

import java.util.List;

public class MessageAdapter extends Adapter<MessageEntity> {

    /**
     * @param list    往来消息
     */
    public MessageAdapter(Context context, List<MessageEntity> list) {
        super(context, list);
    }

    /**
     * There are two view types: 0 for messages whose isFrom is true and 1 otherwise. A ListView
     * requires each type to lie between 0 and ITEMCOUNT minus one.
     */
    private final int ITEMCOUNT = 2;
    private final int IMVT_COM_MSG = 0;
    private final int IMVT_TO_MSG = 1;

    @Override
    public int getItemViewType(int position) {
        MessageEntity entity = list.get(position);
        return entity.isFrom() ? IMVT_COM_MSG : IMVT_TO_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageEntity entity = list.get(position);
        boolean isFrom = entity.isFrom();
        ViewHolder holder = null;
        // The layout is chosen only when inflating, since the list hands back a convertView only
        // for a row of the same view type.
        if (convertView == null) {
            holder = new ViewHolder();
            if (isFrom)
                convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
            else
                convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);

            holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.message_id = (TextView) convertView.findViewById(R.id.message_id);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing bitmap falls back to the default contact photo, so a recycled row never shows
        // another sender's picture.
        if(list.get(position).getBitmap() != null){
            holder.iv_userhead.setImageBitmap(list.get(position).getBitmap());
        } else {
            holder.iv_userhead.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo,0,0));
        }

        holder.tv_sendtime.setText(entity.getDate());
        holder.tv_chatcontent.setText(entity.getContent());
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the looked-up child views and is stored as the row tag for reuse.
     */
    final static class ViewHolder {
        ImageView iv_userhead;
        TextView tv_sendtime;
        TextView tv_chatcontent;
        TextView message_id;
    }

}
