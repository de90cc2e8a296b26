package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 已添加的收件人地址列表
 */
public class LinkEmailAdapter extends ArrayAdapter<String> {

	private List<String> datas;

	public LinkEmailAdapter(Context context, List<String> datas) {
		super(context, android.R.layout.simple_list_item_1, datas);
		this.datas = datas;
	}

	public List<String> getDatas() {
		return datas;
	}
}
