/*
 * Lists filtered entries from the server and hands the list to the listener, under operation code
 * 71. setData copies the paging, order, mode and deleted-entry settings from the extras. The
 * listing runs from the overridden run method, while handleOperation is left empty. A null list is
 * reported as a listing failure, and interruption, server errors and other exceptions each get
 * their own report.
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

import java.util.List;

public class PhotoRunnable extends AbstractOperation {

	private String path;
	private int fileLimit;
	private int offset;
	private int order;
	private int mode;
	private boolean includeDeleted;

	public PhotoRunnable(Bundle extras, OperationListener listener) {
		super(71, extras, listener);
		setData(extras);
	}
	
	@Override
	protected void handleOperation() {
		
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		// Path defaults to empty and takes the Details path only when "detail" is present.
		path = "";
		Details details = (Details) extras.getSerializable("detail");
		if (details != null) {
			path = details.getPath();
		}

		// Missing keys fall back to a limit of 10000, to 0 for offset, order and mode, and to
		// false for includeDeleted.
		fileLimit = extras.getInt("limit", 10000);
		offset = extras.getInt("offset");
		order = extras.getInt("order");
		mode = extras.getInt("mode");

		includeDeleted = extras.getBoolean("includeDeleted", false);
	}

	@Override
	public void run() {
		MLog.d(getClass().getSimpleName(), "## start listfile");
		listPhotoStart();
		MLog.d(getClass().getSimpleName(), "end ListFileBuilder ");
	}

	private void listPhotoStart() {
		try {
			// Paging uses offset and fileLimit; order, mode and includeDeleted are passed through
			// unchanged.
			List<Entry> files = MelridexContext.mApi.filter(1, offset, fileLimit, order, mode, includeDeleted);
			// Only a null list counts as a failure; an empty list is still sent as success.
			if (files == null) {
				sendNotOlayMsg(0, mService.getString(R.string.listfile_false));
			} else {
				Thread.sleep(1);
				sendSuccessMsg(null, files);
			}
		} catch (InterruptedException e) {
			// Interruption is reported with the stop_thread message rather than the generic
			// network error.
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			MLog.d(getClass().getSimpleName(), "## listfile is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			MLog.e(getClass().getSimpleName(), "## listfile is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			MLog.e(getClass().getSimpleName(), "## listfile is wrong error info " + e.getMessage());
		}
	}
}
