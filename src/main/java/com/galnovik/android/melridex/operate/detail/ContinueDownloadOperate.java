/*
 * Downloads one file from a detail screen and switches the screen between its download box and its
 * progress panel. download checks the preconditions, stores the item and shows the progress panel,
 * then starts the shared download operate with a one-item list and action 42. Progress reaches
 * onProgress by path. onResponse forwards a success to the download operate, sets the local path,
 * then either opens an office-editable file at once or reveals the local-open controls. The
 * context must be an Activity that holds these view ids.
 */
package com.galnovik.android.melridex.operate.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.baseOperate.WaitAbstractOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class ContinueDownloadOperate extends WaitAbstractOperate {

    /**
     * Set by download; onProgress and onResponse read it to match and finish the same file.
     */
    Details details;
    SendmailRunnable runnable;
    FinishCallback fcallback;
    WaitOperateCallback waitCallback;

    public ContinueDownloadOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        this.waitCallback = (WaitOperateCallback) callback;
    }

    public void download(Details details) {
        // If any check fails the call does nothing and no message is shown here.
        if (hasWorking()
                && !Utils.hasNoNet(cxt) && !Utils.hasNoSdcard(cxt)) {
            this.details = details;
            // details must be assigned first, because beginDownlaod reads its name.
            beginDownlaod();
            List<Details> listDetail = new ArrayList<Details>();
            listDetail.add(details);
            // The action is set on the shared download operate just before starting, so it applies
            // to this download.
            DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(42);
            DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(listDetail);
        }
    }

    public void beginDownlaod() {
        View view = ((Activity) cxt).findViewById(R.id.downloadProgress);
        view.setVisibility(View.VISIBLE);
        view = ((Activity) cxt).findViewById(R.id.downloadBox);
        view.setVisibility(View.GONE);
        TextView textView = (TextView) ((Activity) cxt).findViewById(R.id.fileName);
        textView.setText(details.getName());
    }

    /**
     * Restores the download box after a failure; successDownload makes the same view changes.
     */
    public void revertDownload() {
        View view = ((Activity) cxt).findViewById(R.id.downloadProgress);
        view.setVisibility(View.GONE);
        view = ((Activity) cxt).findViewById(R.id.downloadBox);
        view.setVisibility(View.VISIBLE);
    }

    public void successDownload() {
        View view = ((Activity) cxt).findViewById(R.id.downloadProgress);
        view.setVisibility(View.GONE);
        view = ((Activity) cxt).findViewById(R.id.downloadBox);
        view.setVisibility(View.VISIBLE);
    }

    public void onProgress(String path) {
        // Paths are compared ignoring case; progress for any other file is ignored.
        if (details != null && details.getPath() != null
                && details.getPath().equalsIgnoreCase(path)) {
            View view = ((Activity) cxt).findViewById(R.id.progressBar);
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) ((Activity) cxt)
                        .findViewById(R.id.progressBar);
                progressBar.setProgress(details.getProgress());
                String totalSize = Utils.getSize(details.getSize());
                // The downloaded amount is estimated from the percentage: a size of 2000000 at 35
                // percent shows 700000.
                String downSize = Utils.getSize(details.getSize() * details.getProgress() / 100);
                TextView textView = (TextView) ((Activity) cxt).findViewById(R.id.downloadStatus);
                textView.setText(new StringBuilder("正在加载文件（").append(downSize).append("/")
                        .append(totalSize).append("）"));
            }
        }
    }

    @Override
    public void onResponse(int action, Bundle extras, boolean success, String content,
            Object result, MelridexServerException error) {
        if (success) {
            // The shared download operate handles the response first; only then is the local path
            // set to the user's SD path followed by the item's path.
            DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(action, extras,
                    success, content, result, error);
            details.setObjectPath(MelridexContext.mSystemInfo.getUserSdPath() + details.getPath());
            // Office-editable files are opened at once; other files get the local-open button, its
            // description and a success message.
            if (FileTypeUtils.checkCanOfficeEdit(details.getName())) {
                DetailOperateFactory.getInstance().getLocalOpenOperate().open(details);
            } else {
                ((Activity) cxt).findViewById(R.id.localOpen).setVisibility(View.VISIBLE);
                ((Activity) cxt).findViewById(R.id.continueDownload).setVisibility(View.GONE);
                successDownload();
                ((Activity) cxt).findViewById(R.id.lw_img_detail_failed_bottomtools)
                        .findViewById(R.id.btnBottomLocalOpen).setEnabled(true);
                ((Activity) cxt).findViewById(R.id.file_not_open_des).setVisibility(View.GONE);
                ((Activity) cxt).findViewById(R.id.file_local_open_des).setVisibility(View.VISIBLE);
                Utils.MessageBox(cxt, cxt.getResources().getString(R.string.download_success));
            }
        } else {
            // The failure branch checks details for null before use, and a status of 7 suppresses
            // the failure message.
            revertDownload();
            if (details != null) {
                if (details.getStatus() != 7) {
                    Utils.MessageBox(cxt, cxt.getResources().getString(R.string.download_false));
                }
            }
        }
    }
}
