/*
 * Entry point for a search box. It does not send requests itself. executeSearch trims the keyword
 * and records action 24. It stores the keyword in the current Details and hands off to the
 * filename or full-content operate from SearchOperateFactory. Its canShowWait flag and the sort
 * and order values from ListParamsCallback go along with the handoff.
 */
package com.galnovik.android.melridex.operate.search;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.SearchOperateFactory;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

public class SearchEntryOperate extends AbstractListOperate{
	private Details currentDetails;
	public boolean canShowWait=true;
	ListParamsCallback listParamsCallback;
	public SearchEntryOperate(Context cxt) {
		this.cxt=cxt;
		callback=(ListOperateCallback) cxt;
		listParamsCallback=(ListParamsCallback) cxt;
	}
	
	@Override
	public void onResponse(int workID, Bundle bundle, boolean result,
			String msg, Object obj, MelridexServerException sle) {
		
	}
	public boolean check() {
		// Both the inherited hasWorking check and network availability must pass, otherwise
		// executeSearch does nothing.
		return hasWorking() && !Utils.hasNoNet(cxt);
	}
	public void executeSearch(String msg, int modle){		
		if(check()){
			String keyword=StringUtils.trim(msg);
			// A keyword that is empty after trimming skips the search.
			if(!"".equalsIgnoreCase(keyword)){
				listParamsCallback.setAction(24);
				// setCurrentDetails must have been called first, since currentDetails starts as
				// null and this would throw NullPointerException.
				getCurrentDetails().setMsg(keyword);
				// A mode that matches neither constant still sets the action and keyword but
				// starts no search.
				if(modle==MelridexConst.SEARCH_FILENAME.intValue()){
					SearchOperateFactory.getInstance().getLoadDataOperate().setCanShowWait(isCanShowWait());
					SearchOperateFactory.getInstance().getLoadDataOperate().setCurrentDetails(getCurrentDetails())
					.startSearch(listParamsCallback.getSort(), listParamsCallback.getOrder());
				}else if(modle==MelridexConst.SEARCH_FULL_CONTENT.intValue()){
					SearchOperateFactory.getInstance().getFullSearchOperate().setCanShowWait(isCanShowWait());
					SearchOperateFactory.getInstance().getFullSearchOperate().setCurrentDetails(getCurrentDetails())
					.startSearch(listParamsCallback.getSort(), listParamsCallback.getOrder());
				}
			}
			
		}
	}
	public boolean isCanShowWait() {
		return canShowWait;
	}
	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}
	public Details getCurrentDetails() {
		return  currentDetails;
	}

	public SearchEntryOperate setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
		return this;
	}


}
