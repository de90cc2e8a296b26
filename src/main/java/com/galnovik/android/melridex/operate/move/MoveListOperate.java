/*
 * Lists the contents of a cloud folder for the move-file screen. listMoveFile stores the folder as
 * currentDetails and queues a ListFileRunnable; onResponse passes the reply to
 * onListFileCompleted. That method clears the adapter and starts SetDataMoveTask with the entries
 * and the folder ID, and the task reports back through MyHandler. MyHandler refreshes the view,
 * hides the progress bar, and shows the empty-folder marker when msg.what is 0. The Context must
 * be a CloudMoveFileActivity that also implements OperationListener.
 */
package com.galnovik.android.melridex.operate.move;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.activity.CloudMoveFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.files.SetDataMoveTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MoveListOperate extends AbstractListOperate {

    Details currentDetails;
    Handler handler;

    public MoveListOperate(Context cxt, ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    private ListFileRunnable lRunnable;

    /**
     * Setting this to false hides the progress bar for the next listing only, because listMoveFile
     * sets it back to true.
     */
    public boolean canShowWait = true;

    public void listMoveFile(Details parent) {
        Bundle bundle = new Bundle();
        listMoveFile(parent, bundle);
    }

    public void listMoveFile(Details parent, Bundle bundle) {

        if (isCanShowWait()) {
            getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            (getActivity().findViewById(R.id.no_file)).setVisibility(View.GONE);
        } else {
            canShowWait = true;
        }
        // The folder is kept here because the response path needs its ID for SetDataMoveTask.
        currentDetails = parent;
        bundle.putSerializable("detail", parent);
        if (lRunnable == null) {
            lRunnable = new ListFileRunnable(bundle, (OperationListener) cxt);
        } else {
            lRunnable.setData(bundle);
        }
        getmApplication().request(lRunnable);
    }

    @Override
    public void onResponse(int reqestID, Bundle extras, boolean success, String response, Object obj,
            MelridexServerException err) {
        onListFileCompleted(success, extras, obj, err);
    }

    public void onListFileCompleted(boolean success, Bundle extras, Object obj, MelridexServerException err) {

        // The handler is created lazily on the first response. A no-argument Handler binds to the
        // Looper of the thread that creates it.
        if (handler == null) {
            handler = new MyHandler();
        }
        if (success) {
            if (obj == null) {
                // A successful reply without data only ends the pull-to-refresh. The adapter
                // contents and the progress bar are left as they are.
                PullToRefreshListView lv = (PullToRefreshListView) getActivity().findViewById(R.id.lv);
                lv.onRefreshComplete();
            } else {
                Entry entry = (Entry) obj;
                List<Entry> list = entry.getContents();
                CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
                // Change notifications are turned off before clearing, so the list is redrawn only
                // when MyHandler calls notifyView after the task has finished.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                SetDataMoveTask setDataTask = new SetDataMoveTask((CloudMoveFileActivity) cxt, handler);
                // On API 11 and above the task runs on the shared thread pool. Older versions use
                // plain execute.
                if (MelridexContext.SDK_INT >= 11) {
                    setDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, currentDetails.getID());
                } else {
                    setDataTask.execute(list, currentDetails.getID());
                }
            }
        } else {
            // A failed request only refreshes the view. The progress bar is not hidden on this
            // path.
            notifyView();
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            notifyView();
            getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
            // what == 0: the folder has no entries
            if (msg.what == 0) {
                (getActivity().findViewById(R.id.no_file)).setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isCanShowWait() {
        return canShowWait;
    }

    public void setCanShowWait(boolean canShowWait) {
        this.canShowWait = canShowWait;
    }

}
