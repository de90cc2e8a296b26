/*
 * Sets a detail item's image as the wallpaper, downloading it first when there is no local copy.
 * executeWallpaper checks the preconditions, shows the wait dialog and calls setWallpaper. That
 * either applies the existing file and dismisses the dialog, or starts the shared download operate
 * with action 41. After the download, onResponse forwards the result, records the local path and
 * applies the wallpaper. The context must implement WaitProgressOperateCallback, and the callback
 * must implement WaitOperateCallback.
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

public class SetWallpaperOperate extends WaitAbstractOperate {

    Details details;
    SendmailRunnable runnable;
    FinishCallback fcallback;

    public SetWallpaperOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        this.waitCallback = (WaitOperateCallback) callback;
        this.waitProgressCallback = (WaitProgressOperateCallback) cxt;
    }

    public void executeWallpaper(Details details) {
        // If any check fails nothing happens, including no wait dialog.
        if (hasWorking()
                && !Utils.hasNoNet(cxt) && !Utils.hasNoSdcard(cxt)) {
            // Stored for onResponse, which uses it without a null check.
            this.details = details;
            getWaitProgressDialog().show();
            setWallpaper(details);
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
            // The local path is the user's SD path followed by the item's path, the same place the
            // existing-file check looks next time.
            details.setObjectPath(MelridexContext.mSystemInfo.getUserSdPath() + details.getPath());
            setWallpaperTip(details.getObjectPath());
        } else {
            // A status of 7 suppresses the failure message.
            if (details.getStatus() != 7) {
                Utils.MessageBox(cxt, "下载失败!");
            }
        }
    }

    public void setWallpaper(Details details) {
        // Download is skipped only when the object path is non-null and a file exists there.
        Boolean needDownload = true;
        if (details.getObjectPath() != null) {
            File file = new File(details.getObjectPath());
            if (file.exists()) {
                needDownload = false;
            }
        }
        if (!needDownload) {
            setWallpaperTip(details.getObjectPath());
            getWaitProgressDialog().dismiss();
        } else {
            List<Details> listDetail = new ArrayList<Details>();
            listDetail.add(details);
            // A one-item list is tagged with action 41 on the shared download operate before the
            // download starts.
            DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(41);
            DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(listDetail);
        }
    }

    public void setWallpaperTip(String objectPath) {
        // The result of the system wallpaper call picks the success or the failure message.
        boolean isSuccess = LocalApplicationUtil.setWallpaper(cxt, objectPath);
        if (isSuccess) {
            Utils.MessageBox(cxt, "设置壁纸成功");
        } else {
            Utils.MessageBox(cxt, "设置壁纸失败");
        }
    }
}
