package com.galnovik.android.melridex.widget.swipelistview;

/**
 * SwipeListView 的事件监听，按需覆盖。
 */
public abstract class BaseSwipeListViewListener {

	/**
	 * 点击了某一行的前景视图（未展开的行）。
	 * 
	 * @param position 适配器中的位置（不含列表头）
	 */
	public void onClickFrontView(int position) {
	}
}
