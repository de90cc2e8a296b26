/*
 * Fetches a list of entries through the API's filter call with kind 3, using paging, order, mode
 * and deleted-entry settings from the extras. It sends the list, or an error, to the
 * OperationListener. The constructor stores the settings through setData, and run then calls
 * listPhotoStart.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class VideoRunnable extends AbstractOperation {
    private String path;

    private int fileLimit;
    private int offset;
    private int order;
    private int mode;
    private boolean includeDeleted;

    public VideoRunnable(Bundle mExt, OperationListener mHandler) {
        super(71, mExt, mHandler);
        setData(mExt);
    }

    /**
     * Missing keys give defaults: limit 10000, includeDeleted false, and 0 for offset, order and
     * mode. The path stays empty when no Details is present.
     */
    public void setData(Bundle mExt) {
        super.setExtras(mExt);
        path = "";
        Details detail = (Details) mExt.getSerializable("detail");
        if (detail != null) {
            path = detail.getPath();
        }
        fileLimit = mExt.getInt("limit", 10000);
        offset = mExt.getInt("offset");
        order = mExt.getInt("order");
        mode = mExt.getInt("mode");
        includeDeleted = mExt.getBoolean("includeDeleted", false);
    }

    @Override
    protected void handleOperation() {
    }

    @Override
    public void run() {
        MLog.d(super.getClass().getSimpleName(),
                "## start listfile");
        listPhotoStart();
        MLog.d(super.getClass().getSimpleName(),
                "end ListFileBuilder ");
    }

    /**
     * A null list is reported as listfile_false and an interrupt as stop_thread. Server errors and
     * any other exception are reported through sendExceptionMsg and logged.
     */
    private void listPhotoStart() {

        try {
            List<Entry> result = MelridexContext.mApi.filter(3, offset,
                    fileLimit, order, mode, includeDeleted);
            if (result == null) {
                sendNotOlayMsg(0, mService.getString(R.string.listfile_false));
            } else {
                Thread.sleep(1);
                sendSuccessMsg(null, result);
            }
        } catch (InterruptedException e) {
            sendExceptionMsg(e, mService.getString(R.string.stop_thread));
            MLog.d(getClass().getSimpleName(), "## listfile is Force stop");
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            MLog.e(getClass().getSimpleName(),
                    "## listfile is wrong error info " + e.getMessage());
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.net_error));
            MLog.e(getClass().getSimpleName(),
                    "## listfile is wrong error info " + e.getMessage());
        }
    }
}
