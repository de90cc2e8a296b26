package com.galnovik.android.melridex.task.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.melridex.client.api.beans.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择的 文件夹
 * 
 * 
 */
public class SelectShareFolderTask extends AsyncTask<Object, Object, List<Details>> {
	Context cxt;
	ListOperateCallback callback;
	Handler handler;

	public SelectShareFolderTask(Context cxt, Handler handler) {
		this.cxt = cxt;
		// The context must implement ListOperateCallback, or this cast throws ClassCastException.
		this.callback = (ListOperateCallback) cxt;
		this.handler = handler;
	}

	@Override
	protected List<Details> doInBackground(Object... params) {
		// params[0] must be a List<Entry>. The cast is unchecked.
		List<Entry> list = (List<Entry>) params[0];
		List<Details> resultList = compareData(list);
		return resultList;
	}

	@Override
	protected void onPostExecute(List<Details> result) {
		if (result.size() > 0) {
			for (Details details : result) {
				callback.add(details);
			}
		}

		super.onPostExecute(result);
	}

	private List<Details> compareData(List<Entry> list) {
		List<Details> items = new ArrayList<Details>();
		try {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Entry item = list.get(i);
				// only plain folders, entry types 2 and 3 are skipped
				if (!item.isDir() || item.getType() == 2L || item.getType() == 3L) {
					continue;
				}
				Details additem = new Details(item);
				additem.setStatus(1);
				items.add(additem);
			}

			// The folder count is sent as what from the background thread, before onPostExecute
			// adds the items.
			Message message = handler.obtainMessage(items.size());
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

}
