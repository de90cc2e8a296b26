/*
 * Fetches the share details for one path, as operation 49, through sharesMetadata. The overridden
 * run calls listFileStart, and handleOperation is empty. listFileStart sends one message: success
 * with the Shares, not-ok when it is null, or an exception message.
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

public class ShareListUserRunnable extends AbstractOperation {
	private String path;

	public ShareListUserRunnable(Bundle downloadBundle, OperationListener listener) {
		super(49, downloadBundle, listener);
		setData(downloadBundle);
	}

    /**
     * path is cast from the serializable "path" extra, so a non-String value throws
     * ClassCastException, and a missing key leaves it null for sharesMetadata.
     */
    public void setData(Bundle bundle){
    	super.setExtras(bundle);    	
		path = (String) bundle.getSerializable("path");		
    }
	
	@Override
	public void run() {

		MLog.d(this.getClass().getSimpleName(), "## start sharelistuser");
		listFileStart();
		MLog.d(this.getClass().getSimpleName(), "end ListFileBuilder ");
	}

	@Override
	protected void handleOperation() {
	}
	private void listFileStart(){
		try {
			// The two 1 ms sleeps act as cancellation points; an interrupted thread throws
			// InterruptedException, which is reported with the stop_thread text.
			Thread.sleep(1);
			Shares bean = MelridexContext.mApi.sharesMetadata(path);
			if (bean == null) {
				// A null reply is reported as not-ok with code 0 and the sharelistuser_false text.
				sendNotOlayMsg(0, mService.getString(R.string.sharelistuser_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, bean);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## sharelistuser is Force stop");
		}  catch (MelridexServerException e) {
			// A server exception keeps its own message; any other exception falls back to the
			// net_error text and is logged.
			sendExceptionMsg(e);
			 e.printStackTrace();
			 MLog.e(this.getClass().getSimpleName(), "## sharelistuser is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sharelistuser is wrong error info " + e.getMessage());
		}
	}
}
