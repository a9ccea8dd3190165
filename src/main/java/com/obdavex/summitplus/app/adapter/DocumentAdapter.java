/*
 * Feeds document rows into a list grouped by sort letter, with a section header pinned at the top.
 * getView fills each row from the Document at that position. It shows the letter heading only
 * where needTitle finds a change from the previous row, and it switches the download button and
 * delete view by download state. The SectionIndexer methods translate between positions and
 * first-letter character codes, while getPinnedHeaderState uses isMove to tell whether the next
 * row starts a new group. Grouping relies on rows with equal sort letters being adjacent in the
 * inherited list.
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
import com.obdavex.summitplus.app.model.Document;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.view.contact.PinnedHeaderListView;

import java.util.List;

public class DocumentAdapter extends Adapter<Document> implements
        SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * @param context    当前上下文
     * @param list       文档列表
     */
    public DocumentAdapter(Context context, List<Document> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows inflate document_item and collect their child views into a holder; reused rows
        // take the holder saved on them at the end of this method.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.document_item, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.download_btn = (Button) convertView.findViewById(R.id.download_btn);
            viewHolder.contact_photo = (ImageView) convertView.findViewById(R.id.contact_photo);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Heading visibility follows needTitle, e.g. letters B, B, C show a heading on rows 0 and
        // 2 only. Every branch sets visibility so a recycled row cannot keep a stale heading.
        if (needTitle(position)) {
            //如果是第一个，就显示Title
            viewHolder.tvLetter.setText(list.get(position).getSortLetters());
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }

        // Every row gets the same document icon, whatever the file.
        viewHolder.contact_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.document, 0, 0));
        viewHolder.tvName.setText(list.get(position).getFilename());
        // A null file size is replaced by a localized placeholder string rather than leaving a
        // recycled row's old size.
        if(list.get(position).getFilesize() != null){
            viewHolder.tvPhone.setText(list.get(position).getFilesize());
        } else {
            viewHolder.tvPhone.setText(context.getResources().getString(R.string.string_document_filesize_null));
        }
        // Download type 0 shows the download label and hides delete; any other value shows the
        // completed label and the delete view.
        if (list.get(position).getDownloadtype() == 0) {
            viewHolder.delete.setVisibility(View.GONE);
            viewHolder.download_btn.setText(context.getResources().getString(R.string.string_download_title));
        } else {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.download_btn.setText(context.getResources().getString(R.string.string_current_download_complete_title));
        }
        // Both tags hold the row position so code handling the button or the delete view can map
        // it back to its Document.
        viewHolder.download_btn.setTag(position);
        viewHolder.delete.setTag(position);
        // Saving the holder on every call is what lets the recycled-row branch above retrieve it.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row.
     */
    final static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView contact_id;
        ImageView contact_photo;
        TextView tvPhone;
        Button download_btn;
        TextView delete;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Gives the char code of the sort letter's first character, e.g. "C" gives 67; a null or
        // empty sort letter throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @SuppressLint("DefaultLocale")
    public int getPositionForSection(int section) {
        // Finds the first row whose upper-cased first sort letter equals the section code, e.g. 67
        // with letters b, c, C returns 1; it returns -1 if none does.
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
        // Returns 0 for an empty list or a negative position. Otherwise it returns 2 when isMove
        // sees the group end at this row and 1 if not, e.g. letters B, C give 2 at position 0 and
        // 1 at position 1.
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
        // Copies this row's sort letter into the header's text view; an empty or null letter skips
        // the update and leaves the previous text.
        Document itemEntity = getItem(position);
        String headerValue = itemEntity.getSortLetters();
        if (!TextUtils.isEmpty(headerValue)) {
            TextView textView = (TextView) v.findViewById(R.id.header);
            textView.setText(headerValue);
        }
    }

    /**
     * Returns true at row 0 and wherever the sort letter changes from the row before; out-of-range
     * positions or a null letter on either side give false.
     */
    private boolean needTitle(int position) {
        Document currententity = null;
        String beforeTitle;
        String currentTitle;
        if (position == 0) return true;
        if (position < 0) return false;
        if (position < list.size())
            currententity = getItem(position);
        Document beforeentity = null;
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
     * Compares with the following row; when there is no following row, or a letter is null, the
     * result is false, so the final row never reports a group end.
     */
    private boolean isMove(int position) {
        Document currententity = null;
        if (position < list.size())
            currententity = getItem(position);
        Document afterentity = null;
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
