/*
 * Disbands the share at a path, as operation 48, through sharesDisband. The overridden run calls
 * shareDissove, and handleOperation does nothing. shareDissove sends a success with the Result, a
 * not-ok message when the Result is null, or an exception message.
 */
package com.galnovik.android.melridex.runnables.share;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Result;
import com.melridex.client.exception.MelridexServerException;

public class DisbandeShareRunnable extends AbstractOperation {
		String path;
		public DisbandeShareRunnable(Bundle downloadBundle, OperationListener listener) {
		super(48, downloadBundle, listener);
		setData(downloadBundle);
	}

	/**
	 * Only "path" is needed; it is read with getSerializable and cast, so a value of another type
	 * throws ClassCastException here.
	 */
	public void setData(Bundle bundle){
    	super.setExtras(bundle);    	
    	path = (String) bundle.getSerializable("path");		
    }
	
	
	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start shareDissove");
		shareDissove();
		MLog.d(this.getClass().getSimpleName(), "end Dissove ");
	}
	@Override
	protected void handleOperation() {
	}
	private void shareDissove() {
		try {
			// The 1 ms sleeps around the call let an interrupt stop the operation:
			// InterruptedException is caught below and reported with the stop_thread text.
			Thread.sleep(1);
			Result bean = MelridexContext.mApi.sharesDisband(path);
			if (bean == null) {
				// A null Result is reported with code 0 and the sharedisband_false text.
				sendNotOlayMsg(0, mService.getString(R.string.sharedisband_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, bean);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## sharedisband is Force stop");
		}  catch (MelridexServerException e) {
			// Server exceptions are passed on with their own message; everything else gets the
			// net_error text and a log entry.
			sendExceptionMsg(e);
			 e.printStackTrace();
			 MLog.e(this.getClass().getSimpleName(), "## sharedisband is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sharedisband is wrong error info " + e.getMessage());
		}
	}
}
