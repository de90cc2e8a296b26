/*
 * Asks for one push message by ID and relays updates to the UI. pullMsgById stores the ID under
 * "msgId" through setExtras and submits a PushMsgRunnable with work ID 75. onMessage and
 * onProgress post to the callback's handler, with what code 1 for text and 2 for a percentage, and
 * refresh forwards to the callback.
 */
package com.galnovik.android.melridex.operate.push;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.PushMsgRunnable;
import com.melridex.client.exception.MelridexServerException;

public class PullMessageOperate extends AbstractItemOperate{
	public PullMessageOperate(Context cxt, ItemOperateCallback callback) {
		this.cxt=cxt;
		this.callback=callback;
	}
	@Override
	public void refresh() {
		callback.refresh();
	}
	@Override
	public void onResponse(int workID, Bundle bundle, boolean result,
			String msg, Object obj, MelridexServerException sle) {
		
	}
	public void pullMsgById(String msgid){
		Bundle bundle=new Bundle();
		bundle.putString("msgId", msgid);
		setExtras(bundle);
		// The inherited extras field is passed here, not the local bundle, so the request carries
		// whatever setExtras left in that field.
		MelridexContext.application.request(new PushMsgRunnable(75, extras, (OperationListener) cxt));
	}
	@Override
	public void onMessage(String msg){
		callback.getmHandler().sendMessage(callback.getmHandler().obtainMessage(1,msg));
	}
	@Override
	public void onProgress(int currentProgress,int totalSize){
		// The percentage is a float, e.g. 512 of 2048 gives 25.0. A totalSize of 0 gives Infinity,
		// or NaN when progress is also 0, instead of an exception, because float division does not
		// throw.
		float p=(currentProgress*100f/totalSize);
		callback.getmHandler().sendMessage(callback.getmHandler().obtainMessage(2,p));
	}
	
}
