/*
 * Downloads a URL to a file entirely inside the constructor, reporting through the abstract
 * DownloadInterface callbacks. It streams the body from GPBUtils.getInputResult into destFile,
 * waits while the shared notify thread is held, aborts when a stop is requested, and calls
 * reProgress roughly every 50 KB. It then calls reSuccess once with whether the download ended
 * with status 200. Because all this runs during construction, subclass field initializers have not
 * run yet when reProgress and reSuccess are called.
 */
package com.galnovik.android.melridex.http;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * 底层下载文件的实现类
 * @描  述 HTTP底层下载文件功能
 */ 
public abstract class MelridexDownload implements DownloadInterface {

	/**
	 * @description: 用来下载文件的方法
	 * @param mUrl 用来下载的地址
	 * @param destFile 文件存放位置
	 */
	public MelridexDownload(Context mContext, String mUrl, File destFile) {
		MLog.d(this.getClass().getSimpleName(),"## start startDownLoad url: " + 
				mUrl + " name: " + destFile);
		long intB = (new Date()).getTime();
		// Make sure the parent directory exists else create it
		boolean executeResult = false;
		Utils.isExitParent(destFile);
		GPBUtils myConn = new GPBUtils(mUrl);
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		try {
			fileOutput = new FileOutputStream(destFile);
			Thread.sleep(10);
			inputStream = myConn.getInputResult();
			int totalSize = 0;
			// 文件大小
			totalSize = myConn.getConnLength();
			int downloadedSize = 0;
			byte[] buffer = new byte[1024 * 100];
			int bufferLength = 0; // used to store a temporary size of the buffer
			int i = 1;
			String requestStr = mContext.getString(R.string.download_info);
			requestStr = Utils.replace(requestStr, Utils.getSize(totalSize));
			String process = requestStr;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				// Spins in 10 ms steps while the shared wait flag is set; a stop request is
				// consumed by resetting the flag, so later downloads are not stopped by it, and
				// the InterruptedException path deletes the partial file.
				while (MelridexContext.mSystemNotify.isNotifyThreadWait())
					Thread.sleep(10);
				if (MelridexContext.mSystemNotify.isNotifyUploadStop()) {
					MelridexContext.mSystemNotify.setNotifyUploadStop(false);
					throw new InterruptedException(
							"## Download getUrlThread is Force stop");
				}
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				long speedTime = ((new Date()).getTime() - intB) / 1000;
				float speed = 40;
				if (speedTime > 0)
					speed = downloadedSize / (1024 * speedTime);
				// i rises by one per report, so the threshold moves 50 KB per report even when a
				// 100 KB read crosses two thresholds; a final partial read is reported when the
				// total equals the content length.
				if (downloadedSize >= (i * 50 * 1024)) {
					process = requestStr
							+ Utils.replace(mContext.getString(R.string.speed_info),
									speed);
					reProgress(downloadedSize, totalSize, process);
					i++;
					Thread.sleep(1);
				} else if (downloadedSize == totalSize) {
					process = requestStr
							+ Utils.replace(mContext.getString(R.string.speed_info),
									speed);
					reProgress(downloadedSize, totalSize, process);
				}
			}
			fileOutput.close();
			inputStream.close();
			// getResponseCode opens a new POST to the same URL, so success depends on that
			// request's status, not on the one that delivered the data.
			int status = myConn.getResponseCode();
			if (status == 200) {
				executeResult = true;
				process = mContext.getString(R.string.download_suc);
				reProgress(totalSize, totalSize, process);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Utils.toDelFile(destFile.getPath());
			MLog.d(this.getClass().getSimpleName(),
					"## Download getUrlThread is Force stop");
		} catch (Exception e) {
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),"## Download error for : " +
					e.getMessage());
		} finally {
			try {
				if (fileOutput != null)
					fileOutput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		myConn.close();
		reSuccess(executeResult);
	}
}
