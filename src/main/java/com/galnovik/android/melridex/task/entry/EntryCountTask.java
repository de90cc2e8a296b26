/*
 * Reads the stored backup video count in the background and posts it to the Handler. update packs
 * a view resource id and its text into a String array and sends it as the obj of a message with
 * code 1, for example {String.valueOf(R.id.backupVideoCount), count}. The receiver has to parse
 * the id back from its string form.
 */
package com.galnovik.android.melridex.task.entry;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.simiyunjsdx.R;

public class EntryCountTask extends AsyncTask<Void, Integer, Void> {
    Context cxt;
    Handler mHandler;

    public EntryCountTask(Context cxt,Handler mHandler) {
        this.cxt = cxt;
        this.mHandler = mHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {

        update(R.id.backupVideoCount,
                BackupUtils.getBackupMetaKeyCount(cxt,MelridexConst.AUTO_BACKUP_VIDEO_COUNT));

        return null;
    }

    public void update(int resoure, String text) {
        String[] data = {String.valueOf(resoure),text}; 
        Message message = mHandler.obtainMessage(1,data);
        mHandler.sendMessage(message);
    }
}
