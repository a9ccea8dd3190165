/*
 * Adapts a list of fragments to a ViewPager: getCount reports the list size, or 0 for a null list,
 * and getItem returns the fragment at a position.
 */
package com.obdavex.summitplus.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * ViewPager碎片适配器：页面取自调用者的碎片列表（持有同一引用，列表变更后调用notifyDataSetChanged即可）
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<Fragment> fragmentList = null;

	public FragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// The support base class calls getItem only for positions with no fragment in the
		// FragmentManager yet, and reuses existing ones by tag.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
