/*
 * Renders question rows with content, author, time, reply and vote counts, and an expandable
 * description. getView fills each row and tags the clickable views with the row position. The
 * expand state comes from each item's getmState: 1 limits the text to three lines and 2 removes
 * the limit. A posted task decides after layout whether the more/retract control shows, by reading
 * the text's line count.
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
import com.obdavex.summitplus.app.model.QuestionAnswer;

import java.util.List;

public class QuestionAnswerAdapter extends Adapter<QuestionAnswer> {

    /**
     * @param context     当前上下文
     * @param list        问答列表
     */
    public QuestionAnswerAdapter(Context context, List<QuestionAnswer> list) {
        super(context, list);
    }

    // 问题描述收缩时最多显示3行（达到3行时显示"更多"）
    private final int VIDEO_CONTENT_DESC_MAX_LINE = 3;
    // 问题描述 收缩状态
    private final int SHRINK_UP_STATE = 1;
    // 问题描述 展开状态
    private final int SPREAD_STATE = 2;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New rows inflate question_answer_item and gather their child views into a holder; reused
        // rows read the holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.question_answer_item, null);
            holder.question_content = (TextView) convertView.findViewById(R.id.question_content);
            holder.question_time = (TextView) convertView.findViewById(R.id.question_time);
            holder.question_name = (TextView) convertView.findViewById(R.id.question_name);
            holder.center_tv = (TextView) convertView.findViewById(R.id.center_tv);
            holder.right_tv = (TextView) convertView.findViewById(R.id.right_tv);
            holder.show_more = (TextView) convertView.findViewById(R.id.show_more);
            holder.left_iv= (ImageView) convertView.findViewById(R.id.left_iv);
            holder.right_iv = (ImageView) convertView.findViewById(R.id.right_iv);
            holder.center_iv = (ImageView) convertView.findViewById(R.id.center_iv);
            holder.spread = (ImageView) convertView.findViewById(R.id.spread);
            holder.shrink_up = (ImageView) convertView.findViewById(R.id.shrink_up);
            holder.question_id = (TextView) convertView.findViewById(R.id.question_id);
            holder.show_more_layout = (RelativeLayout) convertView.findViewById(R.id.show_more_layout);
            holder.question_edit = (TextView) convertView.findViewById(R.id.question_edit);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Turns each two-character backslash-n sequence in the stored text into a real line break
        // before display.
        holder.question_content.setText(list.get(position).getContent().replace("\\n","\n"));
        holder.question_time.setText(list.get(position).getCreatedate());
        if(list.get(position).isEdit()){
            holder.question_edit.setVisibility(View.VISIBLE);
        } else {
            holder.question_edit.setVisibility(View.GONE);
        }
        // The author name uses last and first name joined by a backspace character, or either one
        // alone. When both are null the text is cleared, so a recycled row shows no old name.
        if (list.get(position).getUserlastname() != null && list.get(position).getUserfirstname() != null) {
            holder.question_name.setText(list.get(position).getUserlastname() + "\b" +
                    list.get(position).getUserfirstname());
        } else if (list.get(position).getUserlastname() != null) {
            holder.question_name.setText(list.get(position).getUserlastname());
        } else if (list.get(position).getUserfirstname() != null) {
            holder.question_name.setText(list.get(position).getUserfirstname());
        } else {
            holder.question_name.setText(null);
        }
        // The counts go through String.valueOf because setText with an int would treat it as a
        // string resource ID.
        holder.center_tv.setText(String.valueOf(list.get(position).getReplyamount()));
        holder.right_tv.setText(String.valueOf(list.get(position).getVoteamount()));
        // The vote icon's selected state mirrors whether the user has already voted.
        holder.right_iv.setSelected(list.get(position).isIsvoted());
        // Each tag holds the row position so code given one of these views can find its
        // QuestionAnswer.
        holder.left_iv.setTag(position);
        holder.right_iv.setTag(position);
        holder.center_iv.setTag(position);
        holder.show_more_layout.setTag(position);
        holder.question_edit.setTag(position);

        final TextView content = holder.question_content;
        final RelativeLayout show_more = holder.show_more_layout;

        // Line count is only known after layout, so the check runs in a posted task. Three-line
        // capping keeps a longer text at 3, e.g. five lines report 3 and keep the control visible,
        // while two lines hide it.
        holder.question_content.post(new Runnable() {
            @Override
            public void run() {
                if(content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE){
                    show_more.setVisibility(View.VISIBLE);
                } else{
                    show_more.setVisibility(View.GONE);
                }
            }
        });

        // State 1 caps the text at three lines and shows the spread icon with the more label;
        // state 2 lifts the cap and shows the shrink icon with the retract label. Any other value
        // changes neither, so a recycled row keeps its previous settings.
        if(list.get(position).getmState() == SHRINK_UP_STATE) {
            holder.question_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
            holder.question_content.requestFocus();
            holder.shrink_up.setVisibility(View.GONE);
            holder.spread.setVisibility(View.VISIBLE);
            holder.show_more.setText(R.string.string_more);
        } else if (list.get(position).getmState() == SPREAD_STATE){
            holder.question_content.setMaxLines(Integer.MAX_VALUE);
            holder.question_content.requestFocus();
            holder.shrink_up.setVisibility(View.VISIBLE);
            holder.spread.setVisibility(View.GONE);
            holder.show_more.setText(R.string.string_retract);
        }

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row tag.
     */
    public final static class ViewHolder {
        TextView question_content;
        TextView question_time;
        TextView question_name;
        TextView question_id;
        TextView center_tv;
        TextView right_tv;
        ImageView left_iv;
        ImageView right_iv;
        ImageView center_iv;
        TextView show_more;
        RelativeLayout show_more_layout;
        ImageView shrink_up;
        ImageView spread;
        TextView question_edit;
    }
}
