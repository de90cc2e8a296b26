package com.galnovik.android.melridex.interf;

/**
 * 列表界面的查询参数（过滤、分页、排序）和等待提示
 */
public interface ListParamsCallback {

	int getFilter();

	void setFilter(int filter);

	int getLimit();

	void setLimit(int limit);

	int getOffset();

	void setOffset(int offset);

	int getSort();

	int getOrder();

	int getAction();

	void setAction(int action);

	/** 列表数据加载完成后更新界面，completed 为是否已加载完 */
	void notifyView(boolean completed);

	void showWait();

	/** 关闭等待提示，isShowEmpty 为是否显示空列表提示 */
	void hideWait(boolean isShowEmpty);

	void hideWait();
}
