package com.galnovik.android.melridex.widget.ptrlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;

/**
 * 可下拉刷新、行可侧滑展开的列表。
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		InternalListView lv = new InternalListView(context, attrs);
		// 外层容器已占用布局里的 id，内部列表换成 android.R.id.list
		lv.setId(android.R.id.list);
		return lv;
	}

	/**
	 * 容器内部的侧滑列表，适配器据此判断是否需要 recycle 行状态。
	 */
	public static class InternalListView extends SwipeListView {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
