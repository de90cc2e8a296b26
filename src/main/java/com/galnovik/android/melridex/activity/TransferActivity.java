/*
 * Transfer screen with two swipeable pages, downloads first and uploads second, under a row of tab
 * headers. A tab's position among the header's children is also its page number, so header order
 * must match the fragment order. Tapping a tab or swiping a page both go through selected.
 * selected marks that tab, moves the shared indicator view under it, and changes the pager page
 * only when the change did not come from the pager itself.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galnovik.android.melridex.activity.base.BaseFragmentActivity;
import com.galnovik.android.melridex.adapter.CloudFileFragmentAdapter;
import com.galnovik.android.melridex.widget.transport.CloudDownloadFragment;
import com.galnovik.android.melridex.widget.transport.CloudUploadFragment;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.List;

public class TransferActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ArrayList<View> tabHeaderViews;
	private ViewGroup tabHeader;
	/**
	 * Its tag holds the index of the tab it currently sits under; it starts at 0.
	 */
	private View pageIndicator;
	private ViewPager pager;

	private CloudUploadFragment uploadFileListFragment;
	private CloudDownloadFragment downloadFileListFragment;

	private List<Fragment> fragments;
	private CloudFileFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lw_activity_transfer);

		tabHeader = (ViewGroup) findViewById(R.id.tabHeader);
		pageIndicator = findViewById(R.id.pageIndicator);
		pager = (ViewPager) findViewById(R.id.pager);

		initTab();
		initViewPager();
	}

	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		uploadFileListFragment = new CloudUploadFragment();
		downloadFileListFragment = new CloudDownloadFragment();
		// List order sets page order: download is page 0 and upload is page 1, matching tab header
		// children 0 and 1.
		fragments.add(downloadFileListFragment);
		fragments.add(uploadFileListFragment);
		adapter = new CloudFileFragmentAdapter(getSupportFragmentManager(),
				fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
	}

	private void initTab() {
		tabHeaderViews = new ArrayList<View>();

		pageIndicator.setTag(0);

		for (int i = 0; i < tabHeader.getChildCount(); i++) {
			View view = tabHeader.getChildAt(i);
			// The tag is the child's index and is later read as the pager page to show.
			view.setTag(i);
			view.setOnClickListener(onTabClicked);
			tabHeaderViews.add(tabHeader.getChildAt(i));
		}

		// Selecting tab 0 at start finds the indicator tag already 0, so the indicator is not
		// moved.
		selected(tabHeaderViews.get(0), false);

	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("this is the second activity!!");
	}

	private View.OnClickListener onTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selected(v, false);
		}

	};

	private void selected(View v, Boolean fromPager) {
		v.setSelected(true);
		int index = tabHeader.indexOfChild(v);

		int pageIndicatorIndex = (Integer) pageIndicator.getTag();

		// move the indicator under the selected tab
		if (pageIndicatorIndex != index) {
			ViewGroup parent = (ViewGroup) pageIndicator.getParent();
			// The indicator is a single view, so it must be detached from its current tab before
			// it is added to the chosen one. Each tab header child must be a ViewGroup for the
			// cast to work.
			parent.removeView(pageIndicator);
			((ViewGroup) v).addView(pageIndicator);
			pageIndicator.setTag(index);
		}

		for (int i = 0; i < tabHeader.getChildCount(); i++) {
			if (index != i) {
				tabHeader.getChildAt(i).setSelected(false);
			}
		}

		// Skipping setCurrentItem for pager-driven calls stops the pager from being set again to
		// the page it just reported.
		if (!fromPager) {
			pager.setCurrentItem((Integer) v.getTag());
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Relies on the tab headers and pages having the same count and order; a page without a
		// matching tab would go out of bounds here.
		View view = tabHeaderViews.get(position);
		selected(view, true);
	}
}
