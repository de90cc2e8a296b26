package com.galnovik.android.melridex.widget.ptrlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新的普通列表。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// 外层容器已占用布局里的 id，内部列表换成 android.R.id.list
		lv.setId(android.R.id.list);
		return lv;
	}
}
