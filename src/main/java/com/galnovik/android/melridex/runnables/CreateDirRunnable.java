/*
 * Creates a remote folder at the path held by the Details in extras and reports the returned
 * Entry, with the parent id as the success string. A null Entry is reported through sendNotOlayMsg
 * with the createdir_error3 text. Interruption, server errors and other failures each produce
 * their own exception message.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

public class CreateDirRunnable extends AbstractOperation {
	private Details details;
	private String path;
	public CreateDirRunnable(Bundle bundle, OperationListener callback) {
		super(9, bundle, callback);
		setData(bundle);
	}

	/**
	 * Requires a Serializable Details under "detail". Its path is copied once here, so later edits
	 * to the Details path are not used.
	 */
	public void setData(Bundle extras) {
		super.setExtras(extras);
		details = (Details) extras
				.getSerializable("detail");
		path = details.getPath();
	}

	@Override
	public void handleOperation() {

		MLog.d(this.getClass().getSimpleName(), "## start CreateDirBuilder ");

		createDirStart();

		MLog.d(this.getClass().getSimpleName(), "end CreateDirBuilder ");

	}

	private void createDirStart() {
		Entry ret = null;
		try {
    		/***************************  设置要访问的api和需要的数据   ****************************/
			ret = MelridexContext.mApi.createFolder(path);
            // The API can return null without throwing, and that case is reported as a failure
            // rather than a success.
            if(ret == null){
            	sendNotOlayMsg(0,mService.getString(R.string.createdir_error3));
            }else{
				// If the thread was interrupted, this sleep throws InterruptedException, which
				// sends a cancelled run to the stop_thread message instead of success.
				Thread.sleep(10);
				sendSuccessMsg(String.valueOf(details.getParentID()), ret);            
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(),
					"## CreateDirBuilder is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## CreateDirBuilder is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## CreateDirBuilder is wrong error info " + e.getMessage());
		}
	}

}
