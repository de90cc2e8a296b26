package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import com.galnovik.android.melridex.activity.BackupViewActivity;
import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

/**
 * 排序弹出菜单：按名称或时间、升序或降序。选中后记到界面的 sort/order 上（之后的载入都按它排），
 * 并立即按 DetailsComparator 重排当前列表。create 须在 show 之前调用。
 */
public class SortListOperate extends AbstractListOperate {

	private PopupWindow sortPopupWindow;
	private ListParamsCallback listParamsCallback;

	private static final int[] ITEMS = new int[] { R.id.sort_name_asc, R.id.sort_name_desc,
			R.id.sort_time_asc, R.id.sort_time_desc };

	public SortListOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		this.listParamsCallback = (ListParamsCallback) cxt;
	}

	/**
	 * 建立弹出菜单
	 */
	public void create() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.lw_popup_sort, null);
		sortPopupWindow = new PopupWindow(view, -2, -2, true);
		sortPopupWindow.setOutsideTouchable(true);
		sortPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = indexOf(v.getId());
				// 下标 0..3 依次为 名称升序、名称降序、时间升序、时间降序
				sortList(index / 2, index % 2);
				sortPopupWindow.dismiss();
			}
		};
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(listener);
		}
		markSelected();
	}

	/**
	 * 在 anchor 下方弹出
	 */
	public void show(View anchor) {
		markSelected();
		sortPopupWindow.showAsDropDown(anchor);
	}

	private int indexOf(int id) {
		for (int i = 0; i < ITEMS.length; i++) {
			if (ITEMS[i] == id) {
				return i;
			}
		}
		return 0;
	}

	private void markSelected() {
		int current = listParamsCallback.getSort() * 2 + listParamsCallback.getOrder();
		View view = sortPopupWindow.getContentView();
		for (int i = 0; i < ITEMS.length; i++) {
			view.findViewById(ITEMS[i]).setSelected(i == current);
		}
	}

	/**
	 * @param sort 0 名称 1 时间
	 * @param order 0 升序 1 降序
	 */
	private void sortList(int sort, int order) {
		if (cxt instanceof CloudFileActivity) {
			((CloudFileActivity) cxt).setSort(sort);
			((CloudFileActivity) cxt).setOrder(order);
		} else if (cxt instanceof BackupViewActivity) {
			((BackupViewActivity) cxt).setSort(sort);
			((BackupViewActivity) cxt).setOrder(order);
		}
		DetailsComparator comparator = new DetailsComparator();
		comparator.setSort(sort);
		comparator.setMode(order);
		@SuppressWarnings("unchecked")
		ArrayAdapter<Details> adapter = (ArrayAdapter<Details>) getAdapter();
		adapter.setNotifyOnChange(false);
		adapter.sort(comparator);
		notifyView();
	}

	/**
	 * 排序在本地完成，没有请求
	 */
	@Override
	public void onResponse(int reqID, Bundle data, boolean result, String msg, Object obj,
			MelridexServerException se) {
	}
}
