/*
 * Runs one automatic backup scan at a time and hands its results to the shared BackupRealtime
 * state. exec reuses one static task, creating a new one when none exists, the last one has
 * finished, or kill is set. doInBackground checks the network and the backup flags, then scans the
 * configured album and video folders for files with no auto-upload record. It broadcasts counts or
 * a Wi-Fi notice, stores the combined queue in BackupRealtime, and starts the AutoUploadOperate
 * handler if one is registered.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AutoUploadOperate;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class BackUpTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The current task; an AsyncTask can execute only once, so a finished one is replaced rather
     * than run again.
     */
    private static BackUpTask _instance = null;
    Context cxt;
    MyApplication mApplication;

    public static void exec() {
        exec(false);
    }

    public static void exec(boolean kill) {
        // kill only replaces the reference; a previous task is not cancelled here.
        if (kill || null == _instance || Status.FINISHED == _instance.getStatus()) {
            _instance = null;
            _instance = new BackUpTask();
        }
        // AsyncTask throws when execute is called on a running task, so a running one is left
        // alone.
        if (Status.RUNNING != _instance.getStatus()) {
            // executeOnExecutor exists only from API level 11; older releases use execute().
            if (MelridexContext.SDK_INT >= 11){
                _instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                _instance.execute();
            }
        }
    }

    /**
     * Requests cancellation of the current task, if any, allowing its thread to be interrupted.
     */
    public static void cancel() {
        if (null != _instance){
            _instance.cancel(true);
        }
    }

    /**
     * Private, so tasks come only from exec; the context and application are taken from
     * MelridexContext.
     */
    private BackUpTask() {
        super();
        cxt = MelridexContext.cxt;
        mApplication = MelridexContext.application;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a network, or when BackupRealtime does not flag a backup as needed, the run ends
        // without touching the shared state.
        if (!Utils.hasNetwork(cxt))
            return null;
        Boolean isNeedBackup=BackupRealtime.getInstance().isNeedBackup();
        if(isNeedBackup==false){
            return null;
        }
        ArrayList<Details> loadingList = new ArrayList<Details>();
        //检测图片备份
        if(BackupRealtime.getInstance().isAutoBackupImage()){
            boolean isOnlyWify=BackupRealtime.getInstance().isAutoBackupImageOnlyWify();
            // For Wi-Fi-only image backup while off Wi-Fi, the folders are scanned without sizing
            // only to decide whether to broadcast the notice with type image. Nothing is queued
            // and the image counts keep their old values.
            if(isOnlyWify&&!Utils.isWify(cxt)){
                ArrayList<Details> albumList = getAlbumBackupData(false);
                if(albumList.size()>0){
                    Intent intent = new Intent("com.galnovik.android.wifi.close.notice");
                    intent.putExtra("type", "image");
                    mApplication.sendBroadcast(intent);

                }
            }else{
                // Counts and sizes are reset for the new run. The image count is broadcast and the
                // backup time recorded only when at least one file is pending.
                ArrayList<Details> albumList = getAlbumBackupData(true);
                loadingList.addAll(albumList);
                BackupRealtime.getInstance().setImagesCount(albumList.size());
                BackupRealtime.getInstance().setImagesSend(0);
                if(albumList.size()>0){
                    Intent intent = new Intent("com.galnovik.android.backup.images");
                    intent.putExtra("type", "count");
                    intent.putExtra("count",albumList.size());
                    mApplication.sendBroadcast(intent);
                    BackupUtils.setBackupRecentTime(cxt, MelridexConst.AUTO_BACKUP_IMAGE_TIME);
                }
            }
        }
        //检测视频备份
        if(BackupRealtime.getInstance().isAutoBackupVideo()){
            boolean isOnlyWify=BackupRealtime.getInstance().isAutoBackupVideoOnlyWify();
            // Unlike images, the video notice is broadcast without any scan, even when no video is
            // pending.
            if(isOnlyWify&&!Utils.isWify(cxt)){
                Intent intent = new Intent("com.galnovik.android.wifi.close.notice");
                intent.putExtra("type", "video");
                mApplication.sendBroadcast(intent);


            }else{
                ArrayList<Details> videoList =getVideoBackupData();
                loadingList.addAll(videoList);
                BackupRealtime.getInstance().setVideosCount(videoList.size());
                BackupRealtime.getInstance().setVideosSend(0);
                if(videoList.size()>0){
                    Intent intent = new Intent("com.galnovik.android.backup.videos");
                    intent.putExtra("type", "count");
                    intent.putExtra("count",videoList.size());
                    mApplication.sendBroadcast(intent);
                    BackupUtils.setBackupRecentTime(cxt, MelridexConst.AUTO_BACKUP_VIDEO_TIME);
                }
            }
        }
        // The queue is replaced even when empty, so a run with nothing pending clears the previous
        // list.
        BackupRealtime.getInstance().setmBackUpLoadList(loadingList);
        AutoUploadOperate autoUploadOperate = BackupRealtime.getInstance().getAutoUploadOperate();
        if(null!=autoUploadOperate){
            autoUploadOperate.startBackupHandler();
        }
        return null;
    }

    /**
     * Reads the comma-separated folder list stored under the album key and lists each folder's
     * files with the bt_jpg icon. It keeps those whose object path has no auto-upload image record
     * (ID 0). With countSize set, their sizes are summed into imageSize and the send counters
     * reset; for example, pending files of 100 and 250 bytes give imageSize 350. A null meta value
     * yields an empty list and leaves the sizes unchanged.
     */
    private ArrayList<Details> getAlbumBackupData(boolean countSize) {
        ArrayList<Details>  albumList = new ArrayList<Details> ();
        String  value = ActionDB.getBackUpMeta(cxt, "album");
        if(value!=null){
            String data[] = value.split(",");
            Long imageSize=0l;
            for (String path :  data) {
                ArrayList<Details> fileLists  =  Utils.getFilesForLocal(cxt, new File(path),
                        "bt_jpg");
                for (Details details : fileLists) {

                    Integer id = ActionDB.queryAutoBackUpExist(cxt,details.getObjectPath(),MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_IMAGE);

                    if(id==0){

                        if(countSize){

                            imageSize=imageSize+details.getSize();
                        }
                        albumList.add(details);
                    }
                }
            }
            if(countSize){
                BackupRealtime.getInstance().setSendSize(0l);
                BackupRealtime.getInstance().setLastSendSize(0l);
                BackupRealtime.getInstance().setImageSize(imageSize);
            }

        }

        return albumList;
    }
    /**
     * Same scan for the video key and the bt_avi icon, checked against auto-upload video records,
     * with no size totals.
     */
    private ArrayList<Details> getVideoBackupData(){
        ArrayList<Details>  videoList = new ArrayList<Details> ();
        String  value = ActionDB.getBackUpMeta(cxt, "video");
        if(value!=null){
            String data[] = value.split(",");
            for (String path :  data) {
                ArrayList<Details> fileLists  =  Utils.getFilesForLocal(cxt, new File(path),
                        "bt_avi");
                for (Details details : fileLists) {

                    Integer id = ActionDB.queryAutoBackUpExist(cxt,details.getObjectPath(),MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO);

                    if(id==0){
                        videoList.add(details);
                    }
                }
            }

        }
        return videoList;
    }


}
