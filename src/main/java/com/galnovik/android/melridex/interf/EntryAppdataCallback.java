/*
 * Defines a callback that supplies a pager adapter and refreshes its view.
 */
package com.galnovik.android.melridex.interf;

import android.support.v4.view.PagerAdapter;

public interface EntryAppdataCallback {

	/**
	 * 返回适配器
	 */
    PagerAdapter getAdapter();


    /**
	 * 通知更新数据
	 */
	void notifyView();


}
