/*
 * Asks the server for counts through mApi.count, using the isAll flag and key array taken from
 * extras, and sends the Count result to the listener. Server and IO exceptions are passed on with
 * their own message, and any other exception is reported with the generic net_error text.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.Count;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

public class CountRunnable extends AbstractOperation{
    private String[] keys;
    private boolean isAll;
    
    public CountRunnable(Bundle extras, OperationListener callback) {
        super(54, extras, callback);
        setData(extras);
    }
    
    /**
     * Also hands extras to the base class. A missing "keys" entry leaves keys null, and a missing
     * "isAll" reads as false.
     */
    public void setData(Bundle extras) {
        super.setExtras(extras);
        isAll = extras.getBoolean("isAll");
        keys = extras.getStringArray("keys");
    }

    protected void handleOperation() {
        MLog.d(this.getClass().getSimpleName(), "## start CountRunnable"+new Date().getTime());
        try {
            Count ret = MelridexContext.mApi.count(isAll, keys);
            sendSuccessMsg(null, ret);
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
        } catch (MelridexIOException e) {
            sendExceptionMsg(e);
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.net_error));
            e.printStackTrace();
            MLog.e(this.getClass().getSimpleName(), "## CountRunnable is wrong error info "+e.getMessage());
        }
        MLog.d(this.getClass().getSimpleName(), "end CountRunnable "+new Date().getTime());
    }
}
