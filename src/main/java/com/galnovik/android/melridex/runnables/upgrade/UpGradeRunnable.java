/*
 * Asks the server whether a newer client build exists and reports the answer through the
 * AbstractOperation message helpers under operation code 21. upGradeStart first points the API
 * session at the URL held in MelridexContext.mServerInfo through choseServer. It then calls
 * checkUpGrade with the mobile string resource and the current version from
 * MelridexContext.mSystemInfo.
 */
package com.galnovik.android.melridex.runnables.upgrade;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.UpGrade;

public class UpGradeRunnable extends AbstractOperation {

    public UpGradeRunnable(Bundle extras, OperationListener listener) {
        super(21, extras, listener);
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "start UpGradeRunnable ");
        this.upGradeStart();
        MLog.d(getClass().getSimpleName(), "end UpGradeRunnable ");
    }

    @Override
    protected void handleOperation() {
    }

    /**
     * A null URL throws a RuntimeException, which the generic catch in upGradeStart reports with
     * the net_error text.
     */
    private void choseServer() {
        if (MelridexContext.mServerInfo.getUrl() == null) {
            throw new RuntimeException("获取登录连接失败!");
        }
        MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
    }

    private void upGradeStart() {
        try {
            // The short sleep lets a pending interrupt surface as InterruptedException, which is
            // reported with the stop_thread text rather than net_error.
            Thread.sleep(10);
            choseServer();
            UpGrade result = MelridexContext.mApi.checkUpGrade(
                    mService.getString(R.string.mobile),
                    MelridexContext.mSystemInfo.getVersion());
            // A null result is reported through sendNotOlayMsg with code 0 and an empty message.
            if (result == null) {
                this.sendNotOlayMsg(0, "");
            } else {
                Thread.sleep(10);
                this.sendSuccessMsg(null, result);
            }
        } catch (InterruptedException e) {
            this.sendExceptionMsg(e, mService.getString(R.string.stop_thread));
            MLog.d(getClass().getSimpleName(), "## checkGrade is Force stop");
        } catch (Exception e) {
            this.sendExceptionMsg(e, mService.getString(R.string.net_error));
            MLog.e(getClass().getSimpleName(), "## checkGrade error  " + e.getMessage());
        }
    }
}
