/*
 * Loads the user's share list into MyShareActivity. listShare shows the progress bar, hides the
 * activity's progress view and sends one reused ShareListFileRunnable through the application.
 * onListFileCompleted clears the adapter and hands the returned list to SetShareListDataTask,
 * together with a handler. The handler refreshes the activity, hides the progress bar and shows
 * the progress view again when msg.what is 0. The context is cast to MyShareActivity and
 * OperationListener, so it must be both.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.activity.MyShareActivity;
import com.galnovik.android.melridex.adapter.CloudShareAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.share.ShareListFileRunnable;
import com.galnovik.android.melridex.task.share.SetShareListDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareListOperate extends AbstractListOperate {

	/**
	 * Setting this false skips the progress display for just the next load; listShare then sets it
	 * back to true.
	 */
	public boolean canShowWait = true;

	Handler handler;

	private ShareListFileRunnable lRunnable;

	public ShareListOperate(Context cxt) {
		this.cxt = cxt;
	}

	public void listShare() {
		if (isCanShowWait()) {
			getActivity().findViewById(R.id.progressbar).setVisibility(
					View.VISIBLE);
			((MyShareActivity) cxt).progressView().setVisibility(View.GONE);
		} else {
			canShowWait = true;
		}
		Bundle bundle = new Bundle();
		// The one runnable is reused for each load, and only its (empty) Bundle is replaced.
		if (lRunnable == null) {
			lRunnable = new ShareListFileRunnable(bundle,
					((OperationListener) cxt));
		} else {
			lRunnable.setData(bundle);
		}

		MelridexContext.application.request(lRunnable);
	}

	/**
	 * 
	 * 设置Context
	 * 
	 * @param cxt
	 */
	public void setContext(Context cxt) {
		// The response handler and MyHandler cast this field when they run, so it must still be a
		// MyShareActivity when results arrive.
		this.cxt = cxt;
	}

	@Override
	public void onResponse(int taskId, Bundle extras, boolean success,
			String info, Object resultData, MelridexServerException ex) {

		onListFileCompleted(success, extras, resultData, ex);
	}

	@SuppressWarnings("unchecked")
	public void onListFileCompleted(boolean success, Bundle extras,
			Object resultData, MelridexServerException ex) {
		// Created once, on the first response, and then shared by every later list task.
		if (handler == null) {
			handler = new MyHandler();
		}
		if (success) {
			if (resultData == null) {
				// A null result only ends the pull-to-refresh; the progress bar is not hidden on
				// this path.
				PullToRefreshListView lv = (PullToRefreshListView) getActivity()
						.findViewById(R.id.lv);
				lv.onRefreshComplete();
			} else {
				Shares ret = (Shares) resultData;

				List<Shares> list = ret.getContents();
				MyShareActivity myShareActivity = (MyShareActivity) cxt;
				CloudShareAdapter adapter = myShareActivity.getAdapter();
				// The adapter is emptied before the task refills it from the new list.
				adapter.clear();
				SetShareListDataTask task = new SetShareListDataTask(
						(MyShareActivity) cxt, handler);
				// On API 11 and up, executeOnExecutor is used with the thread pool so the task
				// runs in parallel and does not wait in the default serial queue.
				if (MelridexContext.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
				} else {
					task.execute(list);
				}
			}
		} else {
			notifyView();
		}
	}

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			MyShareActivity myShareActivity = (MyShareActivity) cxt;

			myShareActivity.notifyView();
			getActivity().findViewById(R.id.progressbar).setVisibility(
					View.GONE);
			// A message with what == 0 makes the activity's progress view visible again, the one
			// listShare hid.
			if (msg.what == 0) {
				((MyShareActivity) cxt).progressView()
						.setVisibility(View.VISIBLE);
			}
		}
	}

}
