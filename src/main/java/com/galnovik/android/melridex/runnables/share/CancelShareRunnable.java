/*
 * Removes the listed users from the share at a path, as operation 47, through sharesExclude. The
 * work runs from the overridden run, and handleOperation has an empty body. shareCancelStart makes
 * the call and sends one message: success with the Result, a not-ok message when the result is
 * null, or an exception message.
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

public class CancelShareRunnable extends AbstractOperation {
	String path;
	String[] usernames;
	
	public CancelShareRunnable(Bundle downloadBundle, OperationListener listener) {
		super(47, downloadBundle, listener);
		setData(downloadBundle);
	}

	/**
	 * path is read with getSerializable and cast, so a non-String value under "path" throws
	 * ClassCastException here; usernames is null if its key is absent.
	 */
	public void setData(Bundle bundle){
    	super.setExtras(bundle);    	
		path = (String) bundle.getSerializable("path");
		usernames = bundle.getStringArray("usernames");		
    }
	@Override
	public void run() {

		MLog.d(this.getClass().getSimpleName(), "## start shareshare_cancel");
		shareCancelStart();
		MLog.d(this.getClass().getSimpleName(), "end shareshare_cancelBuilder ");
	}
	@Override
	protected void handleOperation() {
	}
	private void shareCancelStart() {
		try {
			// Thread.sleep(1) before and after the call works as an interruption check: an
			// interrupted thread throws InterruptedException here and is reported with the
			// stop_thread text instead of a result.
			Thread.sleep(1);
			Result result = MelridexContext.mApi.sharesExclude(path, usernames);

			if (result == null) {
				// A null result is reported as not-ok with code 0 and the shareshare_cancel_false
				// text.
				sendNotOlayMsg(0, mService.getString(R.string.shareshare_cancel_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, result);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## shareshare_cancel is Force stop");
		} catch (MelridexServerException e) {
			// Server errors use the exception's own message; any other failure falls back to the
			// net_error text.
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## shareshare_cancel is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## shareshare_cancel is wrong error info " + e.getMessage());
		}
	}
}
