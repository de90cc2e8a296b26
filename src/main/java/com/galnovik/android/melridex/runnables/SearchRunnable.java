/*
 * Runs a server-side search. The constructor pulls the folder path, search text and result limit
 * from the Bundle, and handleOperation passes them to MelridexContext.mApi.search. The returned
 * entry list goes out through sendSuccessMsg, and failures are routed to sendExceptionMsg by
 * exception type.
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
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class SearchRunnable extends AbstractOperation {
	private String path;// 父目录
	private String name;
	private int limit;

	public SearchRunnable(Bundle bundle, OperationListener listener) {
		super(24, bundle, listener);
		setData(bundle);
	}

	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		// The Bundle must carry a Details under "detail"; without it getPath is called on null and
		// the constructor throws.
		Details aimDetail = (Details) bundle.getSerializable("detail");
		// An empty path is replaced by the root, e.g. "" becomes "/" while "docs" stays "docs". A
		// null path stays null, because "".equals(null) is false.
		path = "".equals(aimDetail.getPath()) ? "/" : aimDetail.getPath();
		name = aimDetail.getMsg();
		// A Bundle without "limit" falls back to 0.
		limit = bundle.getInt("limit", 0);
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start SearchRunnable ");
		searchStart();
		MLog.d(getClass().getSimpleName(), "end SearchRunnable ");
	}
	
	/**
	 * Server and IO exceptions are forwarded with their own message. Any other failure, including
	 * a null result list hitting size(), is reported with the net_error string.
	 */
	private void searchStart() {
		try {
			Log.e("this", "发送搜索请求path"+path+"name"+name+"limit"+limit);
			List<Entry> result = MelridexContext.mApi.search(path, name, limit, false);
			Log.e("this", "发送搜索请求结果:"+result.size());
			sendSuccessMsg(null, result);
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException ie) {
			sendExceptionMsg(ie);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DelRunnable is wrong error info " + e.getMessage());
		}
	}
}
