/*
 * Runs the automatic backup of queued phone images and videos to the server, one item at a time.
 * begin() loads the stored backup flags into the shared BackupRealtime singleton and starts
 * BackUpTask. startBackupHandler() takes the head of the shared BackupRealtime queue, builds its
 * server path and, if that media kind is enabled, sends it as an AutoUploaderRunnable. The result
 * comes back through onResponse to endUpload, which updates the shared counters, saves the item,
 * broadcasts progress and calls startBackupHandler again. begin() must run first, because every
 * broadcast and request uses the mApplication it sets.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.AutoUploaderRunnable;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description 自动上传的操作类
 */
public class AutoUploadOperate extends OperateBase {
    BaseOperate baseOperate;
    /**
     * Server folder prefix for images, built from fixed text, Utils.phoneModel() and an images
     * folder. It is computed once at class load and placed before each item's local path.
     */
    final public static String ROOT_IMAGE_PATH = "来自-手机" + Utils.phoneModel()
            + "/图片/";
    final public static String ROOT_VIDEO_PATH = "来自-手机" + Utils.phoneModel()
            + "/视频/";
    /**
     * Null until begin() runs; each broadcast and upload request here goes through it.
     */
    MyApplication mApplication;

    public AutoUploadOperate(Context cxt, BaseOperate baseOperate) {
        this.cxt = cxt;
        this.baseOperate = baseOperate;
    }

    /**
     * Order matters: mApplication is taken from baseOperate, and the stored flags are loaded into
     * BackupRealtime, before BackUpTask.exec() starts.
     */
    public void begin() {
        mApplication = baseOperate.getmApplication();
        initAutoUploadState();
        BackUpTask.exec();
    }

    /**
     * A stored "1" turns image or video backup on, and a stored "0" turns the matching OnlyWify
     * option off. A null or other value leaves the singleton unchanged. needBackup is set to true
     * in every case.
     */
    public void initAutoUploadState() {
        String autoImage = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_IMAGE);
        if (autoImage != null && autoImage.equalsIgnoreCase("1")) {
            BackupRealtime.getInstance().setAutoBackupImage(true);
        }
        String autoVideo = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_VIDEO);
        if (autoVideo != null && autoVideo.equalsIgnoreCase("1")) {
            BackupRealtime.getInstance().setAutoBackupVideo(true);
        }
        BackupRealtime.getInstance().setNeedBackup(true);
        String autoImageOnlyWify = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_IMAGE_ONLY_WIFY);
        if (autoImageOnlyWify != null
                && autoImageOnlyWify.equalsIgnoreCase("0")) {
            BackupRealtime.getInstance().setAutoBackupImageOnlyWify(false);
        }
        String autoOnlyVideoWify = ActionDB.getBackUpMeta(cxt,
                MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY);
        if (autoOnlyVideoWify != null
                && autoOnlyVideoWify.equalsIgnoreCase("0")) {
            BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(false);
        }
    }

    public void stop() {
        BackUpTask.cancel();
    }

    /**
     * An empty queue only sets needBackup to true. Otherwise needBackup is false while the head
     * item is processed. The finish broadcasts run first, on every pass.
     */
    public void startBackupHandler() {
        sendBroadFinish();
        ArrayList<Details> arrList = (ArrayList<Details>) BackupRealtime
                .getInstance().getmBackUpLoadList();
        if (arrList.size() == 0) {
            BackupRealtime.getInstance().setNeedBackup(true);
        } else {
            BackupRealtime.getInstance().setNeedBackup(false);
            Details mDetail = BackupRealtime.getInstance().getmBackUpLoadList()
                    .get(0);
            // Example: path "DCIM/Camera" and name "a.jpg" give ROOT_IMAGE_PATH + "DCIM/Camera" +
            // separator + "a.jpg". An icon of "bt_avi" swaps in ROOT_VIDEO_PATH.
            String parent = mDetail.getPath();
            String name = "/" + mDetail.getName();
            String uploadPath = new StringBuilder(ROOT_IMAGE_PATH)
                    .append(parent).append(File.separator)
                    .append(mDetail.getName()).toString();
            if ("bt_avi".equals(mDetail.getIcon())) {
                uploadPath = new StringBuilder(ROOT_VIDEO_PATH).append(parent)
                        .append(File.separator).append(mDetail.getName())
                        .toString();
            }
            // When Utils.strCount returns more than 1 for either root prefix or for "/" plus the
            // name, the item is dropped and the next one is handled by recursion.
            if (Utils.strCount(uploadPath, ROOT_VIDEO_PATH) > 1
                    || Utils.strCount(uploadPath, ROOT_IMAGE_PATH) > 1
                    || Utils.strCount(uploadPath, name) > 1) {
                BackupRealtime.getInstance().getmBackUpLoadList().remove(0);
                startBackupHandler();
                return;
            }
            // The queued object is changed in place to the server path, parent id 0 and status -1,
            // and these values travel to the runnable.
            mDetail.setPath(uploadPath);
            mDetail.setParentID(0);
            mDetail.setStatus(-1);
            mDetail.setOldStatus(-1);
            // An item whose auto-backup flag is off is skipped silently. It is still removed from
            // the queue below, and the next item is then handled.
            boolean sent = false;
            if (mDetail.getIcon().equalsIgnoreCase("bt_avi")) {
                if (BackupRealtime.getInstance().isAutoBackupVideo()) {
                    doBackUp(mDetail);
                    sent = true;
                }
            } else {
                if (BackupRealtime.getInstance().isAutoBackupImage()) {
                    doBackUp(mDetail);
                    sent = true;
                }
            }
            // The head is removed whether or not it was sent. A sent item's successor starts from
            // endUpload; a skipped item's successor starts by recursion here.
            ArrayList<Details> mBackUpLoadingList = (ArrayList<Details>) BackupRealtime
                    .getInstance().getmBackUpLoadList();
            mBackUpLoadingList.remove(0);
            BackupRealtime.getInstance().setmBackUpLoadList(mBackUpLoadingList);
            if (!sent) {
                startBackupHandler();
            }
        }
    }

    /**
     * Broadcasts "finish" with count 0 for each media kind whose remaining count in BackupRealtime
     * is 0.
     */
    private void sendBroadFinish() {
        if (BackupRealtime.getInstance().getImagesCount() == 0) {
            Intent intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("type", "finish");
            intent.putExtra("count", 0);
            mApplication.sendBroadcast(intent);
        }
        if (BackupRealtime.getInstance().getVideosCount() == 0) {
            Intent intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("type", "finish");
            intent.putExtra("count", 0);
            mApplication.sendBroadcast(intent);
        }
    }

    /**
     * Broadcasts progress, then queues an AutoUploaderRunnable carrying the item under "detail".
     * cxt must be both an OperationListener and an Activity, or a cast throws ClassCastException.
     */
    protected void doBackUp(Details inDetail) {
        sendBroadcast(inDetail);
        Bundle extras = new Bundle();
        extras.putSerializable("detail", inDetail);
        AutoUploaderRunnable uRunnable = new AutoUploaderRunnable(extras,
                (OperationListener) cxt);
        uRunnable.setCallBack(new UpProListener((Activity) cxt,
                (Details) extras.getSerializable("detail")));
        mApplication.request(uRunnable);
    }

    @Override
    public void onResponse(int id, Bundle extras, boolean result,
                           String content, Object obj, MelridexServerException err) {
        this.endUpload(extras, result, obj, err);
    }

    /**
     * For every response, success or not, the item kind's remaining count drops by one and its
     * sent count rises by one. Only on success is the item given the auto-upload type and the
     * returned Entry, saved with status 1, and added to the stored totals.
     */
    protected void endUpload(Bundle extras, boolean success, Object obj,
                             MelridexServerException err) {
        Details inDetail = (Details) extras.getSerializable("detail");
        if (inDetail.getIcon().equalsIgnoreCase("bt_avi")) {
            BackupRealtime.getInstance().setVideosCount(
                    BackupRealtime.getInstance().getVideosCount() - 1);
            BackupRealtime.getInstance().setVideosSend(
                    BackupRealtime.getInstance().getVideosSend() + 1);
        } else {
            BackupRealtime.getInstance().setImagesCount(
                    BackupRealtime.getInstance().getImagesCount() - 1);
            BackupRealtime.getInstance().setImagesSend(
                    BackupRealtime.getInstance().getImagesSend() + 1);
        }
        if (success) {
            List<Details> list = new ArrayList<Details>();
            if (inDetail.getIcon().equalsIgnoreCase("bt_avi")) {
                inDetail.setUploadType(MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO);
            } else {
                inDetail.setUploadType(MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE);
            }
            Entry item = (Entry) obj;
            inDetail.setValue(item);
            inDetail.setSuccess(true);
            inDetail.setStatus(1);
            list.add(inDetail);
            ActionDB.addBackUpListDetails(cxt, list);
            sendBroadcastTotalCount(inDetail);
            // Image progress is tracked only for non-video items, and only while image backup or
            // its OnlyWify flag is set. The item size is added to the running lastSendSize.
            if (!("bt_avi".equals(inDetail.getIcon()))) {
                if (BackupRealtime.getInstance().isAutoBackupImage()
                        || BackupRealtime.getInstance()
                        .isAutoBackupImageOnlyWify()) {
                    long sendSize = inDetail.getSize()
                            + BackupRealtime.getInstance().getLastSendSize();
                    BackupRealtime.getInstance().setLastSendSize(sendSize);
                    BackupRealtime.getInstance().setSendSize(sendSize);
                    long imgsize = BackupRealtime.getInstance().getImageSize();
                    // Progress is broadcast only when the image total is positive and not yet
                    // exceeded.
                    if (0 < imgsize && sendSize <= imgsize) {
                        Intent intent = new Intent(
                                "com.galnovik.android.uploading");
                        // The division is done on longs before the conversion to double. Example:
                        // sendSize 150 and imgsize 400 give 15000 / 400 = 37, sent as 37.0.
                        double pro = (100 * sendSize) / imgsize;
                        intent.putExtra("imgPro", pro);
                        mApplication.sendBroadcast(intent);
                    }
                }
            }
            startBackupHandler();
        } else {
            // On failure only a message naming the file is shown; startBackupHandler is not called
            // on this path.
            Utils.MessageBox(MelridexContext.cxt, new StringBuilder(inDetail.getName()).append(
                    "上传失败了！").toString());
        }
    }

    /**
     * Increments the stored total for the item's kind through BackupUtils and broadcasts it with
     * type "totalCount".
     */
    private void sendBroadcastTotalCount(Details inDetail) {
        Intent intent;
        if (inDetail.getIcon().equalsIgnoreCase("bt_avi")) {
            Integer totalCount = BackupUtils.getBackupVideoCount(cxt);
            totalCount++;
            BackupUtils.setBackupVideoCount(cxt, totalCount);
            intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("totalCount", totalCount);
        } else {
            Integer totalCount = BackupUtils.getBackupImageCount(cxt);
            totalCount++;
            BackupUtils.setBackupImageCount(cxt, totalCount);
            intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("totalCount", totalCount);
        }
        intent.putExtra("type", "totalCount");
        intent.putExtra("detail", inDetail);
        mApplication.sendBroadcast(intent);
    }

    /**
     * Sent before each upload with the current remaining and sent counts, which endUpload later
     * changes.
     */
    private void sendBroadcast(Details inDetail) {
        Intent intent;
        if (inDetail.getIcon().equalsIgnoreCase("bt_avi")) {
            intent = new Intent("com.galnovik.android.backup.videos");
            intent.putExtra("count", BackupRealtime.getInstance()
                    .getVideosCount());
            intent.putExtra("videosSend", BackupRealtime.getInstance()
                    .getVideosSend());
        } else {
            intent = new Intent("com.galnovik.android.backup.images");
            intent.putExtra("count", BackupRealtime.getInstance()
                    .getImagesCount());
            intent.putExtra("imagesSend", BackupRealtime.getInstance()
                    .getImagesSend());
        }
        intent.putExtra("type", "progress");
        intent.putExtra("detail", inDetail);
        mApplication.sendBroadcast(intent);
    }
}
