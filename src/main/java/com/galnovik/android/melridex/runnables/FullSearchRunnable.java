/*
 * Runs a full search under a folder for the name stored in the Details message field. The matching
 * Entry list is sent as the success payload. Failures are split into server, IO and generic
 * network errors.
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
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class FullSearchRunnable extends AbstractOperation {

	private String path;
	private String name;
	private int limit;

	public FullSearchRunnable(Bundle extras, OperationListener dListener) {
		super(50, extras, dListener);
		setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);

		Details listDetail = (Details)extras.getSerializable("detail");
		// An empty path is replaced by "/" so the search starts at the root; any other path is
		// used as it is.
		this.path = "".equals(listDetail.getPath()) ? "/" : listDetail.getPath();
		name = listDetail.getMsg();
		// Unlike the other listing operations, a missing "limit" stays 0 here and is passed to
		// fullSearch unchanged.
		limit = extras.getInt("limit", 0);

	}

	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start FullSearchRunnable ");
		searchStart();
		MLog.d(this.getClass().getSimpleName(), "end FullSearchRunnable ");
	}

	private void searchStart() {
		try {
			List<Entry> entries = MelridexContext.mApi.fullSearch(path, name,
					limit, 150, false);
			// An interrupt during this sleep is not caught on its own. It falls to the generic
			// catch and is reported as a network error, not as a stopped thread.
			Thread.sleep(10);

			sendSuccessMsg(null, entries);
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException e) {
			sendExceptionMsg(e);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName() , "## FullSearchRunnable is wrong error info "+e.getMessage());
		}
	}
}
