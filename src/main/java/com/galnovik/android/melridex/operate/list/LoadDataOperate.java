package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.runnables.SearchRunnable;
import com.galnovik.android.melridex.task.files.GetDataTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

/**
 * 载入列表数据：普通目录先从本地库读出（GetDataTask，读完后界面再向服务器同步该目录）；
 * 根目录下按类型筛选时向服务器请求筛选结果（FilterRunnable，29）；按文件名搜索时向服务器搜索
 * （SearchRunnable，24）。服务器结果由 onResponse 填入列表，按当前排序方式排好。
 * 上下文须是实现了 ListOperateCallback 与 ListParamsCallback 的界面。
 */
public class LoadDataOperate extends AbstractListOperate {

	private Details currentDetails;
	/** 一次性开关：设为 false 时下一次载入不显示等待提示，之后恢复为 true */
	private boolean canShowWait = true;
	private ListParamsCallback listParamsCallback;
	private GetDataTask task;
	private FilterRunnable fRunnable;
	private SearchRunnable sRunnable;
	/** 服务器结果的排序字段与方向 */
	private int sort = 0;
	private int order = 0;

	public LoadDataOperate(Context cxt) {
		this.cxt = cxt;
		this.callback = (ListOperateCallback) cxt;
		this.listParamsCallback = (ListParamsCallback) cxt;
	}

	public LoadDataOperate setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
		return this;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	private void showWait() {
		if (canShowWait) {
			listParamsCallback.showWait();
		} else {
			canShowWait = true;
		}
	}

	/**
	 * 载入当前目录。根目录且 filter 不为 0（全部）时按类型向服务器筛选，否则读本地库。
	 * 
	 * @param filter 0 全部，1..7 图片/文档/视频/音乐/应用/压缩包/收藏
	 * @param sort 排序字段，0 名称 1 时间
	 * @param order 排序方向，0 升序 1 降序
	 */
	public void startLoadData(int filter, int sort, int order) {
		this.sort = sort;
		this.order = order;
		showWait();
		if (filter != 0 && (currentDetails == null || "/".equals(currentDetails.getPath()))) {
			if (Utils.hasNoNet(cxt)) {
				listParamsCallback.hideWait();
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("type", filter);
			bundle.putInt("offset", 0);
			bundle.putInt("limit", listParamsCallback.getLimit());
			bundle.putInt("order", sort);
			bundle.putInt("mode", order);
			if (fRunnable == null) {
				fRunnable = new FilterRunnable(bundle, getOperationListener());
			} else {
				fRunnable.setData(bundle);
			}
			getmApplication().request(fRunnable);
		} else {
			cancel();
			Bundle bundle = new Bundle();
			bundle.putSerializable("detail", currentDetails);
			bundle.putInt("limit", listParamsCallback.getLimit());
			bundle.putInt("offset", 0);
			task = new GetDataTask(cxt, bundle);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
		}
	}

	/**
	 * 在当前目录（含子目录）中按文件名搜索，关键字在 currentDetails 的 msg 中。
	 */
	public void startSearch(int sort, int order) {
		this.sort = sort;
		this.order = order;
		showWait();
		if (Utils.hasNoNet(cxt)) {
			listParamsCallback.hideWait();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", currentDetails);
		bundle.putInt("limit", listParamsCallback.getLimit());
		if (sRunnable == null) {
			sRunnable = new SearchRunnable(bundle, getOperationListener());
		} else {
			sRunnable.setData(bundle);
		}
		getmApplication().request(sRunnable);
	}

	/**
	 * 放弃尚未完成的本地载入
	 */
	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onResponse(int reqID, Bundle data, boolean result, String msg, Object resultObj,
			MelridexServerException se) {
		// 筛选结果只属于根目录，用户已进入子目录时丢弃
		if (reqID == 29 && currentDetails != null && !"/".equals(currentDetails.getPath())) {
			return;
		}
		if (result) {
			if (resultObj != null) {
				@SuppressWarnings("unchecked")
				List<Entry> entries = (List<Entry>) resultObj;
				CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
				adapter.setNotifyOnChange(false);
				adapter.clear();
				for (Entry entry : entries) {
					Details item = new Details(entry);
					item.setStatus(1);
					// 不属于某一个目录，不存入本地库
					item.setParentID(-1);
					ActionDB.getThumbnail(MelridexContext.cxt, item);
					if (adapter.getPosition(item) < 0) {
						adapter.add(item);
					}
				}
				DetailsComparator comparator = new DetailsComparator();
				comparator.setSort(sort);
				comparator.setMode(order);
				adapter.sort(comparator);
			}
			notifyView();
		} else {
			httpFalse(se);
		}
		listParamsCallback.hideWait();
	}
}
