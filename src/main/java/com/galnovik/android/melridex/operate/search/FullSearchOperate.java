/*
 * Runs a full-content search and merges its results into the list adapter. startSearch shows a
 * wait indicator unless it was turned off for one call. When a network is present, it packs the
 * current Details with limit, order and mode into a Bundle and submits a reused
 * FullSearchRunnable. The reply reaches onFilterFileCompleted through onResponse. That method
 * hides the indicator, adds each returned Entry whose lowercase path is not already indexed, and
 * refreshes the view. The constructing context must implement both ListOperateCallback and
 * ListParamsCallback.
 */
package com.galnovik.android.melridex.operate.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.runnables.FullSearchRunnable;
import com.galnovik.android.melridex.task.files.GetDataTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.HashMap;
import java.util.List;

public class FullSearchOperate extends AbstractListOperate {
	int action;
	Details currentDetails;
	FilterRunnable fRunnable;
	Handler handler;
	GetDataTask task;
	FullSearchRunnable sRunnable;
	/**
	 * setCanShowWait(false) skips the wait indicator for one search only, because startSearch sets
	 * this back to true.
	 */
	public boolean canShowWait=true;
	ListParamsCallback listParamsCallback;
	
	public FullSearchOperate(Context cxt) {
		this.cxt=cxt;
		callback=(ListOperateCallback) cxt;
		listParamsCallback=(ListParamsCallback) cxt;
	}
	@Override
	public void onResponse(int workID, Bundle bundle, boolean result,
			String msg, Object obj, MelridexServerException sle) {
		
		onFilterFileCompleted(result, bundle, obj, sle);
	}
	public void startSearch(int order,int mode){		
		if(isCanShowWait()){
			listParamsCallback.showWait();
		}else{
			canShowWait=true;
		}
		if(!Utils.hasNoNet(cxt)){			
			Details details=getCurrentDetails();
			Bundle bundle=new Bundle();
			bundle.putSerializable("detail", details);
			bundle.putInt("limit", 10000);
			bundle.putInt("order", order);
			bundle.putInt("mode", mode);
			// A single runnable is kept and refreshed with setData on later searches instead of
			// being rebuilt.
			if(sRunnable==null){
				sRunnable=new FullSearchRunnable(bundle,getOperationListener());
			}else{
				sRunnable.setData(bundle);
			}
			getmApplication().request(sRunnable);
		}
	}
	public void onFilterFileCompleted(boolean result, Bundle bundle,	Object obj, MelridexServerException sle){
		// The indicator is hidden first, so it goes away on success, on failure and on an empty
		// payload alike.
		listParamsCallback.hideWait();
		if (result)
		{
			// A successful reply with no payload returns early and skips notifyView. A failed
			// reply still reaches notifyView.
			if (obj == null){				
				return;
			}

			List<Entry> entries = (List<Entry>) obj;
			Details detail;
			HashMap<String, Integer> hs = new HashMap<String, Integer>();
			CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
			adapter.clear();
			int size =  adapter.getCount();
			for (int i = 0; i < size; i++)
			{
				detail = (Details) adapter.getItem(i);
				// Paths are lowercased, so paths that differ only in case count as the same entry.
				hs.put(detail.getPath().toLowerCase(), i);
			}
			for (Entry item : entries)
			{
				Details additem = new Details(item);
				if (!hs.containsKey(additem.getPath().toLowerCase()))
				{				
					// Each new row gets status 1 and parent ID -1, and its thumbnail is looked up
					// before it is added.
					additem.setStatus(1);
					additem.setParentID(-1);
					ActionDB.getThumbnail(cxt, additem);
					adapter.add(additem);
				}
			}			
			hs.clear();
		}
		notifyView();
	}
	
	public boolean isCanShowWait() {
		return canShowWait;
	}
	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}
	public Details getCurrentDetails() {
		return currentDetails;
	}
	/**
	 * This returns this so callers can chain startSearch, as SearchEntryOperate does.
	 */
	public FullSearchOperate setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
		return this;
	}
}
