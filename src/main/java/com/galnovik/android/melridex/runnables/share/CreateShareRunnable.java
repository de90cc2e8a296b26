/*
 * Creates a share of a path for the listed users, as operation 46, through sharesCreate. run is
 * overridden to do the work, and handleOperation is left empty. shareCreateStart reports one
 * outcome: the Result on success, a not-ok message for a null result, or an exception message.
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

public class CreateShareRunnable extends AbstractOperation {

	String path;
	
	String[] usernames;
	
	public CreateShareRunnable(Bundle downloadBundle, OperationListener listener) {
		super(46, downloadBundle, listener);
		setData(downloadBundle);
	}

    /**
     * The bundle is kept as extras, then path is cast from the serializable "path" entry and
     * usernames is read as a string array, null when absent.
     */
    public void setData(Bundle bundle){
    	super.setExtras(bundle);    	
		path = (String) bundle.getSerializable("path");
		usernames = bundle.getStringArray("usernames");		
    }
	@Override
	public void run() {

		MLog.d(this.getClass().getSimpleName(), "## start sharecreate");
		shareCreateStart();
		MLog.d(this.getClass().getSimpleName(), "end sharecreateBuilder ");
	}
	@Override
	protected void handleOperation() {
	}
	private void shareCreateStart() {
		try {
			// Sleeping 1 ms on each side of the call gives the thread a point where interruption
			// surfaces as InterruptedException, which is reported with the stop_thread text.
			Thread.sleep(1);
			Result result = MelridexContext.mApi.sharesCreate(path, usernames);

			if (result == null) {
				// A null Result sends code 0 with the sharecreate_false text rather than a
				// success.
				sendNotOlayMsg(0, mService.getString(R.string.sharecreate_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, result);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## sharecreate is Force stop");
		} catch (MelridexServerException e) {
			// A server exception supplies its own message, while any other exception is reported
			// with the net_error text.
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sharecreate is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sharecreate is wrong error info " + e.getMessage());
		}
	}
}
