/*
 * Shows photo albums as folders with up to four cover thumbnails, on top of
 * ThumbnailFolderAdapter. On construction it checks every folder whose path appears in the stored
 * "album" backup setting and sends mHandler a message for each match. Covers already held in a
 * folder's icon array are set directly. Otherwise a small thread pool decodes MediaStore micro
 * thumbnails in the background, and the array goes to the inherited handler after a 500 ms delay.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PhotoFolderAdapter extends ThumbnailFolderAdapter {

    ThreadPoolExecutor threadPool = null;
    private String[] backupList;

    public PhotoFolderAdapter(Context context, LinkedList<ThumbnailFolder> _listFiles, int itemLayoutId,
                              Handler mHandler) {
        super(context, _listFiles, itemLayoutId);
        // Stored as comma-separated paths, and null means none. Example: "/a,/b" with folders [/b,
        // /c] checks index 0 and sends one message. Paths match ignoring case, and a path listed
        // twice checks and signals twice.
        String value = ActionDB.getBackUpMeta(getContext(),
                "album");
        if (value != null) {
            backupList = value.split(",");
            int index = 0;
            for (ThumbnailFolder folder : _listFiles) {
                for (String str : backupList) {
                    if (folder.path.equalsIgnoreCase(str)) {
                        checked(index);
                        Message message = mHandler.obtainMessage(0);
                        mHandler.sendMessage(message);
                    }
                }
                index++;
            }
        }
    }

    @Override
    public void setImage(final ThumbnailFolder details) {
        // A filled icon[0] means the covers are loaded. Slots 1 to 3 stay null when the folder has
        // fewer images.
        if (details.icon[0] != null) {
            holder.one.setImageBitmap(details.icon[0]);
            if (details.icon[1] != null) {
                holder.two.setImageBitmap(details.icon[1]);
            }
            if (details.icon[2] != null) {
                holder.three.setImageBitmap(details.icon[2]);
            }
            if (details.icon[3] != null) {
                holder.four.setImageBitmap(details.icon[3]);
            }
        }else {
            loadDrawable(details, new LoadImageCallback() {
                public void imageLoaded(Bitmap[] imageDrawables) {
                    // The callback runs on a pool thread, so the bitmaps are passed on as a what-0
                    // message instead of being set here.
                    handler.sendMessageDelayed(

                            handler.obtainMessage(0, imageDrawables), 500);
                }
            });
        }
    }

    protected void loadDrawable(final ThumbnailFolder details,
                                final LoadImageCallback callback) {
        try {
            // Created on first use with two core threads and at most three. Idle threads, core
            // ones included, end after five seconds, and at most ten tasks wait in the queue.
            if (threadPool == null) {
                threadPool = new ThreadPoolExecutor(2, 3, 5, TimeUnit.SECONDS,
                        new ArrayBlockingQueue<Runnable>(10));
                threadPool.allowCoreThreadTimeOut(true);
            }
            // With three threads busy and the queue full, execute throws
            // RejectedExecutionException. That is caught, the folder's task is dropped and its
            // callback never runs.
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int imageNum = details.tag.size();

                    // Only the first four tags are used, one per cover slot.
                    for (int i = 0; i < (imageNum > 4 ? 4 : imageNum); i++) {
                        // Each tag starts with a MediaStore image id before "::". A non-numeric id
                        // skips this slot and leaves icon[i] as it was.
                        String[] aInfo = details.tag.get(i).split("::");
                        int id = 0;
                        try {
                            id = Integer.valueOf(aInfo[0]);
                        } catch (Exception e) {
                            continue;
                        }
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inDither = false; // 不进行图片抖动处理
                        opt.inPreferredConfig = Bitmap.Config.ARGB_8888; // 设置让解码器以最佳方式解码

                        // Fetches the micro thumbnail and gives it 5 px rounded corners. When none
                        // exists, the default drawable fills the slot.
                        Bitmap cover = MediaStore.Images.Thumbnails.getThumbnail(
                                context.getContentResolver(),
                                Integer.valueOf(id),
                                MediaStore.Images.Thumbnails.MICRO_KIND, opt);
                        if (cover != null) {
                            details.icon[i] = Utils.getRoundedCornerBitmap(cover, 5f);
                        } else {
                            details.icon[i] = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.lw_img_default);
                        }
                    }
                    callback.imageLoaded(details.icon);
                }
            });
        } catch (RejectedExecutionException e) {
        } catch (Exception e) {

        }
    }
}
