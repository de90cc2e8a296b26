/*
 * Deletes one SMS history record on the server and reports the outcome through the
 * AbstractOperation message helpers. The constructor passes operation code 62 with a fresh empty
 * Bundle and stores the record through setData, which also caches its signature. run later sends
 * that signature to MelridexContext.mApi.smsdelete and, on success, hands the same SmsHistory
 * object back as the payload.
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

public class SmsHistoryDeleteRunnable extends AbstractOperation{
    
    String signature;
    SmsHistory smsHistory;

    public SmsHistoryDeleteRunnable(SmsHistory smsHistory, OperationListener listener) {
        super(62, new Bundle(), listener);
        setData(smsHistory);   
    }
    
    /**
     * Sets both fields together so signature always matches the stored record; a null argument
     * fails here on getSignature. Calling it again before run changes which record is deleted.
     */
    public void setData(SmsHistory smsHistoryDel){
        this.smsHistory = smsHistoryDel;
        signature = this.smsHistory.getSignature();
    }
    
    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start sms_history");
        this.smsHistoryStart();
        MLog.d(getClass().getSimpleName(), "end start sms_history ");
    }    
    
    @Override
    protected void handleOperation() {
    }
    
    /**
     * MelridexServerException is reported with its own message and any other exception with the
     * net_error string; both are also logged.
     */
    private void smsHistoryStart() {
        try{
            MelridexContext.mApi.smsdelete(signature);
            this.sendSuccessMsg(null, this.smsHistory);
        }catch (MelridexServerException e) {
            this.sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## deleteSmsHistory is wrong error info " + e.getMessage());
        }  catch (Exception e) {
            this.sendExceptionMsg(e, mService.getString(R.string.net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## deleteSmsHistory is wrong error info " + e.getMessage());
        }
    }
}
