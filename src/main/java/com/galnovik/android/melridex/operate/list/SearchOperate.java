package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.activity.CloudSearchActivity;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 列表界面的搜索入口：点击 btnSearch 打开搜索界面，在当前目录下按文件名或全文搜索
 * （搜索界面由 SearchOperateFactory 的操作完成）。界面上没有 btnSearch 时不做任何事。
 */
public class SearchOperate extends AbstractListOperate {

	private ListParamsCallback listParamsCallback;

	public SearchOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		this.listParamsCallback = (ListParamsCallback) cxt;
	}

	public void initSearch() {
		View entry = getActivity().findViewById(R.id.btnSearch);
		if (entry == null) {
			return;
		}
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(cxt, CloudSearchActivity.class);
				it.putExtra("detail", LocalNavigation.getInstance().getCurrentDetails());
				it.putExtra("sort", listParamsCallback.getSort());
				it.putExtra("order", listParamsCallback.getOrder());
				getActivity().startActivity(it);
			}
		});
	}

	/**
	 * 本身不发请求
	 */
	@Override
	public void onResponse(int reqID, Bundle data, boolean result, String msg, Object obj,
			MelridexServerException se) {
	}
}
