/*
 * Loads the contents of a chosen folder for the share-target picker and fills the inherited list
 * adapter with it. listFile or listShareFile records the folder, puts it in a bundle and queues
 * one reused ListFileRunnable through the application. The reply reaches onResponse, which
 * forwards it to onListFileCompleted. On success that method clears the adapter, hands the entries
 * to a SelectShareFolderTask, and labels the select button from the recorded folder. The task
 * reports back through MyHandler, which refreshes the view and hides the progress bar.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.share.SelectShareFolderTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

/**
 * 
 * Function: 文件加载  
 *
 */
@SuppressLint("HandlerLeak")
public class ShareSelectOperate extends AbstractListOperate {
	/**
	 * Folder of the latest request; onListFileCompleted reads its path and name for the button
	 * label, so listShareFile must set it before a reply arrives.
	 */
	Details currentDetails;
	/**
	 * 是否可以显示等待界面
	 */
	public boolean canShowWait = true;
	/**
	 * Created lazily on the first reply and reused, so every SelectShareFolderTask reports to the
	 * same MyHandler.
	 */
	Handler handler;
	/**
	 * Built once from the first bundle; later requests only swap the bundle through setData, and
	 * cxt must implement OperationListener for the cast to succeed.
	 */
	private ListFileRunnable lRunnable;
	
	/**
	 * cxt and callback are fields inherited from AbstractListOperate.
	 */
	public ShareSelectOperate(Context cxt,ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	/**
	 * 列文件文件
	 * 
	 * @param currentDetails
	 */
	public void listFile(Details currentDetails) {
		Bundle bundle = new Bundle();
		listShareFile(currentDetails, bundle);
	}
	
	/**
	 * 列共享文件 
	 * @param currentDetails
	 * @param bundle
	 */
	public void listShareFile(Details currentDetails, Bundle bundle) {
		// Suppressing the wait view lasts for one call only: a false flag skips the progress bar
		// and is reset to true, so the next call shows it again.
		if (isCanShowWait()) {
			getActivity().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.no_file).setVisibility(View.GONE);
		} else {
			canShowWait = true;
		}
		this.currentDetails = currentDetails;
		// The runnable reads the folder from the "detail" key of this bundle.
		bundle.putSerializable("detail", currentDetails);
		if (lRunnable == null) {
			lRunnable = new ListFileRunnable(bundle, (OperationListener)cxt);
		} else {
			lRunnable.setData(bundle);
		}
		getmApplication().request(lRunnable);
	}
	
	/**
	 * The id and content arguments are ignored; only the outcome, the result object and the error
	 * go on.
	 */
	public void onResponse(int id, Bundle extras, boolean success, String content,
			Object obj, MelridexServerException err) {
		onListFileCompleted(success, extras, obj, err);
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onListFileCompleted(boolean success, Bundle extras, Object obj, 
			MelridexServerException err) {
		if (handler == null) {
			handler = new MyHandler();
		}
		if (success) {
			// A successful reply with no object only ends the pull-to-refresh gesture and leaves
			// the adapter as it was.
			if(obj == null){
				PullToRefreshListView lv = (PullToRefreshListView) getActivity().findViewById(R.id.lv);
				lv.onRefreshComplete();
			}else{
				Entry ret = (Entry)obj;
				List<Entry> list = ret.getContents();
				CloudFileAdapter adapter = (CloudFileAdapter) getAdapter();
				// With notify-on-change turned off, clear() does not redraw the list by itself;
				// the redraw comes from notifyView in MyHandler once the task reports back.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				SelectShareFolderTask task = new SelectShareFolderTask(cxt,handler);
				// executeOnExecutor exists only from API 11; using the thread pool lets this task
				// run alongside other AsyncTasks instead of queuing behind them.
				if (MelridexContext.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
				} else {
					task.execute(list);
				}
				// The root path "/" gets a label saying the root cannot be shared; any other
				// folder shows its name, for example a folder named docs gives "共享（docs）".
				if(currentDetails.getPath().equalsIgnoreCase("/"))
					((TextView) getActivity().findViewById(R.id.btnSelect)).setText("根目录（不能共享）");
				else
					((TextView) getActivity().findViewById(R.id.btnSelect)).setText("共享（"+currentDetails.getName()+"）");
			}
		} else {
			// On failure the adapter is left unchanged and only notifyView runs.
			notifyView();
		}
	}
	
	/**
	 * 列表线程通知UI显示文件列表
	 * 
	 */
	class MyHandler extends Handler {
		/**
		 * A message whose what field is 0 shows the empty-folder view; any other value leaves that
		 * view hidden.
		 */
		@Override
		public void handleMessage(Message msg) {
			notifyView();
			getActivity().findViewById(R.id.progressbar).setVisibility(View.GONE);
			if (msg.what == 0) {
				getActivity().findViewById(R.id.no_file).setVisibility(View.VISIBLE);
			}
		}
	}
	public boolean isCanShowWait() {
		return canShowWait;					   
	}

	/**
	 * Calling this with false before listFile stops the progress bar from appearing for that one
	 * request.
	 */
	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}
	
}
