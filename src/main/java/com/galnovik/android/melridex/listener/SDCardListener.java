/*
 * Watches a directory with Android's FileObserver and starts BackUpTask.exec() when a file is
 * closed after writing and its name ends with one of the video or image endings in the app
 * resources. Deletions are only logged. The path given to onEvent is relative to the watched
 * directory, which is why the log lines prefix it with mAbsolutePath.
 */
package com.galnovik.android.melridex.listener;

import android.os.FileObserver;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

public class SDCardListener extends FileObserver {
	
	private static final String TAG = "FileService";
	
	private String mAbsolutePath;
	
	/**
	 * This constructor leaves mAbsolutePath null, so getPath returns null and log lines start with
	 * "null".
	 */
	public SDCardListener(String path, int mask) {
		super(path, mask);
	}
	
	
	public SDCardListener(String path) {
		super(path);
		mAbsolutePath = path;
	}
	
	public String getPath(){
		return mAbsolutePath;
	}
	

	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS drops flag bits such as the directory flag, so the switch
		// matches the plain event codes.
		int action = event & FileObserver.ALL_EVENTS;		
		switch (action) {
		case FileObserver.CLOSE_WRITE:	
			// The video and image checks are independent, so a name that matched both lists would
			// run the backup twice.
			if(Utils.checkEndsWithInStringArray(path, MelridexContext.cxt.getResources().getStringArray(R.array.fileEndingVideo))){
	  			Log.d(TAG, "event: 视频录制完毕, path: " + mAbsolutePath + path);
	  			BackUpTask.exec();
	  		}

	  		if(Utils.checkEndsWithInStringArray(path, MelridexContext.cxt.getResources().getStringArray(R.array.fileEndingImage))){
	  			Log.d(TAG, "event: 文件或目录被创建, path: " + mAbsolutePath + path);
	  			BackUpTask.exec();
	  		}
			break;
		case FileObserver.DELETE:			
		  	Log.d(TAG, "event: 文件或目录被删除, path: " + mAbsolutePath + path);
		  	break;
		}
	}
}
