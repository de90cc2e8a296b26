package com.galnovik.android.melridex.task.share;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.activity.MyShareActivity;
import com.galnovik.android.melridex.adapter.CloudShareAdapter;
import com.melridex.client.api.beans.Shares;

import java.util.List;

/**
 * 设置所有的共享信息
 * 
 *
 */
public class SetShareListDataTask extends AsyncTask<Object, Object, List<Shares>> {

	private MyShareActivity activity;
	private CloudShareAdapter adapter;
	Handler handler;
	
	public SetShareListDataTask(MyShareActivity activity, Handler handler) {
		this.activity = activity;
		// The adapter is taken once, at construction time.
		this.adapter=this.activity.getAdapter();
		this.handler=handler;
}

	@Override
	protected List<Shares> doInBackground(Object... params) {
		// params[0] must be a List<Shares>. It is passed through unchanged.
		List<Shares> list = (List<Shares>) params[0];
		return list;
	}

	@Override
	protected void onPostExecute(List<Shares> result) {
		if (result.size() > 0) {
			adapter.add(result);
		}
	
		super.onPostExecute(result);
		// This is sent even for an empty list, so what 0 means no shares.
		Message message = handler.obtainMessage(result.size());
		handler.sendMessage(message);
	}
	
}
