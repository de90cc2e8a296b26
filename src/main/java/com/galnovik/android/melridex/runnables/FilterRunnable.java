/*
 * Runs one filtered listing query against the API with type, offset, limit, order and mode taken
 * from the bundle. The resulting Entry list is sent as the success payload. Server errors, IO
 * errors and other failures are each reported through the base class's exception messages.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class FilterRunnable extends AbstractOperation {

	private int type;
	private int offset;
	private int limit;
	private int order;
	private int mode;

	public FilterRunnable(Bundle extras, OperationListener dListener) {
		super(29, extras, dListener);
		this.setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);

		this.type = extras.getInt("type");
		this.offset = extras.getInt("offset");
		this.limit = extras.getInt("limit");
		// Bundle.getInt returns 0 for a missing key, so both a missing "limit" and an explicit 0
		// become 10000.
		if (this.limit == 0) {
			this.limit = 10000;
		}
		this.order = extras.getInt("order");
		this.mode = extras.getInt("mode");
	}

	@Override
	protected void handleOperation() {
		MLog.d(this.getClass().getSimpleName() , "## start FilterRunnable");
		try {
			List<Entry>  ret = MelridexContext.mApi.filter(type, offset, limit, order, mode, false);

			sendSuccessMsg(null, ret);

		} catch (MelridexServerException e) {
			// Server and IO exceptions carry their own message. Any other failure is reported with
			// the generic network-error string.
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException e) {
			sendExceptionMsg(e);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName() , "## DelRunnable is wrong error info "+e.getMessage());
		}
		MLog.d(this.getClass().getSimpleName() , "end FilterRunnable ");
	}

}
