/*
 * Ignores responses and forwards both dialog getters to the public callback fields. This lets a
 * list operation hand out wait dialogs that another object owns. Each field must be assigned
 * before its getter is called, or the call throws NullPointerException.
 */
package com.galnovik.android.melridex.operate.baseOperate;

import android.os.Bundle;

import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.melridex.widget.load.WaitProgressDialog;
import com.melridex.client.exception.MelridexServerException;

public class WaitAbstractOperate extends AbstractListOperate implements WaitOperateCallback,WaitProgressOperateCallback {

	public WaitOperateCallback waitCallback;
	public WaitProgressOperateCallback waitProgressCallback;
	
	
	@Override
	public void onResponse(int id, Bundle data, boolean isMelridexSucess,
			String melridexErrCode, Object obj, MelridexServerException e) {
		
	}

	@Override
	public WaitDialog getWaitDialog() {
		return waitCallback.getWaitDialog();
	}

	@Override
	public WaitProgressDialog getWaitProgressDialog() {
		return waitProgressCallback.getWaitProgressDialog();
	}
	
	
}
