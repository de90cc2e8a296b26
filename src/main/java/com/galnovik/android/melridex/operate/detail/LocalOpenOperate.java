/*
 * Opens a downloaded file from local storage and shows the detail screen's local-open controls
 * when a local copy exists. setButtonState acts only when the object path points at an existing
 * file. open picks a handler by type: an APK is installed, an office-editable file goes to WPS, a
 * PDF goes to the open-soft operate, and anything else uses a generic open. Most branches finish
 * the Activity. onResponse does nothing, because this operate sends no requests.
 */
package com.galnovik.android.melridex.operate.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.listopen.OpenSoftDownOperate;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.PathUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class LocalOpenOperate extends AbstractListOperate {

    Details details;
    SendmailRunnable runnable;
    FinishCallback fcallback;
    View bottomTools;

    public LocalOpenOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    /**
     * Does nothing when the path is null or the file is missing; it never hides these controls
     * again.
     */
    public void setButtonState(Details details) {
        String objectPath = details.getObjectPath();
        if (objectPath != null) {
            File file = new File(objectPath);
            if (file.exists()) {
                ((Activity) cxt).findViewById(R.id.continueDownload).setVisibility(View.GONE);
                ((Activity) cxt).findViewById(R.id.file_not_open_des).setVisibility(View.GONE);
                ((Activity) cxt).findViewById(R.id.localOpen).setVisibility(View.VISIBLE);
                ((Activity) cxt).findViewById(R.id.file_local_open_des).setVisibility(View.VISIBLE);
                ((Activity) cxt).findViewById(R.id.lw_img_detail_failed_bottomtools)
                        .findViewById(R.id.btnBottomLocalOpen).setEnabled(true);
            }
        }
    }

    public void open(Details details) {
        String filePath = details.getObjectPath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                CallOtherOpeanFile call = new CallOtherOpeanFile();
                String newName = PathUtils.getExtensionName(file.getName());
                // The APK test uses the extension of the file on disk, while the office and PDF
                // tests use the item's name. The Activity stays open after an install.
                if (newName.equalsIgnoreCase("apk")) {
                    call.installApk(cxt, file);
                } else if (FileTypeUtils.checkCanOfficeEdit(details.getName())) {
                    call.openByWps(cxt, file);
                    ((Activity) cxt).finish();
                } else if (FileTypeUtils.checkIsPdf(details.getName())) {
                    // For a PDF, the Activity is finished and the file opened only when the
                    // open-soft operate reports that no download is needed; otherwise that operate
                    // takes over.
                    OpenSoftDownOperate opDownOperate = DialogFactory.getInstance()
                            .getOpenSoftDownOperate();
                    opDownOperate.setCxt(cxt);
                    opDownOperate.open(details);
                    if (!opDownOperate.isNeedDown()) {
                        ((Activity) cxt).finish();
                        call.openFile(cxt, file);
                    }
                } else {
                    ((Activity) cxt).finish();
                    call.openFile(cxt, file);
                }
                // Returning here skips the message below, which is reached only when the path is
                // null or the file does not exist.
                return;
            }
        }
        Utils.MessageBox(cxt, "文件不存在，不能打开程序!");
    }

    @Override
    public void onResponse(int action, Bundle extras, boolean success, String content,
            Object result, MelridexServerException error) {

    }
}
