/*
 * Moves the "detail" entry into the folder given by "toPath" on the server, keeping its name, and
 * sends the Details back on success. Server and IO exceptions are passed on without a custom
 * message, other exceptions get the net_error message, and the entry's running flag is cleared
 * whatever the outcome.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class MoveFileRunnable extends AbstractOperation {
	private String path;
	private String toPath;
	private Details details;
	
	public MoveFileRunnable(Bundle extras, OperationListener listener) {
		super(39, extras, listener);
		setData(extras);
	}
	
	public void setData(Bundle extras) {
		super.setExtras(extras);
		details = (Details) extras.getSerializable("detail");
		path = details.getPath();
		// The target is the folder, the platform separator and the entry name. Example: "/docs"
		// and "a.txt" give "/docs/a.txt" where the separator is "/".
		toPath = extras.getString("toPath")+File.separator+details.getName();
	}
	
	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start MoveFileBuilder ");
		moveFileStart();
		MLog.d(getClass().getSimpleName(), "end MoveFileBuilder ");
	}
	
	private void moveFileStart(){
		try {
			MelridexContext.mApi.move(path, toPath);
			Thread.sleep(1);
			sendSuccessMsg(null, details);
		} catch(MelridexServerException e){
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch(MelridexIOException sie){
			sendExceptionMsg(sie);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## MoveFileRunnable is wrong error info " + e.getMessage());
		} finally {
			// Runs after success and after every caught failure, so the flag is reset only once
			// the result has been reported.
			details.setRunning(false);
		}
	}
}
