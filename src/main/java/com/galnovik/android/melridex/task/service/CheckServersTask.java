package com.galnovik.android.melridex.task.service;

import android.content.Context;
import android.os.AsyncTask;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.runnables.ServerRunnable;

import org.json.JSONException;

public class CheckServersTask extends AsyncTask<String, Integer, Void> {
	public Context cxt;
	public CheckServersTask(Context cxt) {
		this.cxt=cxt;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	
	/**
	 * Does nothing when no url or an empty url is passed. The ServerRunnable is built but no
	 * reference to it is kept. A JSONException is only printed.
	 */
	@Override
	protected Void doInBackground(String... params) {
		try {
			if (params.length > 0) {
				String url=params[0];
				if(!"".equals(url)){
					ServerBean bean=new ServerBean(url);
					bean.setIp(url);
					new ServerRunnable(cxt, bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
