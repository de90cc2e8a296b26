/*
 * Reloads the video backup adapter with the videos already recorded as auto-uploaded.
 * doInBackground does nothing, so the query runs in onPostExecute on the UI thread. Each row is
 * added and followed by message 1 to mHandler.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.adapter.PhotoBackUpVideoAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;

public class BackUpVideoShowTask extends AsyncTask<Integer, Integer, Void> {
    Context cxt;
    PhotoBackUpVideoAdapter adapter;
    Handler mHandler;
    MyApplication mApplication;
    public BackUpVideoShowTask(PhotoBackUpVideoAdapter adapter, Context cxt,Handler handler) {
        this.cxt = cxt;
        this.adapter = adapter;
        this.mHandler = handler;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return null;
    }

    // The adapter is filled on the UI thread, which also reads it.
    @Override
    protected void onPostExecute(Void result) {
        showAll();
    }

    public void showAll() {
        if (adapter != null) {
        	adapter.setNotifyOnChange(false);
            adapter.clear();
            // Selects rows with the bt_avi icon and the auto-upload video type, highest ID first,
            // passing 0 and 1000 to getUploadedInfo.
            ArrayList<Details> lists = ActionDB.getUploadedInfo(cxt, 0, 1000, "icon = 'bt_avi' and upload_type = "+MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO,false,"id desc");
            for (Details details : lists) {
                adapter.add(details);
                // One message per row, so n rows send n messages.
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
            }
            // Notifications stay off during the fill and are turned back on once every row is in.
            adapter.setNotifyOnChange(true);
        }

    }

}
