/*
 * Logs the message of any uncaught exception, then passes it on to the default handler that was
 * installed when this object was built.
 */
package com.galnovik.android.melridex.exception;

import android.util.Log;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public MyUncaughtExceptionHandler() {
		// Captured at construction, so create this before installing it as the default handler,
		// otherwise it would capture and call itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i(this.getClass().getSimpleName(), "-------" + ex.getMessage());
		if (defaultHandler != null) {  
			defaultHandler.uncaughtException(thread, ex);
		} 
	}
}
