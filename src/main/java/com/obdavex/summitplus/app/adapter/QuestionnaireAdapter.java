/*
 * Binds questionnaire answer options to list rows, each showing its prefix, its description text
 * and a check image whose selected state mirrors the option's check flag. Views are cached in a
 * ViewHolder kept as the row's tag, so recycled rows skip the view lookup.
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
import com.obdavex.summitplus.app.model.QuestionnaireOption;

import java.util.List;

public class QuestionnaireAdapter extends Adapter<QuestionnaireOption>
{
	public QuestionnaireAdapter(Context context,
			List<QuestionnaireOption> list) {
		super(context, list);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(R.layout.questionnaire_item, null);
			holder.questionnaire_choose = (TextView) convertView.findViewById(R.id.questionnaire_choose);
			holder.questionnaire_content = (TextView) convertView.findViewById(R.id.questionnaire_content);
			holder.check_iv = (ImageView) convertView.findViewById(R.id.check_iv);
			holder.questionnaire_id = (TextView) convertView.findViewById(R.id.questionnaire_id);
		}else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		//bind data
		holder.questionnaire_choose.setText(list.get(position).getPrefix());
		holder.questionnaire_content.setText(list.get(position).getDescription());
		// The selected state is reset from the model on every bind, so a recycled row never shows
		// another option's check. The row index goes on the image's tag so code handling it can
		// locate the option.
		holder.check_iv.setSelected(list.get(position).isCheck());
		holder.check_iv.setTag(position);
 

		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Child views of one option row, found once per inflated layout.
	 */
	static final class ViewHolder {
		  TextView questionnaire_choose;
		  TextView questionnaire_content;
		  ImageView check_iv;
		  TextView questionnaire_id;
		}
}
