/*
 * Sends a ServerBean to the server through a ServerInfoRunnable queued on the application, but
 * only when the network check passes. The Context must also implement OperationListener.
 * onResponse is empty, so replies routed here are ignored.
 */
package com.galnovik.android.melridex.operate.login;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.info.ServerInfoRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

public class ServiceInfoOperate {

	ServerInfoRunnable runnable;
	Context cxt;

	public ServiceInfoOperate(Context cxt) {
		this.cxt = cxt;
	}

	public boolean check() {
		boolean result = true;
		if (Utils.hasNoNet(cxt)) {
			result = false;
		}
		return result;

	}
	public void info(ServerBean bean){
		if (check()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("serverBean", bean);
			// The runnable is built once and then reused. Each later call only replaces its Bundle
			// before queuing it again.
			if (runnable == null) {
				runnable = new ServerInfoRunnable(bundle, (OperationListener) cxt);
			} else {
				runnable.setData(bundle);
			}
			MelridexContext.application.request(runnable);
		}
	}
	
	/**
	 * Every argument is ignored. No dialog, message or state change follows a reply.
	 */
	public void onResponse(int RequestID, Bundle extras, boolean success, String response, Object obj, MelridexServerException err) {
	}

}
