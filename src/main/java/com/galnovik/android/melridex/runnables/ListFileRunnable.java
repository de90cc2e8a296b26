/*
 * Fetches the metadata of one path, with its children up to a limit, and sends the resulting Entry
 * as the success payload. Unlike the filter and search operations, the work is done in an
 * overridden run(), so handleOperation is left empty. A null result, an interrupt, a server error
 * and any other failure each produce a different message.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

public class ListFileRunnable extends AbstractOperation {

	private String path;
	private int limit;

	public ListFileRunnable(Bundle extras, OperationListener dListener) {
		super(8, extras, dListener);
		this.setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);

		Details listDetail = (Details)extras.getSerializable("detail");
		path = listDetail.getPath();
		// The 10000 default applies only when the key is missing; an explicit 0 is passed through
		// as 0.
		limit = extras.getInt("limit", 10000);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName() , "## start listfile");
		listFileStart();
		MLog.d(this.getClass().getSimpleName() , "end ListFileBuilder ");
	}

	@Override
	protected void handleOperation() {
	}

	private void listFileStart() {
		try {

			Log.e("url", "path  " + path + "limit  " + limit);
			Entry fileEntry = MelridexContext.mApi.metadata(path, limit, null, true, null);
			// A null reply counts as a failed listing, not as an empty folder.
			if(fileEntry == null) {
				sendNotOlayMsg(0, mService.getString(R.string.listfile_false));
				return;
			}

			// This sleep throws InterruptedException if the thread was interrupted during the
			// metadata call. The stop is then reported with the stop_thread message instead of as
			// success.
			Thread.sleep(1);
			sendSuccessMsg(null, fileEntry);
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			MLog.d(this.getClass().getSimpleName() , "## listfile is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			MLog.e(this.getClass().getSimpleName() , "## listfile is wrong error info "+e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			MLog.e(this.getClass().getSimpleName() , "## listfile is wrong error info "+e.getMessage());
		}
	}
}
