/*
 * Binds each questionnaire to a list row showing its name and a completion label, reusing row
 * views through a ViewHolder stored on the row's tag.
 */
package com.obdavex.summitplus.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.base.Adapter;
import com.obdavex.summitplus.app.model.Questionnaire;

import java.util.List;

public class QuestionnairePageAdapter extends Adapter<Questionnaire>
{
	public QuestionnairePageAdapter(Context context,
			List<Questionnaire> list) 
	{
		super(context, list);
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(R.layout.questionnaire_page_item, null);
			holder.paper_name = (TextView) convertView.findViewById(R.id.paper_name);
			holder.paper_complete_tv = (TextView) convertView.findViewById(R.id.paper_complete_tv);
			holder.paperuid = (TextView) convertView.findViewById(R.id.paperuid);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.paper_name.setText(list.get(position).getName());
		//判断问卷是否完成
		if(list.get(position).getComplete()!=null)
		{
			holder.paper_complete_tv.setText(list.get(position).getComplete());
		}else
		{
			if(list.get(position).isComplete())
				holder.paper_complete_tv.setText(context.getResources().getString(R.string.string_complete_message));
			else
				holder.paper_complete_tv.setText(list.get(position).getComplete());
		}
		
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Holder for the row's text views, filled once at inflation.
	 */
	static final class ViewHolder {
		TextView paper_name;
		TextView paper_complete_tv;
		TextView paperuid;
	}
}
