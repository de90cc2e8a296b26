/*
 * Fetches a contact change history from the server and shows it in WayBackActivity's list.
 * pullHistory queues a ContactsHistoryRunnable on the application through the callback. onResponse
 * matches the same request id 74, clears the activity's adapter and adds each dated group with its
 * entries, or posts a notice through the callback handler when the history is empty. The runnable
 * is built once and reused, and setContext rebinds it to a new context.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.activity.WayBackActivity;
import com.galnovik.android.melridex.adapter.WayBackAdapter;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.ContactsHistoryRunnable;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.exception.MelridexServerException;

/**
 * @Description: contact Operate
 */
public class ContactsHistoryOperate extends AbstractItemOperate {
    private WayBackAdapter adapter;

    public ContactsHistoryOperate(Context cxt, ItemOperateCallback callback) {

        this.cxt = cxt;
        this.callback = callback;
    }

    /**
     * When a runnable already exists, the new context is cast to OperationListener, so it must
     * implement that interface.
     */
    public void setContext(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        if (runnable != null) {
            runnable.setOperationListener((OperationListener) cxt);
        }
    }

    /**
     * Only id 74 is handled, and results are shown only when the context is a WayBackActivity; any
     * other context leaves a non-empty response unused. Each top-level entry adds its date row
     * first, then its child entries if it has any.
     */
    @Override
    public void onResponse(int id, Bundle extras, boolean flag, String body, Object response, MelridexServerException exception) {

        if (74 == id) {
            LContactHistory historys = LContactHistory.class.cast(response);
            if(null != historys.getContents() && !historys.getContents().isEmpty()){
                if (cxt instanceof WayBackActivity) {
                    adapter = WayBackActivity.class.cast(cxt).getAdapter();

                    if (adapter.getCount() > 0) {
                        adapter.clear();
                    }
                    for (LContactHistory mhistory : historys.getContents()) {
                        adapter.setDate(mhistory);

                        if (mhistory.getContents() != null && !mhistory.getContents().isEmpty()) {
                            adapter.setHistory(mhistory.getContents());
                        }
                    }

                }
                
            }else{
                this.onMessage(getCxt().getString(R.string.lw_contact_history_none_history_notice));
            }
        }

    }
    
    public void pullHistory() {
        doAction();
    }    
    
    private void doAction() {

        // The listener is the context when it implements OperationListener and otherwise none;
        // extras are captured only when the runnable is first created.
        if (runnable == null) {
            if (cxt instanceof OperationListener) {
                runnable = new ContactsHistoryRunnable(74, extras,
                                (OperationListener) cxt);
            } else {
                runnable = new ContactsHistoryRunnable(74, extras, null);
            }
        }
        if (runnable != null) {
            callback.getmApplication().request(runnable);
        }
    }
    
    @Override
    public void refresh() {
    }

    /**
     * Messages reach the UI as what 1 on the callback's Handler, with the text as the message
     * object.
     */
    @Override
    public void onMessage(String msg) {
        callback.getmHandler().sendMessage(
                        callback.getmHandler().obtainMessage(1, msg));
    }

    @Override
    public void onProgress(int pro, int total) {

    }
}
