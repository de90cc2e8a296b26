/*
 * Runs a contact sync on a background thread with ContactSync2 and marks ContactStatus as syncing
 * while it runs. Progress and results reach the UI only through the Handler handed to
 * ContactSync2. onPostExecute and onProgressUpdate add nothing to AsyncTask's defaults.
 */
package com.galnovik.android.melridex.task.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.contact2.ContactSync2;
import com.galnovik.android.melridex.operate.contact.ContactStatus;

public class GetContactsTask extends AsyncTask<Void, Integer, Boolean> {

    public static final float LOCAL_READ_PERCENT = 20;
    public static final float REMOTE_COMPARE_PERCENT = 30;
    public static final float LOCAL_CONTACT_ADD_END = 70;
    public static final float INSERT_DB_END = 80;
    public static final float COMPARE_ADD_END = 60;
    public static final float READ_VERSION_END = 90;
    Context cxt;
    Handler mHandler;

    public GetContactsTask(Context cxt, Handler mHandler) {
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
    protected Boolean doInBackground(Void... params) {
        // The flag is set before the sync and cleared only after SyncExecute returns, so an
        // exception from SyncExecute skips the clearing.
        ContactStatus.getInstance().setSyncContactIng(true);
        ContactSync2 mContactTask = new ContactSync2();
        mContactTask.setmHandler(mHandler);
        boolean option = false;
        // The sync option comes from ContactsActivity.getOption only when the context is that
        // activity; any other context syncs with false.
        if (this.cxt instanceof ContactsActivity) {
            ContactsActivity activity = ContactsActivity.class.cast(cxt);
            option = activity.getOption();
        }
        mContactTask.SyncExecute(option);
        ContactStatus.getInstance().setSyncContactIng(false);
        // The result is false in every case, whatever the sync did.
        return false;
    }
}
