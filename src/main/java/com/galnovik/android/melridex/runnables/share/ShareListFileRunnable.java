/*
 * Fetches the list of shares for the current account, as operation 45, through shares() with no
 * arguments. run is overridden to call listFileStart, and handleOperation stays empty. One message
 * results: success carrying the Shares, not-ok for a null reply, or an exception message.
 */
package com.galnovik.android.melridex.runnables.share;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.exception.MelridexServerException;

public class ShareListFileRunnable extends AbstractOperation {

	public ShareListFileRunnable(Bundle downloadBundle, OperationListener listener) {
		super(45, downloadBundle, listener);
		setData(downloadBundle);
	}

    /**
     * No values are read here, because shares() takes no arguments; the bundle is only stored as
     * extras.
     */
    public void setData(Bundle bundle){
    	super.setExtras(bundle);    	
    }
	
	@Override
	public void run() {

		MLog.d(this.getClass().getSimpleName(), "## start sharelistUserfile");
		listFileStart();
		MLog.d(this.getClass().getSimpleName(), "end ShareListtUserBuilder ");
	}
	@Override
	protected void handleOperation() {
	}
	
	private void listFileStart() {
		try {
			// Each Thread.sleep(1) is a point where a pending interrupt throws
			// InterruptedException, reported with the stop_thread text.
			Thread.sleep(1);
			Shares bean = MelridexContext.mApi.shares();
			if (bean == null) {
				// A null Shares reply becomes a not-ok message with code 0 and the
				// sharelistfile_false text.
				sendNotOlayMsg(0, mService.getString(R.string.sharelistfile_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, bean);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## sharelistfile is Force stop");
		}  catch (MelridexServerException e) {
			// Server errors report the exception's own message; any other failure is reported with
			// the net_error text.
			sendExceptionMsg(e);
			 e.printStackTrace();
			 MLog.e(this.getClass().getSimpleName(), "## sharelistfile is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sharelistfile is wrong error info " + e.getMessage());
		}
	}

}
