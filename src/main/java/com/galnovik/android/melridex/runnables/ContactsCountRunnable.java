/*
 * Fetches the remote contact count from the shared API and reports it through sendSuccessMsg, or
 * sends a network error on failure. The work happens in an overridden run(), which copies the
 * action read at construction into extras before the request. handleOperation() is left empty.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactCount;

import java.util.Date;

public class ContactsCountRunnable extends AbstractOperation {
	public static final String DEFAULT_SORT_ORDER = "id DESC";
	private int action;

	public ContactsCountRunnable(Bundle bundle, OperationListener operationListener,
			AbstractItemOperate parentOperate) {
		super(22, bundle, operationListener);
		setData(bundle, parentOperate);
	}

	public void setData(Bundle bundle, AbstractItemOperate parentOperate) {
		// A missing action defaults to 0; parentOperate is accepted but not stored.
		action = bundle.getInt("action", 0);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start contactsCountStart "
				+ new Date().getTime());
		extras.putInt("action", action);
		getContactsCount();
		MLog.d(this.getClass().getSimpleName(), "end contactsCountStart "
				+ new Date().getTime());
	}

	private void getContactsCount() {
		try {
			LContactCount contactCount = MelridexContext.mApi.getRemotecontactNum();
			sendSuccessMsg(null, contactCount);
		} catch (Exception error) {
			error.printStackTrace();
			sendExceptionMsg(error, mService.getString(R.string.net_error));
			MLog.e(this.getClass().getSimpleName(), "## restoreStart is wronging info: "
					+ error.getMessage());
		}
	}

	@Override
	protected void handleOperation() {

	}

}
