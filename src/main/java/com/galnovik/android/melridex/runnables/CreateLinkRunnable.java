/*
 * Asks the server for a share link to the given names under path, logs its URL and sends the
 * MelridexLink to the listener. A null link is reported through sendNotOlayMsg with the
 * createdir_error3 text. Server errors keep their own message, and anything else is reported as
 * net_error.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.MelridexLink;
import com.melridex.client.exception.MelridexServerException;

public class CreateLinkRunnable extends AbstractOperation {
	private String path;
	private String[] names;
	public CreateLinkRunnable(Bundle bundle, OperationListener callback) {
		super(32, bundle, callback);
		setData(bundle);
	}
	
	/**
	 * All three values are read with getSerializable, so path must be a String, names a String[]
	 * and "action" an Integer. The action value is handed to setId as this operation's id.
	 */
	public void setData(Bundle extras) {
		super.setExtras(extras);
		path = (String) extras
				.getSerializable("path");
		names =(String[]) extras
				.getSerializable("names");
		
		Integer id =(Integer)extras
				.getSerializable("action");
		setId(id);
	}

	@Override
	public void handleOperation() {

		MLog.d(this.getClass().getSimpleName(), "## start CreateLinkBuilder ");

		createLinkStart();

		MLog.d(this.getClass().getSimpleName(), "end CreateLinkBuilder ");

	}

	private void createLinkStart() {
		MelridexLink ret = null;
		try {
    		/***************************  设置要访问的api和需要的数据   ****************************/
			ret = MelridexContext.mApi.link(path,names);
            // A null link from the API counts as a failure even though nothing was thrown.
            if(ret == null){
            	sendNotOlayMsg(0,mService.getString(R.string.createdir_error3));
            }else{
				MLog.i(CreateLinkRunnable.class.getName(), ret.getUrl());
				sendSuccessMsg(null, ret);            
			}
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## CreateLinkBuilder is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## CreateLinkBuilder is wrong error info " + e.getMessage());
		}
	}
}
