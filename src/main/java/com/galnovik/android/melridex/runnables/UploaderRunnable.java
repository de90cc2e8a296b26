/*
 * Uploads one file described by the Details stored under "detail" in the operation's extras. It
 * reports progress through a UpProListener and reports results through the inherited send*Msg
 * methods. run calls handleOperate, which loads fields from the Details and hashes the file. When
 * the data server is "s3", the whole file is posted in one call. Otherwise a hash-only upload is
 * tried first; files below the block size then go through startMinUpload, and larger ones go block
 * by block through startResumeUpload, upload and read. Each path that succeeds ends in
 * uploadThumbnail, and setCallBack must be called before run.
 */
package com.galnovik.android.melridex.runnables;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.BlockData;
import com.galnovik.android.melridex.model.BlockInfo;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;

public class UploaderRunnable extends AbstractOperation {

    private String filePath;
    private String path;
    private String version;
    private String description;
    private String icon;
    /**
     * Byte offset the single-request upload starts from. It is first taken from the Details
     * progress value and later replaced by the offset the server returns in startMinUpload.
     */
    private long upOffset;
    private long fileSize;
    /**
     * File signature from Utils.getSignature. While it is null, handleOperate does nothing after
     * its start message.
     */
    private String hash;
    private UpProListener pListener;
    /**
     * Bytes still to read from the current block; read returns -1 once this is zero or less.
     */
    long size;
    /**
     * File position of the next read. upload sets it to the block start and read advances it.
     */
    long offset;
    /**
     * Opened in startResumeUpload, read through read, and closed in that method's finally block.
     */
    private RandomAccessFile input;
    /**
     * Per-block upload state built from the description string; upload asks it for the next block
     * and marks blocks done or not done.
     */
    private BlockData bData = null;
    /**
     * Stays true until the first unsuccessful answer in startMinUpload; after that, an answer
     * whose offset does not move forward ends the retries.
     */
    private boolean isOffset = true;

    public UploaderRunnable(Integer mAction, Bundle mExt, OperationListener mHandler) {
        super(mAction, mExt, mHandler);
    }

    /**
     * Fixes the action code at 10.
     */
    public UploaderRunnable(Bundle mExt, OperationListener mHandler) {
        super(10, mExt, mHandler);
    }

    /**
     * Must be called before run, because handleOperate calls pListener at once.
     */
    public void setCallBack(UpProListener pListener) {
        this.pListener = pListener;
    }

    /**
     * Copies upload fields from the Details under "detail" and computes the file hash. Any
     * exception, including a missing Details, makes it return null, and fields assigned before the
     * failure keep their new values.
     */
    private Details setData(Bundle mExt) {
        Details detail = null;
        try {
            detail = (Details) mExt.getSerializable("detail");
            path = detail.getPath();
            filePath = detail.getObjectPath();
            fileSize = detail.getSize();
            version = detail.getVersion();
            upOffset = detail.getProValue();
            description = detail.getProDescription();
            icon = detail.getIcon();

            MLog.d(getClass().getSimpleName(), "## start gethash...  ");
            hash = Utils.getSignature(filePath);

        } catch (Exception e) {
            detail = null;
        }
        return detail;
    }

    /**
     * Left empty; all work happens in run.
     */
    @Override
    protected void handleOperation() {
    }

    /**
     * Exceptions and OutOfMemoryError that escape handleOperate are only logged as warnings; no
     * message reaches the listener from here.
     */
    @Override
    public void run() {
        try {
            MLog.d(getClass().getSimpleName(), "## start UploaderBuilder ");
            handleOperate();
            MLog.d(getClass().getSimpleName(), "end UploaderBuilder ");
        } catch (Exception e) {
            MLog.w(getClass().getSimpleName(), e.getStackTrace().toString());
        } catch (OutOfMemoryError e) {
            MLog.w(getClass().getSimpleName(), e.getStackTrace().toString());
        }
    }

    private void handleOperate() {// 上传文件
        // Progress is reset and message 1 is sent before the data is loaded, so the listener sees
        // the start even if setData fails.
        pListener.setProValue(0);
        pListener.onMessage(1, null);
        Details detail = setData(super.getExtras());
        // With no hash the method returns silently after the start message.
        if (hash != null) {
            if ("s3".equals(MelridexContext.mServerInfo.getDataServer())) {
                // S3类型，直接上传
                try {

                    startUploadS3(detail);

                } catch (InterruptedException e) {
                    sendExceptionMsg(e, mService.getString(R.string.stop_thread));
                    e.printStackTrace();
                    MLog.d(getClass().getSimpleName(), "## upload is Force stop");
                } catch (MelridexServerException e) {
                    sendExceptionMsg(e);
                    e.printStackTrace();
                } catch (MelridexIOException e) {
                    sendExceptionMsg(e);
                } catch (Exception e) {
                    sendExceptionMsg(e, mService.getString(R.string.net_error));
                    e.printStackTrace();
                    MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
                }
            } else { // 非S3类型，先秒传，再上传

                // Queried before the hash-only attempt, so a stored record with the same hash can
                // supply the thumbnail and object path if that attempt succeeds.
                Details mdetail = ActionDB.queryFileByHash(mService, hash);
                try {
                    // 尝试实现秒传
                    Entry result = secondUpload();

                    // A non-null result means the server accepted the file by hash alone. The
                    // extras are replaced with the updated detail so the success message carries
                    // it.
                    if (result != null) {
                        Log.v("上传完毕了", "ok了");
                        if (mdetail != null) {
                            detail.setThumbnail(mdetail.getThumbnail());
                            detail.setObjectPath(mdetail.getObjectPath());
                        }
                        Bundle mExt = new Bundle();
                        mExt.putSerializable("detail", detail);
                        super.setExtras(mExt);
                        uploadThumbnail(result);
                        return;
                    }

                } catch (MelridexServerException em) {

                    // Only error 409 ends the upload here; any other server or client error falls
                    // through to a full upload below.
                    if (em.error == 409) {
                        MLog.d(getClass().getSimpleName(), "## upload sec failed, no permission ");
                        sendExceptionMsg(em, mService.getString(R.string.net_error));
                        return;
                    }

                } catch (MelridexException e) {

                    Log.v("这里出错误了", e.getMessage());

                    MLog.d(getClass().getSimpleName(), "## upload sec failed, need upload file ");
                }

                // Picks the method by size, for example with a 4 MB block size, a 3 MB file goes
                // to startMinUpload and a 4 MB or larger file goes to startResumeUpload.
                if (fileSize < MelridexContext.mSystemInfo.getBlockSize()) {// 小于镜像块限制
                    Log.v("小文件上传", "小文件上传");
                    MLog.d(getClass().getSimpleName(), "## fle min upload ");
                    try {
                        startMinUpload(detail);

                    } catch (InterruptedException e) {
                        sendExceptionMsg(e, mService.getString(R.string.stop_thread));
                        e.printStackTrace();
                        MLog.d(getClass().getSimpleName(), "## upload is Force stop");
                    } catch (MelridexServerException e) {

                        Log.v("这里o错误了", e.getMessage() == null ? "none error message" : e.getMessage());

                        sendExceptionMsg(e);
                    } catch (MelridexIOException e) {

                        Log.d("这里e错误了", e.getMessage() == null ? "none error message" : e.getMessage());

                        sendExceptionMsg(e);
                    } catch (Exception e) {

                        Log.d("这里ye错误了", e.getMessage() == null ? "none error message" : e.getMessage());

                        sendExceptionMsg(e, mService.getString(R.string.net_error));
                        MLog.e(getClass().getSimpleName(), "## upload is wrong error info " +
                                (e.getMessage() == null ? "none error message" : e.getMessage()));
                    }
                } else {// 大文件，走断点上传
                    try {

                        // startResumeUpload does not store the detail itself, so the extras are
                        // set before it runs.
                        Bundle mExt = new Bundle();
                        mExt.putSerializable("detail", detail);
                        super.setExtras(mExt);
                        startResumeUpload();

                    } catch (Exception e) {
                        Log.v("这里hai错误了", e.getMessage());
                        sendExceptionMsg(e, mService.getString(R.string.net_error));
                        e.printStackTrace();
                        MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
                    } catch (OutOfMemoryError e) {
                        Log.v("这里hai错误了", e.getMessage());
                        e.printStackTrace();
                        MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the Entry from putFileSec, or null on any failure except a server error 409, which
     * it rethrows so handleOperate can stop.
     */
    private Entry secondUpload() throws MelridexException {
        Entry result = null;
        try {
            MLog.d(UploaderRunnable.class.getSimpleName(), "## start second upload path : " + path);
            result = MelridexContext.mApi.putFileSec(path, hash, version);
        } catch (Exception e) {
            if (e instanceof MelridexServerException) {
                MelridexServerException em = (MelridexServerException) e;
                if (409 == em.error) {
                    throw em;
                }
            }
            MLog.w(getClass().getSimpleName(), "## fle min upload ");
        }
        return result;
    }

    /**
     * Posts the whole file from offset 0 in one paramsData call. The extras are replaced with the
     * detail only for files below the block size; larger files keep the extras they started with.
     */
    private void startUploadS3(Details detail) throws IOException, InterruptedException,
            MelridexException, IllegalStateException, URISyntaxException {
        MLog.d(UploaderRunnable.class.getSimpleName(), "## start upload to S3 offset : " + upOffset);
        // An empty file reports 50, which also avoids dividing by zero.
        if (fileSize == 0)
            pListener.onMessage(50, null);
        else
            pListener.onMessage((int) (upOffset / fileSize), null);
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendNotOlayMsg(0, mService.getString(R.string.upload_false));
            return;
        }
        Thread.sleep(10);
        Entry result = MelridexContext.mApi.paramsData(path, fis, hash, fileSize, 0, pListener);
        if (result == null) {
            sendNotOlayMsg(0, mService.getString(R.string.upload_false));
        } else {
            pListener.onMessage(100, null);
            if (fileSize < MelridexContext.mSystemInfo.getBlockSize()) {// 小于镜像块限制
                Bundle mExt = new Bundle();
                mExt.putSerializable("detail", detail);
                super.setExtras(mExt);
            }
            uploadThumbnail(result);
        }
    }

    /**
     * Posts from upOffset. When the server answers without success, this calls itself again from
     * the offset the server returns. A null result is reported as upload failure, and so is a
     * later answer without success whose offset does not advance.
     */
    private void startMinUpload(Details detail) throws IOException,
            InterruptedException, MelridexException {
        MLog.d(UploaderRunnable.class.getSimpleName(
        ), "## start min upload offset : " + upOffset);
        if (fileSize == 0)
            pListener.onMessage(50, null);
        else
            pListener.onMessage((int) (upOffset / fileSize), null);
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sendNotOlayMsg(0, mService.getString(R.string.upload_false));
            return;
        }
        Thread.sleep(1);
        Entry result = MelridexContext.mApi.postFile(path, fis, hash, fileSize, upOffset, true, version, pListener);
        // Worked case: if the first answer is unsuccessful with offset 1000, upOffset becomes 1000
        // and isOffset false. A later unsuccessful answer at 1000 or less then ends with
        // upload_false, while one at 2000 posts again from 2000.
        if (result == null || (!result.isSuccess() && !isOffset && result.getOffset() <= upOffset)) {
            sendNotOlayMsg(0, mService.getString(R.string.upload_false));
        } else {
            if (result.isSuccess() == false) {
                isOffset = false;
                upOffset = result.getOffset();

                Log.v("死循环啦", "死啦");

                // Each answer that moves the offset forward adds one more nested call.
                startMinUpload(detail);
            } else {

                pListener.onMessage(100, null);

                Bundle mExt = new Bundle();
                mExt.putSerializable("detail", detail);
                super.setExtras(mExt);
                uploadThumbnail(result);
            }
        }
    }

    /**
     * Rebuilds the per-block state and uploads the remaining blocks. Failures inside the upload
     * are reported through sendExceptionMsg or upload_false rather than thrown, and an
     * OutOfMemoryError is only logged.
     */
    private void startResumeUpload() throws Exception {
        try {
            // The block count is fileSize divided by the block size, rounded up: a 10 MB file with
            // 4 MB blocks gives 2 + 1 = 3.
            int blockCount = (int) (fileSize / MelridexContext.mSystemInfo.getBlockSize());
            if (fileSize % MelridexContext.mSystemInfo.getBlockSize() > 0)
                blockCount += 1;
            // A saved description whose length does not match the block count is replaced by a
            // string of "0" characters, one per block.
            if (description == null || description.length() != blockCount) {
                description = new String();
                do {
                    description += "0";
                } while (--blockCount > 0);
            }
            bData = new BlockData(MelridexContext.mSystemInfo.getBlockSize(), description);
            // Reports the bytes already uploaded, computed as done blocks times block size, before
            // any data is sent.
            pListener.onResume(bData.getUploadCount() * MelridexContext.mSystemInfo.getBlockSize(), description);
            input = new RandomAccessFile(filePath, "r");
            if (input == null) {
                sendNotOlayMsg(0, mService.getString(R.string.upload_false));
                throw new Exception();
            }
            try {

                Entry result = upload();
                // Success needs a non-null, successful result, and also either every block done or
                // a path from the server.
                if (result == null || !result.isSuccess() || (!bData.isSuccess() && result.getPath() == null)) {
                    sendNotOlayMsg(0, mService.getString(R.string.upload_false));
                } else {
                    uploadThumbnail(result);
                }

            } catch (InterruptedException e) {
                sendExceptionMsg(e, mService.getString(R.string.stop_thread));
                e.printStackTrace();
                MLog.d(getClass().getSimpleName(), "## upload is Force stop");
            } catch (MelridexServerException e) {
                sendExceptionMsg(e);
                e.printStackTrace();
            } catch (MelridexIOException e) {
                sendExceptionMsg(e);
            } catch (Exception e) {
                sendExceptionMsg(e, mService.getString(R.string.net_error));
                e.printStackTrace();
                MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // Closes the file after every outcome of the inner try.
                input.close();
            }

        } catch (OutOfMemoryError e) {
            MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
        }

    }

    /**
     * Reads up to dst.length bytes from input at offset, then advances offset and lowers size by
     * the count read. It returns -1 when size is zero or less, or at end of file, which ends the
     * copy loop in upload.
     */
    public int read(byte[] dst) throws IOException {
        int read = -1;

        if (size <= 0) {
            return read;
        }

        input.seek(offset);
        read = input.read(dst);
        if (read == -1) {
            read = -1;
        } else {
            offset += read;
            size -= read;
        }

        return read;
    }

    /**
     * Posts blocks one at a time until bData reports success, the try budget runs out, or
     * SystemInitialized turns false. It returns the last server answer, or null if no block was
     * posted.
     */
    private Entry upload() throws IOException, InterruptedException, MelridexException {
        Entry result = null;
        ByteArrayOutputStream dos = null;
        InputStream fis = null;
        int read;
        int blockSize;
        int buffSize;
        byte[] buff;
        long length;
        try {
            blockSize = (int) MelridexContext.mSystemInfo.getBlockSize();
            Log.v("大小", Integer.toString(blockSize) + "大小");
            buffSize = Math.min(8192, blockSize);
            // 总尝试次数上限为块数的两倍
            int maxTry = bData.getBlockCount() * 2;
            // The budget is twice the block count, so 3 blocks allow at most 6 passes, and each
            // pass, including a wait, uses one.
            while (!bData.isSuccess() && maxTry > 0 && MelridexContext.SystemInitialized) {
                maxTry--;
                // While the wait flag is set, the loop sleeps one second and skips the block.
                if (MelridexContext.mSystemNotify.isNotifyThreadWait()) {
                    Thread.sleep(1000);
                    continue;
                }
                if (MelridexContext.mSystemNotify.isNotifyUploadStop()) {
                    // The stop flag is cleared before throwing, so a later upload is not stopped
                    // by the same request.
                    MelridexContext.mSystemNotify.setNotifyUploadStop(false);
                    throw new InterruptedException();
                }
                // A null block ends the loop with a failure message.
                BlockInfo block = bData.getNextBlock();
                if (block == null) {
                    MLog.e(getClass().getSimpleName(), "## BlockInfo is null");
                    sendNotOlayMsg(0, mService.getString(R.string.upload_false));
                    break;
                }
                offset = block.getOffset();
                size = block.getCount();
                // The whole block is copied into memory through a buffer of at most 8192 bytes.
                buff = new byte[buffSize];
                dos = new ByteArrayOutputStream(blockSize);
                while ((read = read(buff)) != -1) {
                    dos.write(buff, 0, read);
                    dos.flush();
                }
                length = dos.size();

                MLog.d(getClass().getSimpleName(), "## upload size: " + length);
                try {

                    fis = new ByteArrayInputStream(dos.toByteArray());
                } catch (Exception e) {

                    e.printStackTrace();
                    bData.updateBlockSuccess(block.getOffset(), false);
                    continue;
                } catch (OutOfMemoryError e) {
                    MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
                }

                // Each block is posted with its own offset and the total file size, so the server
                // can place it.
                result = MelridexContext.mApi.postMultipartFile(
                        path, fis, length, hash,
                        fileSize, block.getOffset(),
                        true, version, pListener
                );
                fis.close();
                dos.close();
                dos = null;
                fis = null;
                if (result.isSuccess() == false) {
                    // On failure, both the block holding the server's offset and the current block
                    // are marked not done. For example, with 4 MB blocks a server offset of 5 MB
                    // gives index 1, which resets the block at 4 MB.
                    int index = (int) (result.getOffset() / MelridexContext.mSystemInfo.getBlockSize());
                    bData.updateBlockSuccess(MelridexContext.mSystemInfo.getBlockSize() * index, false);
                    bData.updateBlockSuccess(block.getOffset(), false);
                } else {
                    // A path in a successful answer means the server holds the full file, so no
                    // more blocks are sent.
                    if (result.getPath() != null) {
                        break;
                    }
                    bData.updateBlockSuccess(block.getOffset(), true);
                }
                bData.updateBlockSuccess(block.getOffset(), result.isSuccess());
                MLog.d(getClass().getSimpleName(), "## upload server block: " + bData.getDescription());
                // Progress is reported after every posted block, as done blocks times block size
                // plus the description.
                pListener.onResume(bData.getUploadCount() * MelridexContext.mSystemInfo.getBlockSize(), bData.getDescription());
                Thread.sleep(10);
            }
        } catch (OutOfMemoryError e) {
            MLog.e(getClass().getSimpleName(), "## upload is wrong error info " + e.getMessage());
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (dos != null) {
                dos.close();
            }
        }
        return result;
    }

    /**
     * When the server reports that the thumbnail exists and should be uploaded, this looks up its
     * id and location through ActionDB, encodes it as JPEG at quality 100 and posts it. Post
     * failures are only printed. Every branch ends with progress 100 and a success message
     * carrying the result.
     */
    private void uploadThumbnail(Entry result) {// 上传缩略图
        if (result.isThumbExists() && result.isThumbUpload()) {
            HashMap<String, String> uri = ActionDB.getThumbnail(mService, filePath, icon);
            if (uri.containsKey("thumbnail")) {
                long thumbId = Long.parseLong(uri.get("thumbnail"));
                String latitude = null;
                String longitude = null;
                if (uri.containsKey("latitude"))
                    latitude = uri.get("latitude");
                if (uri.containsKey("longitude"))
                    longitude = uri.get("longitude");
                Bitmap bm = Utils.getThumbnailByID(mService, icon, thumbId);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                InputStream input = new ByteArrayInputStream(bos.toByteArray());
                try {
                    MelridexContext.mApi.postThumbnail(input, bos.size(), hash, latitude, longitude);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (MelridexException e) {
                    e.printStackTrace();
                }
                pListener.onMessage(100, null);
                sendSuccessMsg(null, result);
            } else {
                pListener.onMessage(100, null);
                sendSuccessMsg(null, result);
            }
        } else {
            pListener.onMessage(100, null);
            sendSuccessMsg(null, result);
        }
    }
}
