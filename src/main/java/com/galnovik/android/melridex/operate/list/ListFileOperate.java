/*
 * Lists one cloud folder and loads the result into the CloudFileActivity list. startListFile
 * records the folder as current and queues a single reused ListFileRunnable; the reply reaches
 * onListFileCompleted through onResponse. If the user has moved to another folder since the
 * request, only the pull-to-refresh spinner is stopped. Otherwise a SetDataTask built from the
 * activity's handler, adapter, order and sort applies the entries in the background, and a failed
 * request calls notifyView.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.files.SetDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class ListFileOperate extends AbstractListOperate {

    /** 正在显示的<code>Detail</code>. */
    Details currentDetails;

    Handler handler;

    ListFileRunnable lRunnable;



    public ListFileOperate(Context cxt,ListOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }


    /**
     * Reusing one runnable means each call overwrites its bundle with the newest folder.
     */
    public void startListFile(Details details) {
        currentDetails = details;
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", details);
        if (lRunnable == null) {
            lRunnable = new ListFileRunnable(
                    bundle, getOperationListener());
        } else {
            lRunnable.setData(bundle);
        }

        MelridexContext.application.request(lRunnable);
    }

    @Override
    public void onResponse(int reqID, Bundle data, boolean result, String ID,
                           Object resultObj, MelridexServerException se) {
        onListFileCompleted(result, data, resultObj, se);
    }

    public void onListFileCompleted(boolean result, Bundle data,
                                     Object resultObj, MelridexServerException se) {
        if (result) {
            if (resultObj == null) {
                // A successful reply without a result returns without stopping the refresh or
                // notifying.
                return;
            }

            Entry ret = (Entry) resultObj;
            List<Entry> list = ret.getContents();

            // The folder ID is read back from the bundle that was sent: a request for folder 5
            // answered after the user opened folder 7 gives 5 != 7 and only ends the refresh.
            Details inDetail = (Details) data.getSerializable("detail");

            // 取得请求时的目录ID
            int parentID = inDetail.getID();

            // currentDetails must be set, by startListFile or setCurrentDetails, before a
            // successful reply arrives, since its ID is read here.
            Details curDetails = getCurrentDetails();
            // 当前目录已变化时只结束刷新
            if (curDetails.getID() != parentID) {
                PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) getActivity()
                        .findViewById(R.id.lv);
                lv.onRefreshComplete();

            } else {
                SetDataTask task = this.getDatasetTask();

                // From API 11 AsyncTask.execute runs tasks one at a time, so the thread pool
                // executor lets this task run alongside others.
                if (MelridexContext.SDK_INT >= 11 ) {// API_LEVEL_HONEYCOMB

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,list, parentID);

                } else {

                    task.execute(list, parentID);

                }
            }

        } else {

          notifyView();
        }
    }

    /**
     * Outside CloudFileActivity the task gets a null handler and adapter, and an order and sort of
     * 0.
     */
    private SetDataTask getDatasetTask() {
        Handler mHandler = null;
        SetDataTaskAdapter adapter = null;
        int order = 0;
        int sort = 0;

        if (cxt instanceof CloudFileActivity) {
            mHandler = ((CloudFileActivity) cxt).getmHandler();
            adapter = ((CloudFileActivity) cxt)
                    .getAdapter();
            order = ((CloudFileActivity) cxt).getOrder();
            sort = ((CloudFileActivity) cxt).getSort();
        }
        SetDataTask task = new SetDataTask(mHandler, adapter, order, sort);
        return task;
    }


    public Details getCurrentDetails() {
        return currentDetails;
    }

    public void setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
    }
}
