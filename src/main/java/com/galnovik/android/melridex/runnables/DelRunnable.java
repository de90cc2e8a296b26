/*
 * Deletes the remote item at the Details path and returns that same Details object as the success
 * payload. Server and IO exceptions keep their own message, and other failures become net_error.
 * The finally block clears the running flag on both success and failure.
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

public class DelRunnable extends AbstractOperation{
    private Details details;
    private String path;
    
    public DelRunnable(Bundle extras, OperationListener callback) {
        super(16, extras, callback);
        setData(extras);
    }
    
    /**
     * Requires a Serializable Details under "detail", and its path is copied here.
     */
    public void setData(Bundle extras) {
        super.setExtras(extras);
        details = (Details) extras
                .getSerializable("detail");
        path = details.getPath();
    }

    @Override
    public void handleOperation() {
        MLog.d(this.getClass().getSimpleName(), "## start DelBuilder ");
        delStart();
        MLog.d(this.getClass().getSimpleName(), "end DelBuilder ");
    }

    private void delStart() {
        try {
            MelridexContext.mApi.delete(path);
            // An interrupt at this point throws InterruptedException, which the generic catch
            // reports as net_error.
            Thread.sleep(1);
            sendSuccessMsg(null, details);
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
        } catch (MelridexIOException e) {
            sendExceptionMsg(e);
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.net_error));
            e.printStackTrace();
            MLog.e(this.getClass().getSimpleName(),
                    "## DelRunnable is wrong error info " + e.getMessage());
        } finally {
            details.setRunning(false);
        }
    }
}
