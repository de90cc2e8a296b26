/*
 * Asks the server whether a newer client version exists. run is overridden to do the work itself:
 * it selects the API server, calls checkUpGrade with the mobile platform string and the current
 * version, and delivers the UpGrade result through sendSuccessMsg. handleOperation has an empty
 * body.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.UpGrade;

/**
 * 检查版本升级
 */
public class UpGradeRunnable extends AbstractOperation {

	public UpGradeRunnable(Bundle bundle,  OperationListener listener) {
		super(21, bundle, listener);
	}
	@Override
	public void run() {
		MLog.d(getClass().getSimpleName(), "start UpGradeRunnable ");
		upGradeStart();
		MLog.d(getClass().getSimpleName(), "end UpGradeRunnable ");
	}

	@Override
	protected void handleOperation() {
		
	}
	
	/**
	 * Copies the URL chosen during server discovery into the API session. Without a URL it throws
	 * a RuntimeException, which upGradeStart reports as a network error.
	 */
	private void choseServer(){
		if (MelridexContext.mServerInfo.getUrl() == null) {
			throw new RuntimeException("获取登录连接失败!");
		} else {
			MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
		}
	}

	/**
	 * <p>
	 * 发送升级请求，将版本号通过api传递过去，返回 null 则服务器出错
	 * </p>
	 */
	private void upGradeStart() {
		try {
			// An interrupt during either short sleep lands in the InterruptedException branch and
			// is reported with the stop_thread message instead of net_error.
			Thread.sleep(10);
			choseServer();
			UpGrade result = MelridexContext.mApi.checkUpGrade(mService.getString(R.string.mobile), MelridexContext.mSystemInfo.getVersion());
			// A null result is reported as not-OK with code 0 and an empty message.
			if (result == null) {
				sendNotOlayMsg(0, "");
			} else {
				Thread.sleep(10);
				sendSuccessMsg(null, result);
			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## checkGrade is Force stop");
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## checkGrade error  " + e.getMessage());
		}
	}
}
