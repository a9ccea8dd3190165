/*
 * Feeds attendee rows into a list that groups them by sort letter and keeps a section header
 * pinned at the top. getView fills each row from the UserInfo at that position. It shows the
 * letter heading only on the first row of a group, which needTitle finds by comparing with the
 * previous row. The SectionIndexer methods map between row positions and first-letter character
 * codes. The pinned-header methods use isMove, which compares with the next row, to report whether
 * a group ends at the given position. Grouping only works when rows with equal sort letters sit
 * next to each other in the inherited list.
 */
package com.obdavex.summitplus.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.model.UserInfo;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.view.contact.PinnedHeaderListView;

import java.util.List;

public class AttendeeAdapter extends Adapter<UserInfo> implements
        SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    public AttendeeAdapter(Context context, List<UserInfo> list) {
        super(context, list);
    }

    /**
     * The isShow flag is passed unchanged to the base Adapter; nothing in this class reads it.
     */
    public AttendeeAdapter(Context context, List<UserInfo> list, boolean isShow) {
        super(context, list, isShow);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row inflates contact_item and caches its child views in a holder; a recycled row
        // reuses the holder stored on it by the setTag call at the end of this method.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.contact_photo = (ImageView) convertView.findViewById(R.id.contact_photo);
            viewHolder.talk_btn = (Button) convertView.findViewById(R.id.talk_btn);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Headings appear only where the sort letter changes, e.g. letters A, A, B show a heading
        // on rows 0 and 2 and hide it on row 1. Both branches set visibility so a recycled row
        // cannot keep an old heading.
        if (needTitle(position)) {
            //如果是第一个，就显示Title
            viewHolder.tvLetter.setText(list.get(position).getSortLetters());
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // Falls back to the default contact photo when the entry has no bitmap, so a recycled row
        // never keeps the previous entry's picture.
        if (list.get(position).getBitmap() != null) {
            viewHolder.contact_photo.setImageBitmap(list.get(position).getBitmap());
        } else {
            viewHolder.contact_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo, 0, 0));
        }
        // The name uses whichever of last and first name is non-null, joins them with a backspace
        // character when both exist, and falls back to the telephone when both are null.
        if (list.get(position).getLastname() != null && list.get(position).getFirstname() != null) {
            viewHolder.tvName.setText(list.get(position).getLastname() + "\b" +
                    list.get(position).getFirstname());
        } else if (list.get(position).getLastname() != null) {
            viewHolder.tvName.setText(list.get(position).getLastname());
        } else if (list.get(position).getFirstname() != null) {
            viewHolder.tvName.setText(list.get(position).getFirstname());
        } else {
            viewHolder.tvName.setText(list.get(position).getTelephone());
        }
        // The view with id phone shows the company, not a phone number.
        viewHolder.tvPhone.setText(list.get(position).getCompany());
        // Storing the row position on the talk button lets the code that handles the button find
        // the matching UserInfo.
        viewHolder.talk_btn.setTag(position);
        // This runs on every call, and for newly inflated rows it is what lets the getTag branch
        // find the holder on later reuse.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView contact_id;
        ImageView contact_photo;
        TextView tvPhone;
        Button talk_btn;

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw char code of the first sort letter, e.g. "B" gives 66; a null or empty
        // sort letter throws here.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Scans every row linearly and compares the upper-cased first sort letter with the section
        // code, e.g. section 66 with letters a, A, b returns 2; it returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 0 for an empty list or a negative position, 2 when the next row starts a
        // different group, and otherwise 1. For example, letters A, A, B give 1 at position 0 and
        // 2 at position 1.
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        if (isMove(position))
            return 2;
        else
            return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        // Copies the group's sort letter into the header view passed in; an empty or null letter
        // leaves whatever text the header already had.
        UserInfo itemEntity = getItem(position);
        String headerValue = itemEntity.getSortLetters();
        if (!TextUtils.isEmpty(headerValue)) {
            TextView textView = (TextView) v.findViewById(R.id.header);
            textView.setText(headerValue);
        }
    }

    /**
     * True at position 0 and wherever the sort letter differs from the previous row's; false for
     * negative positions, positions past the end, or when either letter is null.
     */
    private boolean needTitle(int position) {
        UserInfo currententity = null;
        String beforeTitle;
        String currentTitle;
        if (position == 0) return true;
        if (position < 0) return false;
        if (position < list.size())
            currententity = getItem(position);
        UserInfo beforeentity = null;
        if ((position - 1) < list.size()) {
            beforeentity = getItem(position - 1);
        }
        if (currententity != null && beforeentity != null) {
            currentTitle = currententity.getSortLetters();
            beforeTitle = beforeentity.getSortLetters();
        } else {
            return false;
        }
        if (beforeTitle == null || currentTitle == null) return false;
        if (currentTitle.equals(beforeTitle)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Looks one row ahead and is true only when both rows exist, both letters are non-null and
     * they differ, so the last row always gives false.
     */
    private boolean isMove(int position) {
        UserInfo currententity = null;
        if (position < list.size())
            currententity = getItem(position);
        UserInfo afterentity = null;
        if ((position + 1) < list.size()) {
            afterentity = getItem(position + 1);
        }
        String afterTitle;
        String currentTitle;
        if (currententity != null && afterentity != null) {
            currentTitle = currententity.getSortLetters();
            afterTitle = afterentity.getSortLetters();
        } else {
            return false;
        }
        if (currentTitle == null || afterTitle == null) return false;
        if (!currentTitle.equals(afterTitle)) {
            return true;
        }
        return false;
    }
}
