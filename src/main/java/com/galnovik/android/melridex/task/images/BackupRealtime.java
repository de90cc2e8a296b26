/*
 * Holds the process-wide state of automatic backup in one eagerly created instance. That state
 * covers the settings flags, per-run counts and byte totals, the pending upload queue and the
 * registered AutoUploadOperate. BackUpTask reads the flags and writes the counts, sizes and queue
 * from its worker thread. The accessors are plain reads and writes with no synchronization.
 */
package com.galnovik.android.melridex.task.images;

import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AutoUploadOperate;

import java.util.ArrayList;

public class BackupRealtime {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static BackupRealtime backupRealtime = new BackupRealtime();
    /**
     * Checked first by BackUpTask; while false, no scan runs.
     */
    private boolean isNeedBackup = false;
    private boolean autoBackupImage = false;
    private boolean autoBackupVideo = false;
    /**
     * Both Wi-Fi-only flags start true, so by default a backup attempted off Wi-Fi queues nothing.
     */
    private boolean autoBackupImageOnlyWify=true;
    private boolean autoBackupVideoOnlyWify=true;

    /**
     * BackUpTask sets the counts once per run and resets the matching send counters to 0 at the
     * same time.
     */
    private Integer imagesCount = 0;
    private Integer videosCount = 0;
    private Integer imagesSend = 0;
    private Integer videosSend = 0;

    /**
     * imageSize is the byte total of pending images from the last sized album scan; that scan also
     * resets sendSize and lastSendSize to 0.
     */
    private Long	imageSize  			= 0l;
    private Long	sendSize  			= 0l;
    private Long 	lastSendSize 		= 0l;

    private Boolean    autoUploadPause = false;

    /**
     * The files found by the last BackUpTask run; each run replaces the list rather than appending
     * to it.
     */
    private ArrayList<Details> mBackUpLoadingList= new ArrayList<Details>();

    public static BackupRealtime getInstance() {
        return backupRealtime;
    }

    /**
     * Null until set; BackUpTask starts the handler only when one is present.
     */
    private AutoUploadOperate autoUploadOperate;

    public boolean isNeedBackup() {
        return isNeedBackup;
    }

    public void setNeedBackup(boolean isNeedBackup) {
        this.isNeedBackup = isNeedBackup;
    }

    public boolean isAutoBackupImage() {
        return autoBackupImage;
    }

    public void setAutoBackupImage(boolean autoBackupImage) {
        this.autoBackupImage = autoBackupImage;
    }

    public boolean isAutoBackupVideo() {
        return autoBackupVideo;
    }

    public void setAutoBackupVideo(boolean autoBackupVideo) {
        this.autoBackupVideo = autoBackupVideo;
    }

    public Integer getImagesCount() {
        return imagesCount;
    }

    public void setImagesCount(Integer imagesCount) {
        this.imagesCount = imagesCount;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

    public AutoUploadOperate getAutoUploadOperate() {
        return autoUploadOperate;
    }

    public void setAutoUploadOperate(AutoUploadOperate autoUploadOperate) {
        this.autoUploadOperate = autoUploadOperate;
    }

    /**
     * getmBackUpLoadList and setmBackUpLoadList read and write the same field as
     * getmBackUpLoadingList and setmBackUpLoadingList.
     */
    public ArrayList<Details> getmBackUpLoadList() {
        return mBackUpLoadingList;
    }

    public void setmBackUpLoadList(ArrayList<Details> mBackUpLoadList) {
        this.mBackUpLoadingList = mBackUpLoadList;
    }

    public boolean isAutoBackupImageOnlyWify() {
        return autoBackupImageOnlyWify;
    }

    public void setAutoBackupImageOnlyWify(boolean autoBackupImageOnlyWify) {
        this.autoBackupImageOnlyWify = autoBackupImageOnlyWify;
    }

    public boolean isAutoBackupVideoOnlyWify() {
        return autoBackupVideoOnlyWify;
    }

    public void setAutoBackupVideoOnlyWify(boolean autoBackupVideoOnlyWify) {
        this.autoBackupVideoOnlyWify = autoBackupVideoOnlyWify;
    }

    public Integer getImagesSend() {
        return imagesSend;
    }

    public void setImagesSend(Integer imagesSend) {
        this.imagesSend = imagesSend;
    }

    public Integer getVideosSend() {
        return videosSend;
    }

    public void setVideosSend(Integer videosSend) {
        this.videosSend = videosSend;
    }

    public void setAutoUploadPause(Boolean autoUploadPause) {
        this.autoUploadPause = autoUploadPause;
    }

    public Boolean getAutoUploadPause() {
        return autoUploadPause;
    }

    public Long getImageSize() {
        return imageSize;
    }

    public void setImageSize(Long imageSize) {
        this.imageSize = imageSize;
    }

    public Long getSendSize() {
        return sendSize;
    }

    public void setSendSize(Long sendSize) {
        this.sendSize = sendSize;
    }

    public Long getLastSendSize() {
        return lastSendSize;
    }

    public void setLastSendSize(Long lastSendSize) {
        this.lastSendSize = lastSendSize;
    }

    /**
     * Returns the same list object as getmBackUpLoadList.
     */
    public ArrayList<Details> getmBackUpLoadingList() {
        return mBackUpLoadingList;
    }

    public void setmBackUpLoadingList(ArrayList<Details> mBackUpLoadingList) {
        this.mBackUpLoadingList = mBackUpLoadingList;
    }
}
