package com.galnovik.android.melridex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 传输列表的分页适配器, 页序即列表顺序(下载在前, 上传在后)。
 */
public class CloudFileFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public CloudFileFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
