/*
 * Upload operation that passes the fixed type 31, together with the given bundle and listener, to
 * UploaderRunnable.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.http.base.OperationListener;

public class AutoUploaderRunnable extends UploaderRunnable {

	public AutoUploaderRunnable(Bundle bundle, OperationListener operationListener) {
		super(Integer.valueOf(31), bundle, operationListener);
	}
}
