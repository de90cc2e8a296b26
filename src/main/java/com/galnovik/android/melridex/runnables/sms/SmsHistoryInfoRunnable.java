/*
 * Fetches an SMS history info string from the server on a worker thread and reports it through the
 * AbstractOperation message helpers. The constructor passes operation code 63 with the caller's
 * Bundle, which setData stores again through setExtras. run logs a start marker, calls
 * smsHistoryStart, which makes the request, and logs an end marker; handleOperation is empty, so
 * the request happens only through run.
 */
package com.galnovik.android.melridex.runnables.sms;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryInfoRunnable extends AbstractOperation {
    public SmsHistoryInfoRunnable(Bundle extras, OperationListener listener) {
        super(63, extras, listener);
        setData(extras);
    }

    /**
     * Only forwards to setExtras, so the extras can be replaced before run without building a new
     * operation.
     */
    public void setData(Bundle extras) {
        super.setExtras(extras);
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start sms_history_info");
        this.smsHistoryStart();
        MLog.d(getClass().getSimpleName(), "end start sms_history_info ");
    }

    @Override
    protected void handleOperation() {
    }

    /**
     * The success payload is the raw string from smshistoryInfo, passed on unparsed.
     * MelridexServerException keeps its own message. Every other exception is reported as
     * net_error.
     */
    private void smsHistoryStart() {
        try {
            String updatedTime = MelridexContext.mApi.smshistoryInfo();
            this.sendSuccessMsg(null, updatedTime);
        }catch (MelridexServerException e) {
            this.sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sms_history_info is wrong error info " + e.getMessage());
        } catch (Exception e) {
            this.sendExceptionMsg(e, mService.getString(R.string.net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sms_history_info is wrong error info " + e.getMessage());
        }
    }
}
