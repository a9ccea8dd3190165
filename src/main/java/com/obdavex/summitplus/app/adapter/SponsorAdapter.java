/*
 * Binds a list of Sponsor items into contact-style rows, each with an alphabetic section letter,
 * and backs a pinned-header list that keeps the current letter at the top. Rows are grouped by
 * each item's sort letters. getView shows the letter only on the first row of a run, found by
 * comparing with the previous item. The pinned header state compares with the next item to know
 * when the header must be pushed off. The section methods map between a letter's character code
 * and the first row with that letter, so items must already be sorted by sort letters for runs and
 * lookups to agree.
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
import com.obdavex.summitplus.app.model.Sponsor;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.view.contact.PinnedHeaderListView;

import java.util.List;

public class SponsorAdapter extends Adapter<Sponsor> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    public SponsorAdapter(Context context, List<Sponsor> list) {
        super(context, list);
    }

    /**
     * The extra flag is passed unchanged to the base Adapter.
     */
    public SponsorAdapter(Context context, List<Sponsor> list, boolean isShow) {
        super(context, list, isShow);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once into a holder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.name);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
            holder.contact_photo = (ImageView) convertView.findViewById(R.id.contact_photo);
            holder.talk_btn = (Button) convertView.findViewById(R.id.talk_btn);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled view may still show the letter from the
        // item it held before.
        if (needTitle(position)) {
            holder.tvLetter.setText(list.get(position).getSortLetters());// 当前字母
            holder.tvLetter.setVisibility(View.VISIBLE);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }

        // Items without a logo bitmap fall back to the default contact drawable, read through the
        // image cache with zero width and height.
        if (list.get(position).getLogo() != null) {
            holder.contact_photo.setImageBitmap(list.get(position).getLogo());
        } else {
            holder.contact_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo, 0, 0));
        }

        holder.tvName.setText(list.get(position).getName());

        holder.tvPhone.setText(list.get(position).getDescription());

        // The button's tag carries the row position so code reading it can tell which sponsor the
        // button belongs to.
        holder.talk_btn.setTag(position);

        convertView.setTag(holder);

        return convertView;
    }

    static final class ViewHolder {
        TextView tvName;
        ImageView contact_photo;
        TextView tvLetter;
        TextView tvPhone;
        Button talk_btn;
        TextView contact_id;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter, so "B" gives 66; the item's sort
        // letters must be non-null and non-empty.
        return list.get(position).getSortLetters().charAt(0);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top that returns the first row whose upper-cased first sort letter
        // equals the section code, so section 66 finds the first "B" or "b" row; -1 means no row
        // has that letter.
        for (int i = 0; i < getCount(); i++) {
            String sortSt = list.get(i).getSortLetters();
            char firstChar = sortSt.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section label array is supplied through this interface.
        return null;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // State 0 hides the header for an empty list or a negative position; otherwise state 2
        // when the next item starts a new letter, meaning the header is being pushed up, else
        // state 1. With letters A, A, B, position 0 gives 1 and position 1 gives 2.
        if (getCount() == 0 || position < 0)
            return 0; // 隐藏
        if (isMove(position))
            return 2; // 被推上
        else
            return 1; // 可见
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        //配置头文件的显示
        Sponsor sponsorEntity = getItem(position);
        String name = sponsorEntity.getSortLetters();

        // The header text is left unchanged when the item has no sort letters.
        if (!TextUtils.isEmpty(name)) {
            TextView headerTv = (TextView) header.findViewById(R.id.header);
            headerTv.setText(name);
        }
    }

    /**
     * Decides whether a row starts a new letter group: position 0 always does, negative positions
     * never do, and any other row does only when its sort letters differ from the previous row's.
     * With A, A, B, position 1 gives false and position 2 gives true; null letters on either side
     * give false.
     */
    private boolean needTitle(int position) {
        if (position == 0)// 首位，显示标题
            return true;

        if (position < 0)// 出错，不显示
            return false;

        Sponsor sponsorEntity = null;
        // 当前列表项页
        if (position < list.size())
            sponsorEntity = getItem(position);

        Sponsor sponsorEntity_before = null;
        // 前一列表项
        if (position - 1 < list.size())
            sponsorEntity_before = getItem(position - 1);

        if (sponsorEntity == null || sponsorEntity_before == null)
            return false;
        // 前一项头标题
        String title_before = sponsorEntity_before.getSortLetters();

        String title = sponsorEntity.getSortLetters();

        if (title_before == null || title == null)
            return false;

        if (title.equals(title_before))
            return false;

        return true;
    }

    /**
     * Reports whether the row is the last of its letter group by comparing its sort letters with
     * the next row's; the list's last row, or null letters, give false.
     */
    private boolean isMove(int position) {
        Sponsor sponsorEntity = null;
        // 当前列表项页
        if (position < list.size())
            sponsorEntity = getItem(position);

        Sponsor sponsorEntity_next = null;
        // 后一列表项
        if ((position + 1) < list.size())
            sponsorEntity_next = getItem(position + 1);

        if (sponsorEntity == null || sponsorEntity_next == null)
            return false;
        // 当前头标题
        String title = sponsorEntity.getSortLetters();
        String title_next = sponsorEntity_next.getSortLetters();

        if (title == null || title_next == null)
            return false;

        if (!title.equals(title_next))
            return true;
        else
            return false;
    }
}
