package com.galnovik.android.melridex.interf.list;

import com.galnovik.android.melridex.model.Details;

/**
 * 列表界面提供的查询：某一项是否已在列表中
 */
public interface ListAdapterCallback {

	boolean isExist(Details details);
}
