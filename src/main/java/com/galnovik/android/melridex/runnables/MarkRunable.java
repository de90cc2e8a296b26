/*
 * Uploads the remark of the "user" Details for its path and reports the server Result to the
 * listener, under operation code 7225. The constructor reads the path and remark. handleOperation
 * calls makeStart, which sends success only for Result code 0. A nonzero code or any exception
 * produces the same up_mark_no message.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Result;

public class MarkRunable extends AbstractOperation {

	private String fromPath;
	private String markString;
	Details detail = null;

	public MarkRunable(Bundle extras, OperationListener listener) {
		super(7225, extras, listener);
		setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		// The Details comes from the "user" key, not "detail"; if it is missing, the constructor
		// throws on the next line.
		detail = (Details) extras.getSerializable("user");
		fromPath = detail.getPath();
		markString = detail.getRemark();
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start markBuilder ");
		makeStart();
		MLog.d(getClass().getSimpleName(), "end ReNameBuilder ");
	}

	private void makeStart() {
		try {
			Thread.sleep(10);
			Result re = MelridexContext.mApi
					.uploadRemarks(fromPath, markString);
			if (re.getCode() == 0) {
				Thread.sleep(10);
				// The whole Result is sent as the success payload.
				sendSuccessMsg(null, re);
			} else {
				sendNotOlayMsg(0, mService.getString(R.string.up_mark_no));
			}
		} catch (Exception e) {
			sendNotOlayMsg(0, mService.getString(R.string.up_mark_no));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## ReNameBuilder is wrong error info " + e.getMessage());
		}
	}
}
