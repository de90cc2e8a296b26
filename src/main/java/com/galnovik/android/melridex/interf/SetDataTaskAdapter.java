package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.model.Details;

import java.util.Comparator;
import java.util.List;

/**
 * SetDataTask 更新列表数据时使用的适配器接口
 */
public interface SetDataTaskAdapter {

	int getCount();

	Details getItem(int position);

	void setNotifyOnChange(boolean notifyOnChange);

	void sort(Comparator<? super Details> comparator);

	void remove(List<Details> list);

	void add(List<Details> list);
}
