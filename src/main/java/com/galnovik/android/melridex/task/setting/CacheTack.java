package com.galnovik.android.melridex.task.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.FileUtils;

import java.io.File;

/**
 * 设置界面计算缓存大小
 * 
 * 
 */
public class CacheTack extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;

	public CacheTack(Context cxt, Handler handler) {
		this.cxt = cxt;
		this.mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		String sdkPath = MelridexContext.mSystemInfo.getUserSdPath();
		// With no user SD path the handler gets no message at all.
		if (null == sdkPath) {
			return false;
		}
		File curRoot = new File(sdkPath);
		long cache = FileUtils.getSize(curRoot);
		// what 0 carries the total size of the SD path tree as a Long.
		Message message = mHandler.obtainMessage(0, cache);
		mHandler.sendMessage(message);
		return false;
	}
}
