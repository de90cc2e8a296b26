/*
 * Shows a detail item's image in an image viewer, downloading it first when there is no local
 * copy. viewArtwork checks the preconditions, shows the wait dialog and calls view. That either
 * opens the existing file and dismisses the dialog, or starts the shared download operate with
 * action 40. After the download, onResponse forwards the result, records the local path and opens
 * the image. The context must implement WaitProgressOperateCallback, and the callback must
 * implement WaitOperateCallback.
 */
package com.galnovik.android.melridex.operate.detail;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.baseOperate.WaitAbstractOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.LocalApplicationUtil;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewArtworkOperate extends WaitAbstractOperate {

    Details details;
    SendmailRunnable runnable;
    FinishCallback fcallback;

    public ViewArtworkOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        this.waitCallback = (WaitOperateCallback) callback;
        this.waitProgressCallback = (WaitProgressOperateCallback) cxt;
    }

    public void viewArtwork(Details details) {
        // If any check fails nothing happens, including no wait dialog.
        if (hasWorking()
                && !Utils.hasNoNet(cxt) && !Utils.hasNoSdcard(cxt)) {
            this.details = details;
            getWaitProgressDialog().show();
            view(details);
        }
    }

    public void view(Details details) {
        // Download is skipped only when the object path is non-null and a file exists there.
        Boolean needDownload = true;
        if (details.getObjectPath() != null) {
            File file = new File(details.getObjectPath());
            if (file.exists()) {
                needDownload = false;
            }
        }
        if (!needDownload) {
            LocalApplicationUtil.imageView(cxt, details.getObjectPath());
            getWaitProgressDialog().dismiss();
        } else {
            List<Details> listDetail = new ArrayList<Details>();
            listDetail.add(details);
            // A one-item list is tagged with action 40 on the shared download operate before the
            // download starts.
            DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(40);
            DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(listDetail);
        }
    }

    @Override
    public void onResponse(int action, Bundle extras, boolean success, String content,
            Object result, MelridexServerException error) {
        if (success) {
            DetailOperateFactory.getInstance().getDownloadFileOperate().setNeedTipSuccess(false);
            DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(action, extras,
                    success, content, result, error);
            details.setSuccess(true);
            // The local path is the user's SD path followed by the item's path, so a later view
            // finds the file and skips the download.
            details.setObjectPath(MelridexContext.mSystemInfo.getUserSdPath() + details.getPath());
            LocalApplicationUtil.imageView(cxt, details.getObjectPath());
        } else {
            // details is used without a null check; a status of 7 suppresses the failure message.
            if (details.getStatus() != 7) {
                Utils.MessageBox(cxt, "下载失败!");
            }
        }
    }
}
