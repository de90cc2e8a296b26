/*
 * Asks the server for a count for the configured keys and forwards the result to a handler.
 * setParams stores isAll and keys. requestCount packs them into a bundle for a reused
 * CountRunnable and queues it under eventId, which defaults to 56. onResponse casts a successful
 * payload to Count and posts it as message 2.
 */
package com.galnovik.android.melridex.operate.autobackImage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.CountRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.beans.Count;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class CountOperate{
	Context cxt;
	Handler mHandler;
	List<Entry> listsEntries;
	CountRunnable cRunnable;
	boolean isRequested = false;//是否请求过
	private  boolean isAll = false;
	/**
	 * Starts as an empty array, so the bundle gets a non-null array unless setParams passes null.
	 */
	private  String[] keys = new String[0];
	private int eventId = 56;
	public CountOperate(Context cxt){
		this.cxt = cxt;
	}
	
    public void setEventId(int id) {
        this.eventId = id;
    }
	public void setOperateObject(Handler mHandler){
		this.mHandler = mHandler;
	}
	
	/**
	 * Returns this so that requestCount can be chained after it.
	 */
	public CountOperate setParams(boolean isAll,String[] keys){
		this.isAll = isAll;
		this.keys = keys;
		return this;
	}
	
	public void requestCount(){
		// With no network nothing is queued, and no message follows.
		if (!Utils.hasNoNet(cxt)) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isAll", isAll);
			bundle.putStringArray("keys", keys);
			if(cRunnable == null){
				 cRunnable = new CountRunnable(bundle, (OperationListener)cxt);	
			}else{
				cRunnable.setData(bundle);
			}
			cRunnable.setId(eventId);
			MelridexContext.application.request(cRunnable);
		}
	}

	public void onResponse(int id, Bundle data, boolean isMelridexSucess,
			String melridexErrCode, Object obj, MelridexServerException e) {
			if (!isMelridexSucess || obj == null) {
				return;
			}
			Count count =  (Count)obj;
				// The handler is optional here: if setOperateObject was never called, the count is
				// dropped silently.
				if(mHandler!=null){
					Message noImageCount = mHandler.obtainMessage(2,count);
					mHandler.sendMessage(noImageCount);
				}
	}
	
}
