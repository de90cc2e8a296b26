package com.galnovik.android.melridex.task.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.FileUtils;

import java.io.File;

/**
 * 设置界面清除缓存
 * 
 *
 */
public class CacheClearTack extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;
	
	public CacheClearTack(Context cxt, Handler handler) {
		this.cxt = cxt;
		this.mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		String sdkPath = MelridexContext.mSystemInfo.getUserSdPath();
		// With no user SD path nothing is deleted and the handler gets no message.
		if (null == sdkPath) {
			return false;
		}

		File curRoot = new File(sdkPath);
		FileUtils.recursionDelete(curRoot);
		// After deleting, reports a size of 0 as what 0 with a Long payload, the same shape
		// CacheTack sends.
		Message message = mHandler.obtainMessage(0, 0L);
		mHandler.sendMessage(message);
		return false;
	}
}
