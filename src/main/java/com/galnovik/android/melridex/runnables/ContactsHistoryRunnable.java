/*
 * Pulls the contact history from the shared API and passes it to sendSuccessMsg with a fixed text.
 * The operation type comes from the caller instead of being fixed here.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.exception.MelridexException;

public class ContactsHistoryRunnable extends AbstractOperation {
	public ContactsHistoryRunnable(int operationType, Bundle bundle,
			OperationListener operationListener) {
		super(operationType, bundle, operationListener);
	}

	@Override
	protected void handleOperation() {
		try {
			LContactHistory contactHistory = MelridexContext.mApi.contacts2History();
			sendSuccessMsg("pull contact history success", contactHistory);
		} catch (MelridexException e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			MLog.e(this.getClass().getSimpleName(), "## ContactsHistory is wronging info: "
					+ e.getMessage());
		}
	}

}
