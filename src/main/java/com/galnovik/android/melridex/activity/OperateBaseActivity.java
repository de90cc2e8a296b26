/*
 * Base activity that implements ListOperateCallback without doing anything. Every callback is
 * empty, getAdapter and getBottomTools return null, and activityType reports
 * ACTIVITY_CLOUD_FILE_DETAIL, so a subclass overrides only the callbacks it needs.
 */
package com.galnovik.android.melridex.activity;

import android.view.View;
import android.widget.Adapter;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.interf.ListOperateCallback;

public class OperateBaseActivity<T> extends BaseHttpActivity implements ListOperateCallback<T> {

	@Override
	public void add(T detail) {
	}

	@Override
	public MyApplication getmApplication() {
		return super.getmApplication();
	}
	
	@Override
	public void initMHandler() {
		
	}

	@Override
	public void insert(T detail, Integer position) {

	}

	@Override
	public void remove(T detail) {

	}

	@Override
	public int activityType() {
		return MelridexConst.ACTIVITY_CLOUD_FILE_DETAIL;
	}

	@Override
	public void notifyView() {

	}

	@Override
	public void closeOpenedItems() {

	}

	@Override
	public Adapter getAdapter() {
		// Callers get null here unless a subclass supplies an adapter, and the same holds for
		// getBottomTools.
		return null;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public View getBottomTools() {
		return null;
	}

}
