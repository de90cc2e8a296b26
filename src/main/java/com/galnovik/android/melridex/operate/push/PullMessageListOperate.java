/*
 * Requests the push-message history list. The constructor stores the context and a typed list
 * callback. getPushHistory passes an empty Bundle to setExtras and submits a PushMsgListRunnable
 * with work ID 76 to the application, with the context as the listener.
 */
package com.galnovik.android.melridex.operate.push;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.PushMsgListRunnable;
import com.melridex.client.beans.push.Message;
import com.melridex.client.exception.MelridexServerException;

public class PullMessageListOperate extends AbstractListOperate<Message> {
	public PullMessageListOperate(Context cxt, ListOperateCallback<Message> callback) {
		this.cxt=cxt;
		this.callback=callback;
	}
	public void getPushHistory(){
		Bundle bundle=new Bundle();
		setExtras(bundle);
		// The context is cast to OperationListener, so a context that does not implement it makes
		// this throw ClassCastException.
		MelridexContext.application.request(new PushMsgListRunnable(76, bundle, (OperationListener) cxt));
	}
	@Override
	public void onResponse(int workID, Bundle bundle, boolean result,
			String msg, Object obj, MelridexServerException sle) {
		
	}
}
