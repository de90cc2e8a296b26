/*
 * Fetches one push message by the "msgId" string in the extras and sends the returned PResult to
 * the listener. A MelridexException is reported with its own message, and the caller supplies the
 * operation code.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.client.exception.MelridexException;

public class PushMsgRunnable extends AbstractOperation{

	@Override
	protected void handleOperation(){
		try{
			Bundle data= getExtras();
			// Bundle.getString returns null for a missing "msgId", and that null is passed on to
			// pushMessage.
			PResult<Message> mesage = MelridexContext.mApi.pushMessage(data.getString("msgId"));
			sendSuccessMsg(null, mesage);
			
		}catch(MelridexException e){
			e.printStackTrace();
			sendExceptionMsg(e, e.getMessage());
		}
	}
	public PushMsgRunnable(int operation, Bundle extras, OperationListener listener) {
		super(operation, extras, listener);
	}
}
