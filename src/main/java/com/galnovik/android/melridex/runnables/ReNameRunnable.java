/*
 * Renames an entry on the server by moving it from its current path to the target path held in the
 * msg field of its Details, under operation code 15. handleOperation calls reNameStart, which
 * sends the Details back on success and the rename_false message when move returns null.
 * Interruption, server errors and other failures each get a distinct report, and the running flag
 * is cleared in every case.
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

public class ReNameRunnable extends AbstractOperation {

	private String fromPath;
	private String toPath;
	private Details details;

	public ReNameRunnable(Bundle extras, OperationListener listener) {
		super(15, extras, listener);
		setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		Details detail = (Details) extras.getSerializable("detail");
		fromPath = detail.getPath();
		// The new full path travels in the msg field of Details, not in a separate extra.
		toPath = detail.getMsg();
		details = detail;
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start ReNameBuilder ");
		reNameStart();
		MLog.d(getClass().getSimpleName(), "end ReNameBuilder ");
	}

	private void reNameStart() {
		try {
			Entry re = MelridexContext.mApi.move(fromPath, toPath);
			// A null Entry from move counts as a failed rename, even though no exception was
			// thrown.
			if (re == null) {
				details.setRunning(false);
				sendNotOlayMsg(0, mService.getString(R.string.rename_false));
			} else {
				Thread.sleep(10);
				sendSuccessMsg(null, details);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## ReNameBuilder is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info " + e.getMessage());
		} finally {
			// This runs after whichever message was sent, so the entry stays marked running until
			// reporting has finished.
			details.setRunning(false);
		}
	}
}
