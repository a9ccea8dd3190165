/*
 * Shows the account side menu: the user's name and photo at the top, and a list of entries built
 * from the string_login_columns array. initListView rebuilds that list according to whether
 * USER_INFO is valid or temporary. handleMessage reacts to login_success, is_userinfo_ok and
 * logout_success by changing the header's text, layout and photo, then rebuilding the list. The
 * header views are looked up in onCreateView, which runs before onActivityCreated calls
 * initListView, so the fields are set by the time the list is built.
 */
package com.obdavex.summitplus.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.summitplus.app.R;
import com.obdavex.summitplus.app.adapter.SummitInfoAdapter;
import com.obdavex.summitplus.app.base.BaseFragment;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.model.SummitInfo;
import com.obdavex.summitplus.app.util.ImageCacheTools;
import com.obdavex.summitplus.app.util.MLog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MenuRightFragment extends BaseFragment {
	protected static final String TAG = MenuRightFragment.class.getName();
	private TextView my_name = null;
	private TextView login_tv = null;
	private ImageView my_photo = null;
	private SummitInfoAdapter summitInfoAdapter = null;
	/**
	 * Cleared and refilled in place by initListView, and the adapter is rebound after each refill.
	 */
	private List<SummitInfo> list = new ArrayList<SummitInfo>();
	private RelativeLayout logout_btn_layout = null;
	
	public MenuRightFragment() {
		super();
	}

	public MenuRightFragment(int resourceId, boolean isListView, String className) {
		super(resourceId, isListView, className);
	}

	/**
	 * The resid is kept only as the "value" argument; the layout is always menu_right_fragment.
	 */
	public static MenuRightFragment newInstance(int resid) {
		 MenuRightFragment menuRightFragment = new MenuRightFragment(R.layout.menu_right_fragment, true, TAG);
	     Bundle bundle = new Bundle();
	     bundle.putInt("value", resid);
	     menuRightFragment.setArguments(bundle);
	     
	     return menuRightFragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainApplication.RIGHT_FRAGMENT = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		logout_btn_layout = (RelativeLayout)rootView.findViewById(R.id.logout_btn_layout);
		my_name = (TextView)rootView.findViewById(R.id.my_name);
		login_tv = (TextView)rootView.findViewById(R.id.login_tv);
		my_photo = (ImageView)rootView.findViewById(R.id.my_photo);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListView();
	}
	
	public void initListView() {
		// Clearing first stops repeated calls from adding the same entries twice.
		if (list == null) {
			list = new ArrayList<SummitInfo>();
		} else {
			list.clear();
		}
		String[] columns = getResources().getStringArray(R.array.string_login_columns);
		
		// Valid users and temporary users both get the full list and the logout button.
		if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isValidate()) {
			visibleMore(columns);
		} else if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.isTemp()) {
			visibleMore(columns);
		} else {
			// Guests only get the login entry
			SummitInfo summitInfo = new SummitInfo(6);
			// The single entry uses view type 6, id 0 and the title at index 2, so the array needs
			// at least three items.
			summitInfo.setId(0);
			summitInfo.setTitle(columns[2]);
			list.add(summitInfo);
			logout_btn_layout.setVisibility(View.GONE);
		}
		
		summitInfoAdapter = (SummitInfoAdapter)updateAdapter(this, summitInfoAdapter, listView, list);
	}
	
	public void visibleMore(String[] columns) {
		// Item 0 gets type 8 and each later item i gets type i + 4. With three titles, the types
		// are 8, 5 and 6, and the ids are 0, 1 and 2.
		for(int i = 0; i < columns.length; i++) {
			SummitInfo summitInfo = null;
			if(i == 0) summitInfo = new SummitInfo(i + 8);
			else summitInfo = new SummitInfo(i + 4);
			summitInfo.setId(i);
			summitInfo.setTitle(columns[i]);
			list.add(summitInfo);
		}
		logout_btn_layout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(msg != null && msg.obj != null) {
			MLog.logInfo(TAG, "menuRightFragment " + msg.obj.toString() + " is update");
		}
		// On login, the name is centered vertically to the right of the photo and the login hint
		// is hidden. is_userinfo_ok is then queued to load the photo, and the list is rebuilt.
		if(msg != null && msg.obj != null && msg.obj.toString().trim().equals("login_success")) {
			my_name.setText(MainApplication.USER_INFO.getTelephone());
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) getResources().getDimension(R.dimen.size_15);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, my_photo.getId());
			my_name.setLayoutParams(layoutParams);
			login_tv.setVisibility(View.GONE);
			sendMessage("is_userinfo_ok");
			initListView();
		} else if(msg != null && msg.obj != null && msg.obj.toString().trim().equals("is_userinfo_ok")) {
			my_name.setText(MainApplication.USER_INFO.getTelephone());
			// The photo is looked up in this order: the bitmap already on USER_INFO, then an SD
			// card image in user_logo keyed by the telephone number, which is saved back onto
			// USER_INFO, and finally the default contact drawable.
			if(MainApplication.USER_INFO != null && MainApplication.USER_INFO.getBitmap() != null) {
				my_photo.setImageBitmap(MainApplication.USER_INFO.getBitmap());
			} else {
				Bitmap bitmap = imageCacheTools.readBitmapForSDCard(MainApplication.USER_INFO.getTelephone(), "user_logo", my_photo.getWidth(), my_photo.getHeight());
				if(bitmap != null) {
					my_photo.setImageBitmap(bitmap);
					MainApplication.USER_INFO.setBitmap(bitmap);
				} else {
					my_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo, my_photo.getWidth(), my_photo.getHeight()));
				}
			}
		} else if(msg != null && msg.obj != null && msg.obj.toString().trim().equals("logout_success")) {
			// Logout undoes the login layout: the guest name is aligned to the parent's top, the
			// login hint is shown, the default photo is set, and the list is rebuilt from
			// USER_INFO.
			my_name.setText(getString(R.string.string_guest));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) getResources().getDimension(R.dimen.size_15);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, my_photo.getId());
			my_name.setLayoutParams(layoutParams);
			login_tv.setVisibility(View.VISIBLE);
			my_photo.setImageBitmap(ImageCacheTools.readBitmap(R.drawable.contact_photo, my_photo.getWidth(), my_photo.getHeight()));
			initListView();
		}
	}
	
	@Override
	public void updateUI(Context context, String params, Intent intent) {
		super.updateUI(context, params, intent);
	}

	public SummitInfoAdapter getSummitInfoAdapter() {
		return summitInfoAdapter;
	}

	public void setSummitInfoAdapter(SummitInfoAdapter summitInfoAdapter) {
		this.summitInfoAdapter = summitInfoAdapter;
	}

	public ImageView getMy_photo() {
		return my_photo;
	}

	public void setMy_photo(ImageView my_photo) {
		this.my_photo = my_photo;
	}
}
