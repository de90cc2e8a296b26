/*
 * Requests photo or video listings for a backup folder and loads the result into a
 * BackupViewActivity list. startLoadPhoto and startLoadVideo send the current folder with offset,
 * order, mode and deleted-item options through reused PhotoRunnable or VideoRunnable objects.
 * startListPhoto sends the folder alone, and every reply reaches onResponse. A reply for a folder
 * that is no longer current only stops pull-to-refresh; otherwise a SetDataTask built from the
 * activity's handler, adapter, order and sort applies the entries. A failure calls notifyView.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.activity.BackupViewActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.PhotoRunnable;
import com.galnovik.android.melridex.runnables.VideoRunnable;
import com.galnovik.android.melridex.task.files.SetDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class ListPhotoOperate extends AbstractListOperate {
	private Details currentDetails;

	private PhotoRunnable pRunnable;

    private VideoRunnable vRunnable;

	private Handler handler;
	/**
	 * False until the first load: the first startLoadPhoto or startLoadVideo skips the wait
	 * indicator and sets this true, so later calls show it while it stays true.
	 */
	private boolean canShowWait;

    /**
     * Outside BackupViewActivity the task gets a null handler and adapter, and an order and sort
     * of 0.
     */
    private SetDataTask getDatasetTask() {
        Handler mHandler = null;
        SetDataTaskAdapter adapter = null;
        int order = 0;
        int sort = 0;

        if (cxt instanceof BackupViewActivity) {
            BackupViewActivity photoBackupViewActivity = (BackupViewActivity) cxt;

            mHandler = (photoBackupViewActivity).getmHandler();
            adapter = (photoBackupViewActivity)
                    .getAdapter();
            order = (photoBackupViewActivity).getOrder();
            sort = (photoBackupViewActivity).getSort();
        }

        SetDataTask task = new SetDataTask(mHandler, adapter, order, sort);
        return task;
    }

    public Details getCurrentDetails() {
        return currentDetails;
    }

    /**
     * Returns this so it can be chained before a load call.
     */
    public ListPhotoOperate setCurrentDetails(Details currentDetails) {
        this.currentDetails = currentDetails;
        return this;
    }

    public ListPhotoOperate(Context cxt,ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	public void startLoadPhoto(int sort, int order, int offset, int mode,boolean includeDeleted) {
		// Shows the wait indicator through a cast to BackupViewActivity, so the context must be
		// one whenever this flag is true.
		if (isCanShowWait()) {
            ((BackupViewActivity) cxt).showWait();
		} else {
			canShowWait = true;
		}

		// The folder must be set first with setCurrentDetails or startListPhoto, since the reply
		// handler reads its ID back from this bundle.
		Details details = getCurrentDetails();

		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", details);
		// The limit is always 10000, so one request asks for the whole listing starting at offset.
		bundle.putInt("limit", 10000);// 查询所有
		bundle.putInt("offset", offset);
		bundle.putInt("order", order);
		bundle.putInt("mode", mode);
		bundle.putBoolean("includeDeleted", includeDeleted);

		// pRunnable is shared with startListPhoto, so each call replaces its bundle with the
		// newest request.
		if (pRunnable == null) {
			pRunnable = new PhotoRunnable(bundle, getOperationListener());
		} else {
			pRunnable.setData(bundle);
		}
		getmApplication().request(pRunnable);

	}

	public void startListPhoto(Details details) {
        setCurrentDetails(details);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", getCurrentDetails());

        if (pRunnable == null) {
            pRunnable = new PhotoRunnable(bundle, getOperationListener());
        } else {
            pRunnable.setData(bundle);
        }
        MelridexContext.application.request(pRunnable);
    }

    /**
     * Same wait and bundle handling as startLoadPhoto, but sent through a separate reused
     * VideoRunnable.
     */
    public void startLoadVideo(int sort, int order, int offset, int mode,boolean includeDeleted) {
        if (isCanShowWait()) {
            ((BackupViewActivity) cxt).showWait();
        } else {
            canShowWait = true;
        }

        Details details = getCurrentDetails();

        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", details);
        bundle.putInt("limit", 10000);// 查询所有
        bundle.putInt("offset", offset);
        bundle.putInt("order", order);
        bundle.putInt("mode", mode);
        bundle.putBoolean("includeDeleted", includeDeleted);

        if (vRunnable == null) {
            vRunnable = new VideoRunnable(bundle, getOperationListener());
        } else {
            vRunnable.setData(bundle);
        }
        getmApplication().request(vRunnable);

    }

	@Override
	public void onResponse(int reqID, Bundle data, boolean result, String ID,
			Object resultObj, MelridexServerException se) {
		onListPhotoCompleted(result, data, resultObj, se);
	}

	private void onListPhotoCompleted(boolean result, Bundle data,
			Object resultObj, MelridexServerException se) {
		if (result) {
			if (resultObj == null) {
				return;
			}

			List<Entry> list = null;
			// Any result that is not a List leaves list null, and null is still passed to the
			// task.
			if (resultObj instanceof List) {
				list = (List<Entry>) resultObj;
            }
            Details inDetail = (Details) data.getSerializable("detail");

			// 取得请求时的目录ID
			int parentID = inDetail.getID();

			// Comparing the requested folder ID with the current one drops replies for a folder
			// the user has left, such as folder 5 answered after moving to folder 7.
			Details curDetails = getCurrentDetails();

			/*** 变化了 **/
			if (curDetails.getID() != parentID) {
				PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) getActivity()
						.findViewById(R.id.lv);
				lv.onRefreshComplete();

			} else {


                SetDataTask task = this.getDatasetTask();


                // From API 11 the thread pool executor is used so this task is not queued behind
                // other AsyncTasks.
                if (MelridexContext.SDK_INT >= 11 ) {// API_LEVEL_HONEYCOMB

                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, parentID);

                } else {
                    task.execute(list, parentID);
                }
			}

		} else {
			notifyView();
		}
	}

}
