/*
 * Loads the list of backed-up image entries from the server and hands them to a background task
 * that fills the image adapter. requestBackupImages either queues a filter request through the
 * application or, once a response has been stored, reuses the first eight stored entries without a
 * network call. onResponse keeps the returned list, posts its size to the handler for action 53,
 * then starts the task. setOperateObject must be called before a response arrives, since the task
 * and the count message use the adapter and handler.
 */
package com.galnovik.android.melridex.operate.autobackImage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.task.images.BackUpImageShowTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class BackupImageShowOperate{
	Context cxt;
	FilterRunnable fRunnable;
	PhotoBackUpImageAdapter adapter;
	Handler mHandler;
	List<Entry> listsEntries;
	boolean isRequested = false;//是否请求过
	
	public BackupImageShowOperate(Context cxt){
		this.cxt = cxt;
	}
	
	public void setOperateObject(PhotoBackUpImageAdapter adapter,Handler mHandler){
		this.adapter = adapter;
		this.mHandler = mHandler;
	}
	/**
	 * 52: 每次请求8个; 53: 请求所有
	 * 
	 * @param action
	 */
	public void requestBackupImages(Integer action){
		Bundle bundle = new Bundle();
		
		if (!Utils.hasNoNet(cxt)) {
			
			// After a successful response, action 52 reuses the stored list instead of asking
			// again: with 20 stored entries it shows entries 0 to 7, and with 5 it shows all 5.
			if(isRequested && action==52){
				if(listsEntries.size() >= 8){
					execute(listsEntries.subList(0, 8),  52);
				}else{
					execute(listsEntries.subList(0, listsEntries.size()),  52);
				}
			}else{
				Integer limit = 8;
				//获取所有
				if (action == 53) {
					// Action 53 sends a limit of 0, which the method doc above describes as
					// requesting all entries.
					limit = 0;
				}
				bundle.putInt("limit", limit);
				bundle.putInt("offset", 0);
				bundle.putInt("type", 1);
				bundle.putInt("order", 1);
				bundle.putInt("mode", 1);
				// The runnable is built once and then reused, with only its bundle and id
				// replaced. The context must implement OperationListener, or the cast throws
				// ClassCastException.
				if(fRunnable == null){
					fRunnable = new FilterRunnable(bundle, (OperationListener)cxt);	
				}else{
					fRunnable.setData(bundle);
				}
				// The action is set as the runnable's id. onResponse branches on its id argument
				// using the same 52 and 53 values.
				fRunnable.setId(action);
				MelridexContext.application.request(fRunnable);
			}
		}
	}

	public void onResponse(int id, Bundle data, boolean isMelridexSucess,
			String melridexErrCode, Object obj, MelridexServerException e) {
			// A failure or a null payload returns before isRequested is set, so the next action 52
			// still goes to the network.
			if (!isMelridexSucess || obj == null) {
				return;
			}
			isRequested = true;
			if(listsEntries!=null){
				listsEntries.clear();
			}
			listsEntries = (List<Entry>) obj;
			if(id == 53 ){
				Integer count = listsEntries.size();
				// Message code 5 carries the entry count as its obj.
				Message countMessage = mHandler.obtainMessage(5,count);
				mHandler.sendMessage(countMessage);//获取到备份的图片数量
			}
			execute(listsEntries, id);
	}
	
	private void execute(List<Entry> listsEntries,Integer action){
		// Copying means the task gets its own list rather than a subList view of the stored one.
		listsEntries = new ArrayList<Entry>(listsEntries);
		BackUpImageShowTask task = new BackUpImageShowTask(adapter,cxt,mHandler,action);
	    // From API 11 the thread pool executor lets tasks run in parallel; older versions use the
	    // default execute.
	    if (MelridexContext.SDK_INT >= 11) {
			 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listsEntries);
		 } else {
			task.execute(listsEntries);
		 }
	}
}
