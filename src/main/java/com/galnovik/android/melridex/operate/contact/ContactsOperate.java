/*
 * Counts and syncs contacts between the phone and the server. The local count is read on a
 * background task and reaches the callback through progress updates. The remote count and the sync
 * are sent as runnables through the application's request method, and both results come back
 * through onResponse under request number 22, told apart by the "action" extra: 0 for the count, 1
 * for the sync. startSyncContacts stamps beginSync and onResponse stamps endSync, so the
 * completion dialog can show the elapsed time. The code casts the context to OperationListener and
 * Activity, and the callback to ItemOperateCallback, so both must be of those types.
 */
package com.galnovik.android.melridex.operate.contact;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.ContactsCountRunnable;
import com.galnovik.android.melridex.runnables.ContactsRunnable;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.exception.MelridexServerException;

import java.util.Calendar;
import java.util.TimeZone;

public class ContactsOperate extends AbstractItemOperate {

    /**
     * Kept apart from the inherited sync runnable so a count request never replaces the sync's
     * data. It is created on first use and reused through setData afterwards.
     */
    ContactsCountRunnable countRunnable;
    /**
     * Wall-clock milliseconds at the start and end of a sync; only their difference is used, in
     * syncContactEnd.
     */
    long beginSync;
    long endSync;

    public ContactsOperate(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    /**
     * Rebinds this operate to a new context and callback. Only the existing sync runnable gets the
     * new listener; countRunnable keeps the listener it was built with.
     */
    public void setContext(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        if (runnable != null) {
            runnable.setOperationListener((OperationListener) cxt);
        }
    }

    @Override
    public void onResponse(int requestNo, Bundle extras, boolean success, String content,
            Object result, MelridexServerException e) {
        // Other request numbers are ignored. extras must be non-null here, since it is read
        // without a check.
        if (requestNo == 22) {
            int action = extras.getInt("action");
            switch (action) {
            case 0:
                getRemoteCountEnd(success, result);
                break;
            case 1:
                // endSync must be stamped before syncContactEnd, which subtracts beginSync from
                // it. The sync status is cleared afterwards whether the sync succeeded or not.
                endSync = System.currentTimeMillis();
                syncContactEnd(success, result);
                callback.changeSycnStatus(false);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Reads the local contact count off the UI thread; publishProgress hands the value to
     * onProgressUpdate, which runs on the UI thread and passes it to the callback.
     */
    private class GetContactsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            callback.updateLocation(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Integer value = ContactDB.getLocalContactsCount(cxt);
            publishProgress(value);
            return null;
        }
    }

    private class GetRemoteContactsTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // doCountAction uses a fresh Bundle, so a count request never carries sync parameters
            // left in the shared extras field by an earlier startSyncContacts.
            doCountAction();
            return null;
        }
    };

    /**
     * The first call builds the runnable from the current extras; later calls reuse it with
     * setData, so each request carries the extras from the latest startSyncContacts.
     */
    private void doAction() {
        if (runnable == null) {
            runnable = new ContactsRunnable(extras, (OperationListener) cxt, this);
        } else {
            ((ContactsRunnable) runnable).setData(extras, this);
        }
        ((ItemOperateCallback) callback).getmApplication().request(runnable);
    }

    /**
     * Each count request gets a new Bundle holding only action 0.
     */
    private void doCountAction() {
        Bundle countExtras = new Bundle();
        countExtras.putInt("action", 0);
        if (countRunnable == null) {
            countRunnable = new ContactsCountRunnable(countExtras, (OperationListener) cxt, this);
        } else {
            countRunnable.setData(countExtras, this);
        }
        ((ItemOperateCallback) callback).getmApplication().request(countRunnable);
    }

    public void getRemoteContacts() {
        new GetRemoteContactsTask().execute();
    }

    public void getLocalContacts() {
        new GetContactsTask().execute();
    }

    public void startSyncContacts(int localCount, int localMod, int localPhotoCount,
            int remoteCount, int remoteMod, int remotePhotoCount) {
        // Nothing is sent when there is no network or hasWorking refuses, and beginSync is left
        // unchanged.
        if (check()) {
            beginSync = System.currentTimeMillis();
            // A new Bundle replaces the shared extras, so no key from an earlier request survives.
            extras = new Bundle();
            extras.putInt("action", 1);
            extras.putInt("localCount", localCount);
            extras.putInt("localMod", localMod);
            extras.putInt("localPhoto", localPhotoCount);
            extras.putInt("remoteCount", remoteCount);
            extras.putInt("remoteMod", remoteMod);
            extras.putInt("remotePhoto", remotePhotoCount);
            doAction();
        }
    }

    /**
     * A failed request or a failed cast leaves count null. The stored backup count is then left
     * unchanged, but updateRemote is still called, with null.
     */
    private void getRemoteCountEnd(boolean success, Object result) {
        LContactCount count = null;
        if (success) {
            try {
                count = LContactCount.class.cast(result);
            } catch (Exception e) {

            }
        }
        if (count != null) {
            BackupUtils.setBackupCount(cxt, MelridexConst.BACKUP_CONTACT_COUNT, count.getCount());
        }
        ((ItemOperateCallback) callback).updateRemote(count);
    }

    private void syncContactEnd(boolean success, Object result) {
        if (success) {
            ContactStatus.getInstance().setSyncContactIng(false);
            // result is expected to be an int array of at least four entries; only the first three
            // decide which message is shown.
            int[] action = (int[]) result;
            Integer localMod = Integer.valueOf(action[0]);
            Integer nameIMod = Integer.valueOf(action[1]);
            Integer groupIMod = Integer.valueOf(action[2]);
            Integer photoIMod = Integer.valueOf(action[3]);
            String msg = null;
            // When the first three counts are all zero, a short message is shown and no refresh
            // happens.
            if (localMod == 0 && nameIMod == 0 && groupIMod == 0) {
                msg = cxt.getString(R.string.contact_no_add);
            } else {
                String tip = cxt.getResources().getString(R.string.contact_success_tip);
                // The elapsed milliseconds are read as a UTC time, so the MINUTE and SECOND fields
                // give the duration: 125000 ms gives 2 and 5. Hours are not shown, so 3725000 ms
                // also gives 2 and 5.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                long usetime = endSync - beginSync;
                now.setTimeInMillis(usetime);
                String useTime = new StringBuilder(Integer.toString(now.get(Calendar.MINUTE)))
                        .append("分").append(now.get(Calendar.SECOND)).append("秒").toString();
                // The tip string takes four arguments in this order: the three counts, then the
                // formatted time.
                msg = String.format(tip, localMod, nameIMod, groupIMod, useTime);
                refresh();
            }
            // The dialog is shown only while the activity is not finishing.
            if (!((Activity) cxt).isFinishing()) {
                AlterPopupDialog alert = new AlterPopupDialog(cxt, cxt
                        .getString(R.string.contact_sync_success), msg, AlterPopupDialog.BtnOK);
                alert.show();
            }
            callback.loadDefaultTip(true);
        } else {
            // On failure only an error message is shown; the ContactStatus sync flag is cleared
            // only on the success path.
            Utils.MessageBox(cxt, cxt.getString(R.string.net_error_5));
        }
    }

    @Override
    public void refresh() {
        ((ItemOperateCallback) callback).refresh();
    }

    /**
     * Text messages go to the callback's handler with what = 1, and progress goes with what = 2.
     */
    @Override
    public void onMessage(String message) {
        ((ItemOperateCallback) callback).getmHandler().sendMessage(
                ((ItemOperateCallback) callback).getmHandler().obtainMessage(
                        1, message));
    }

    @Override
    public void onProgress(int proSize, int total) {
        // Converts to a percentage: 3 of 12 gives 25.0. With total 0, float division gives
        // infinity or NaN instead of throwing.
        float proresize = proSize * 100.0F / total;
        ((ItemOperateCallback) callback).getmHandler().sendMessage(
                ((ItemOperateCallback) callback).getmHandler().obtainMessage(
                        2, Float.valueOf(proresize)));
    }

    /**
     * True only when a network is available and hasWorking allows a new operation.
     */
    public boolean check() {
        return !Utils.hasNoNet(cxt) && hasWorking();
    }
}
