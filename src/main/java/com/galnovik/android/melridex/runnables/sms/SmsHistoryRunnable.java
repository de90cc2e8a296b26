/*
 * Loads the SMS history record from the server and reports it through the AbstractOperation
 * message helpers, using operation code 43 and the caller's Bundle as extras. run brackets the
 * request with log lines and delegates to smsHistoryInfoStart; handleOperation does nothing.
 */
package com.galnovik.android.melridex.runnables.sms;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryRunnable extends AbstractOperation {
    public SmsHistoryRunnable(Bundle extras, OperationListener listener) {
        super(43, extras, listener);
        setData(extras);
    }

    public void setData(Bundle extras) {
        super.setExtras(extras);
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start sms_history");
        this.smsHistoryInfoStart();
        MLog.d(getClass().getSimpleName(), "end start sms_history ");
    }

    @Override
    protected void handleOperation() {
    }

    private void smsHistoryInfoStart() {
        try {
            SmsHistory ret = MelridexContext.mApi.smshistory();
            // A null record is not reported as an error: the listener gets sendNotOlayMsg with
            // code 0 and the sms_history_false text instead of a success message.
            if (ret == null) {
                this.sendNotOlayMsg(0, mService.getString(R.string.sms_history_false));
            } else {
                this.sendSuccessMsg(null, ret);
            }
        } catch (MelridexServerException e) {
            this.sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sms_history is wrong error info " + e.getMessage());
        } catch (Exception e) {
            this.sendExceptionMsg(e, mService.getString(R.string.net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sms_history is wrong error info " + e.getMessage());
        }
    }
}
