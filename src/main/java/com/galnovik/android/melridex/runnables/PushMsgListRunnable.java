/*
 * Fetches the push message history and sends the whole PResult to the listener as the success
 * payload. A MelridexException is reported with its own message as the text.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.client.exception.MelridexException;

/**
 * Fetches the push message history. Only MelridexException is caught; anything else propagates out
 * of handleOperation.
 */
public class PushMsgListRunnable extends AbstractOperation{
	@Override
	protected void handleOperation(){
		try{
			PResult<Message> mesage = MelridexContext.mApi.pushMessageHistory();
			sendSuccessMsg(null, mesage);
			
		}catch(MelridexException e){
			e.printStackTrace();
			sendExceptionMsg(e, e.getMessage());
		}
	}

	/**
	 * The caller chooses the operation code, and no extras are read by this operation.
	 */
	public PushMsgListRunnable(int operation, Bundle extras, OperationListener listener) {
		super(operation, extras, listener);
	}

}
