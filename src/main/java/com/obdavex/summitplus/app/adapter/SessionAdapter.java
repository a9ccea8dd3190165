/*
 * Renders agenda sessions as list rows. Each row has a time line built from the begin and end
 * times, an optional duration and a marker for the current session. The title collapses to three
 * lines or expands according to each item's state. The one row chosen through setChooseItem is
 * drawn highlighted with white text, and every other row gets the normal colors back. The add icon
 * appears only when a user record exists and reports itself validated, and its selected state
 * follows the item's checked flag.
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
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.Session;

import java.util.List;

public class SessionAdapter extends Adapter<Session>
{
	/**
	 * Line count that triggers the expand toggle and the height of a collapsed title; 1 and 2
	 * below are the collapsed and expanded item states.
	 */
	private final int VIDEO_CONTENT_DESC_MAX_LINE = 3;
	private final int SHRINK_UP_STATE = 1;
	private final int SPREAD_STATE = 2;
	
	public SessionAdapter(Context context,
			List<Session> list) {
		super(context, list);
	}
	/**
	 * Index of the highlighted row, -1 for none. A change takes effect only when rows are rebound
	 * through getView.
	 */
	private int chooseItem = -1;
	public int getChooseItem() {
		return chooseItem;
	}
	public void setChooseItem(int chooseItem) {
		this.chooseItem = chooseItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(R.layout.session_item, null);
			holder.agenda_time = (TextView) convertView.findViewById(R.id.agenda_time);
			holder.agenda_title = (TextView) convertView.findViewById(R.id.agenda_title);
			holder.agenda_summary = (TextView) convertView.findViewById(R.id.agenda_summary);
			holder.agenda_add = (ImageView) convertView.findViewById(R.id.agenda_add);
			holder.agenda_id = (TextView) convertView.findViewById(R.id.agenda_id);
			holder.show_more = (TextView) convertView.findViewById(R.id.show_more);
			holder.spread = (ImageView) convertView.findViewById(R.id.spread);
			holder.shrink_up = (ImageView) convertView.findViewById(R.id.shrink_up);
			holder.show_more_layout = (RelativeLayout) convertView.findViewById(R.id.show_more_layout);
			holder.session_item_layout = (LinearLayout) convertView.findViewById(R.id.session_item_layout);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		//bind data
		//begin time and/or end time
		if(list.get(position).getBegintime()!=null && list.get(position).getEndtime()!=null)
			holder.agenda_time.setText(new StringBuilder(list.get(position).getBegintime()).append("-").append(list.get(position).getEndtime()).toString());
		else if(list.get(position).getBegintime()!=null)
			holder.agenda_time.setText(list.get(position).getBegintime());
		else if(list.get(position).getEndtime()!=null)
			holder.agenda_time.setText(list.get(position).getEndtime());
		else
			holder.agenda_time.setText(null);
		//additional duration
		if(list.get(position).getSessiondateFormat()!=null)
		{
			// Appends a \b character, the duration title and the formatted duration to the time
			// text just set.
			holder.agenda_time.setText(holder.agenda_time.getText()+"\b"+context.getResources().getString(R.string.string_duration_title)+list.get(position).getSessiondateFormat());
		}
		// Escaped backslash-n pairs in the subject become real line breaks.
		holder.agenda_title.setText(list.get(position).getSubject().replace("\\n", "\n"));
		holder.agenda_summary.setText(list.get(position).getPlacename());
		// The add icon stays hidden unless a user record exists and is validated.
		if(MainApplication.USER_INFO !=null && MainApplication.USER_INFO.isValidate())
			holder.agenda_add.setVisibility(View.VISIBLE);
		else
			holder.agenda_add.setVisibility(View.GONE);
		holder.agenda_add.setSelected(list.get(position).isIschecked());
		// Row index stored on the add icon and the toggle, so code handling them can find the
		// session.
		holder.agenda_add.setTag(position);
		holder.show_more_layout.setTag(position);
		
		//expand/collapse title
		final TextView content = holder.agenda_title;
        final RelativeLayout show_more = holder.show_more_layout;
        // The line count is only valid after layout, so this check runs later and shows the toggle
        // only for titles of three or more lines.
        holder.agenda_title.post(new Runnable() {
			@Override
			public void run() {
				if (content.getLineCount() >= VIDEO_CONTENT_DESC_MAX_LINE) {
					show_more.setVisibility(View.VISIBLE);
				} else {
					show_more.setVisibility(View.GONE);
				}
			}
		});
        // The collapsed state shows at most three lines with the more label; the expanded state
        // removes the limit and shows retract. Any other value leaves a recycled row's previous
        // settings.
        if (list.get(position).getmState() == SHRINK_UP_STATE) {
			holder.agenda_title.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
			holder.agenda_title.requestFocus();
			holder.shrink_up.setVisibility(View.GONE);
			holder.spread.setVisibility(View.VISIBLE);
			holder.show_more.setText(R.string.string_more);
		} else if (list.get(position).getmState() == SPREAD_STATE) {
			holder.agenda_title.setMaxLines(Integer.MAX_VALUE);
			holder.agenda_title.requestFocus();
			holder.shrink_up.setVisibility(View.VISIBLE);
			holder.spread.setVisibility(View.GONE);
			holder.show_more.setText(R.string.string_retract);
		}
        // The current-session suffix is appended to freshly rebuilt time text, so it never piles
        // up across rebinds. The else branch restores the transparent background and gray/black
        // text that a recycled, previously highlighted row would otherwise keep.
        if(chooseItem!=-1 && chooseItem == position)
        {
        	holder.session_item_layout.setBackgroundColor(context.getResources().getColor(R.color.current_color));
        	holder.agenda_time.setTextColor(context.getResources().getColor(R.color.white));
        	holder.agenda_title.setTextColor(context.getResources().getColor(R.color.white));
        	holder.agenda_summary.setTextColor(context.getResources().getColor(R.color.white));
        	
        	holder.agenda_time.setText(holder.agenda_time.getText()+context.getResources().getString(R.string.string_current_session_title));
        }else
        {
        	holder.session_item_layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        	holder.agenda_time.setTextColor(context.getResources().getColor(R.color.gray));
        	holder.agenda_title.setTextColor(context.getResources().getColor(android.R.color.black));
        	holder.agenda_summary.setTextColor(context.getResources().getColor(R.color.gray));
        	
        	holder.agenda_time.setText(holder.agenda_time.getText());
        }
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Child views of one session row, looked up once per inflation.
	 */
	static final class ViewHolder {
		  TextView agenda_time;
		  TextView agenda_title;
		  TextView agenda_summary;
		  ImageView agenda_add;
		  TextView agenda_id;
		  TextView show_more;
		  ImageView spread;
		  ImageView shrink_up;
		  RelativeLayout show_more_layout;
		  LinearLayout session_item_layout;

		}
}
