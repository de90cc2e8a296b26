/*
 * Restores contacts to a saved revision on a background thread by passing the revision of the
 * first LContactHistory argument to ContactSync2.Restore. The Handler is given to ContactSync2 for
 * its own messages and also gets a message with code 100 when the restore succeeds.
 */
package com.galnovik.android.melridex.task.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.contact2.ContactSync2;
import com.melridex.client.beans.LContactHistory;

public class RestoreContactsTask extends AsyncTask<LContactHistory, Integer, Boolean> {

    public static final float LOCAL_READ_PERCENT = 30;
    public static final float REMOTE_COMPARE_PERCENT = 40;
    public static final float LOCAL_CONTACT_ADD_END = 70;
    public static final float COMPARE_ADD_END = 60;
    public static final float INSERT_DB_END = 90;
    public static final float READ_VERSION_END = 100;
    Context cxt;
    Handler mHandler;

    public RestoreContactsTask(Context cxt, Handler mHandler) {
        this.cxt = cxt;
        this.mHandler = mHandler;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(LContactHistory... params) {
        // Without an argument nothing runs and the task yields false; arguments after the first
        // are ignored.
        if(params.length == 0){
            return false;
        }
        LContactHistory history = params[0];
        ContactSync2 mContactTask = new ContactSync2();
        mContactTask.setmHandler(mHandler);
        boolean isSuccess = mContactTask.Restore(history.getRev());
        // The completion message needs both a successful restore and a non-null handler. The task
        // returns true even when Restore fails, so only this message signals success.
        if (isSuccess && mHandler != null) {
            Message message = mHandler.obtainMessage(100);
            mHandler.sendMessage(message);
        }
        return true;
    }
}
