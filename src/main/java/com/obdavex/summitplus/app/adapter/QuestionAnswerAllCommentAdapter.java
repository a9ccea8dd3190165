/*
 * Binds each comment of a question-and-answer thread to a recycled list row. Each row shows the
 * author name, the creation time and the content with escaped line breaks turned into real ones,
 * plus a voted marker and an edit label shown only for editable items. Long content is either
 * collapsed to three lines or fully expanded, following a per-item state value that this adapter
 * only reads. A check posted after layout decides whether the more/retract toggle appears at all.
 */
package com.obdavex.summitplus.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.model.QuestionAnswer;

import java.util.List;

public class QuestionAnswerAllCommentAdapter extends Adapter<QuestionAnswer> {
	/**
	 * Line count at which the toggle appears, and the number of lines a collapsed comment is
	 * clipped to.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 3;
	
	/**
	 * Item state values read from getmState: 1 means collapsed and 2 means expanded.
	 */
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	
	public QuestionAnswerAllCommentAdapter(Context context,
			List<QuestionAnswer> list) {
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is inflated and are kept in a ViewHolder. The holder
		// is stored as the row's tag at the end of this method, so a recycled convertView skips
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(R.layout.question_answer_all_comment_item, null);
			holder.comment_author = (TextView) convertView.findViewById(R.id.comment_author);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.praise_iv=(ImageView)convertView.findViewById(R.id.praise_iv);
			holder.comment_id = (TextView) convertView.findViewById(R.id.comment_id);
			holder.show_more = (TextView) convertView.findViewById(R.id.show_more);
			holder.spread = (ImageView) convertView.findViewById(R.id.spread);
			holder.shrink_up = (ImageView) convertView.findViewById(R.id.shrink_up);
			holder.show_more_layout = (RelativeLayout) convertView.findViewById(R.id.show_more_layout);
	        holder.praise_tv_answer = (TextView) convertView.findViewById(R.id.praise_tv_answer);
	        holder.right_menu_linearlayout = (LinearLayout) convertView.findViewById(R.id.right_menu_linearlayout);
	        holder.comment_edit = (TextView) convertView.findViewById(R.id.comment_edit);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A literal backslash-n pair in the content is rewritten to a real newline, so "a\\nb"
		// displays on two lines.
		holder.comment_content.setText(list.get(position).getContent().replace("\\n", "\n"));
		//editable
        if(list.get(position).isEdit())
        {
        	holder.comment_edit.setVisibility(View.VISIBLE);
        }else
        {
        	holder.comment_edit.setVisibility(View.GONE);
        }
		holder.comment_time.setText(list.get(position).getCreatedate());
		// The author is the last name, a \b character, then the first name when both exist, or
		// either name alone otherwise. When both are null the text is set to empty, so a recycled
		// row doesn't keep the previous author.
		if(list.get(position).getUserlastname()!=null && list.get(position).getUserfirstname()!=null)
			holder.comment_author.setText(new StringBuilder(list.get(position).getUserlastname()).append("\b").append(list.get(position).getUserfirstname()).toString());
		else if(list.get(position).getUserlastname()!=null)
			holder.comment_author.setText(list.get(position).getUserlastname());
		else if(list.get(position).getUserfirstname()!=null)
			holder.comment_author.setText(list.get(position).getUserfirstname());
		else
			holder.comment_author.setText(null);
		holder.praise_iv.setSelected(list.get(position).isIsvoted());
		// The row index goes on the tags of the menu, toggle and edit views, so code handling
		// those views can find this item in the list.
		holder.right_menu_linearlayout.setTag(position);
		holder.show_more_layout.setTag(position);
		holder.comment_edit.setTag(position);
		
		final TextView content = holder.comment_content;
        final RelativeLayout show_more = holder.show_more_layout;
        // getLineCount is only meaningful once the TextView has been laid out with its new text,
        // so the check is queued to run later on the view. Content of 3 or more lines shows the
        // toggle; 1 or 2 lines hide it.
        holder.comment_content.post(new Runnable() {
			@Override
			public void run() {
				if (content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
					show_more.setVisibility(View.VISIBLE);
				} else {
					show_more.setVisibility(View.GONE);
				}
			}
		});
        // State 1 clips the content to three lines and shows the more label with the spread arrow.
        // State 2 lifts the limit and shows the retract label with the shrink arrow. Any other
        // value changes none of these, so a recycled row keeps its previous settings.
        if (list.get(position).getmState() == SHRINK_UP_STATE) {
			holder.comment_content.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
			holder.comment_content.requestFocus();
			holder.shrink_up.setVisibility(View.GONE);
			holder.spread.setVisibility(View.VISIBLE);
			holder.show_more.setText(R.string.string_more);
		} else if (list.get(position).getmState() == SPREAD_STATE) {
			holder.comment_content.setMaxLines(Integer.MAX_VALUE);
			holder.comment_content.requestFocus();
			holder.shrink_up.setVisibility(View.VISIBLE);
			holder.spread.setVisibility(View.GONE);
			holder.show_more.setText(R.string.string_retract);
		}
        
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Cached child views of one comment row, filled once when the row is inflated.
	 */
	static final class ViewHolder {
		TextView comment_content;
		TextView comment_time;
		TextView comment_author;
		ImageView praise_iv;
		TextView comment_id;
		TextView show_more;
		ImageView spread;
		ImageView shrink_up;
		RelativeLayout show_more_layout;
		TextView praise_tv_answer;
		LinearLayout right_menu_linearlayout;
		TextView comment_edit;

	}
}
