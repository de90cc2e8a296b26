/*
 * Changes the account password through the API as operation 65, passing the returned Result to the
 * listener on success or an exception message on failure.
 */
package com.galnovik.android.melridex.runnables.setting;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Result;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

public class ModifyPasswordRunnable extends AbstractOperation {

	String olderPwd;
	String newPwd;
	public ModifyPasswordRunnable(Bundle feedBundle, OperationListener listener) {
		super(65, feedBundle, listener);
		setData(feedBundle);
	}

	/**
	 * olderPwd and newPwd come straight from the bundle; missing keys give null, which is passed
	 * on without a check.
	 */
	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		olderPwd = bundle.getString("olderPwd");
		newPwd = bundle.getString("newPwd");
	}

	@Override
	protected void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start FeedbackRunnable");
		try {
			// The Result goes to the listener as it is, even if null. Server and IO exceptions
			// pass their own message, and any other failure uses the net_error text.
			Result result = MelridexContext.mApi.modifyPassword(olderPwd,newPwd);
			sendSuccessMsg(null, result);
		}  catch (MelridexServerException e) {
			sendExceptionMsg(e);
			 e.printStackTrace();
		}catch (MelridexIOException e) {
			sendExceptionMsg(e);			
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## DelRunnable is wrong error info " + e.getMessage());
		}
		MLog.d(this.getClass().getSimpleName(), "end FeedbackRunnable ");
	}

}
