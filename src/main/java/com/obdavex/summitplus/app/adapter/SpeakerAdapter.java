/*
 * Feeds a contact-style speaker list that groups names under letter headers and keeps a header
 * pinned to the top while scrolling. Each row shows a name, company and photo. A row shows its
 * letter only when it starts a new group, which is decided by comparing its sort letters with the
 * previous item's. The pinned-header methods compare an item with the next one to tell the list
 * when the header should be pushed up at a group boundary. Section lookups map between a character
 * code and the first row whose sort letters start with it.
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
import com.obdavex.summitplus.app.model.Speaker;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.view.contact.PinnedHeaderListView;

import java.util.List;

public class SpeakerAdapter extends Adapter<Speaker> implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	
	public SpeakerAdapter(Context context, List<Speaker> list) {
		super(context, list);
	}
	
	/**
	 * The isShow flag is passed to the base class; when set, it turns off the per-row letter
	 * headers in getView.
	 */
	public SpeakerAdapter(Context context, List<Speaker> list,boolean isShow) {
		super(context, list,isShow);
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) 
		{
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
		
		  // The letter header shows only on the first row of each group, and stays hidden on every
		  // row when isShow is set.
		  if (needTitle(position)) {
		    holder.tvLetter.setText(list.get(position).getSortLetters());
		    holder.tvLetter.setVisibility(View.VISIBLE);
		  } else {
		    holder.tvLetter.setVisibility(View.GONE);
		  }
		  if(isShow)
		  {
			  holder.tvLetter.setVisibility(View.GONE);
		  }
		  
		  // Falls back to the bundled default photo when the speaker has no bitmap, so a recycled
		  // row never keeps another speaker's image.
		  if(list.get(position).getBitmap()!=null)
		  {
			  holder.contact_photo.setImageBitmap(list.get(position).getBitmap());
		  }else
		  {
			  holder.contact_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo, 0, 0));//read local bitmap
		  }
		  //lastname firstname
		  if(list.get(position).getLastname()!=null && list.get(position).getFirstname()!=null)
			  holder.tvName.setText(new StringBuilder(list.get(position).getLastname()).append("\b").append(list.get(position).getFirstname()).toString());
		  else if(list.get(position).getLastname()!=null)
			  holder.tvName.setText(list.get(position).getLastname());
		  else if(list.get(position).getFirstname()!=null)
			  holder.tvName.setText(list.get(position).getFirstname());
		  else
			  holder.tvName.setText(null);
		  holder.tvPhone.setText(list.get(position).getCompany());
		  // Row index stored on the talk button so code handling it can find the speaker.
		  holder.talk_btn.setTag(position);

		  convertView.setTag(holder);
		return convertView;
	}
	
	  /**
	   * The section number is the character code of the first sort letter, so "B..." gives 66.
	   */
	  @Override
	  public int getSectionForPosition(int position) {
		    return list.get(position).getSortLetters().charAt(0);
	  }

	  /**
	   * Scans rows in order for the first one whose upper-cased sort letters start with the given
	   * character code. For example, rows A, B, C, C and section 67 ('C') give 2; a letter with no
	   * rows gives -1.
	   */
	  @Override
	  @SuppressLint("DefaultLocale") public int getPositionForSection(int section) {
		    for (int i = 0; i < getCount(); i++) {
		    String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
		    if (firstChar == section) {
		      return i;
		    }
		     }
		     return -1;
	}

	  
	  /**
	   * Child views of one speaker row, filled once when the row is inflated.
	   */
	  static final class ViewHolder {
		  TextView tvLetter;
		  TextView tvName;
		  TextView tvPhone;
		  ImageView contact_photo;
		  TextView contact_id;
		  Button talk_btn;

		}

	  @Override
	  public Object[] getSections() {
		    return null;
	 }
	  //header state: 0 hidden, 1 shown, 2 pushed up
	  @Override
	  public int getPinnedHeaderState(int position) {
	    // Negative positions and an empty list give 0. Otherwise the result is 2 when the next
	    // item starts a new group: letters A, A, B give 1 at position 0 and 2 at position 1.
	    if (position < 0 || getCount() == 0) {
	      return 0;
	    }


	    if (isMove(position)) {
	      return 2;
	    } else {
	      return 1;
	    }
	  }

	  @Override
	  public void configurePinnedHeader(View headerView, int position, int alpha) {
	    // The header text is the sort letters of the item at the given position. An empty or null
	    // value leaves the header's previous text in place.
	    Speaker itemEntity = getItem(position);
	    String headerValue = itemEntity.getSortLetters();
		    if (!TextUtils.isEmpty(headerValue)) {
		      TextView headerTextView = (TextView) headerView .findViewById(R.id.header);
		      headerTextView.setText(headerValue);  
		      }

	  }
	  /**
	   * Returns true for the first row and for any row whose sort letters differ from the previous
	   * row's: letters A, A, B give true, false, true. Positions past the end and null letters
	   * give false.
	   */
	  private boolean needTitle(int position)
	{
	    if (position == 0) {
	      return true;
	    }
	    if (position < 0) {
	      return false;
	    }


	    Speaker currentItemEntity = null;
	    Speaker previousItemEntity = null;
	    if (position < list.size()) {
	      currentItemEntity = getItem(position);
	    }
	    if ((position - 1) < list.size()) {
	      previousItemEntity = getItem(position - 1);
	    }
	    if ((currentItemEntity == null) || (previousItemEntity == null)) {
	      return false;
	    }
	    String currentItemTitle =currentItemEntity.getSortLetters();
	    String previousItemTitle = previousItemEntity.getSortLetters();
	    if ((previousItemTitle == null) || (currentItemTitle == null)) {
	      return false;
	    }
	    if (!currentItemTitle.equals(previousItemTitle)) {
	      return true;
	    }
	    return false;
	}
	  /**
	   * Returns true when this item and the next both have sort letters and they differ, meaning
	   * this is the last row of its group. The final row has no next item and gives false.
	   */
	  private boolean isMove(int position) {
	    Speaker currentItemEntity = null;
	    Speaker nextItemEntity = null;
	    if (position < list.size()) {
	      currentItemEntity = getItem(position);
	    }
	    if ((position + 1) < list.size()) {
	      nextItemEntity = getItem(position + 1);
	    }
	    if ((currentItemEntity == null) || (nextItemEntity == null)) {
	      return false;
	    }
	    String currentItemTitle = currentItemEntity.getSortLetters();
	    String nextItemTitle =nextItemEntity.getSortLetters();
	    if ((currentItemTitle != null) && (nextItemTitle != null)
	        && (!currentItemTitle.equals(nextItemTitle))) {
	      return true;
	    }
	    return false;
	}
	}
