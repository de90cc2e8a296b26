package com.galnovik.android.melridex.http;

/**
 * 下载过程的回调（MelridexDownload 调用）
 */
public interface DownloadInterface {

	/** 下载结束，isSuccess 为是否成功 */
	void reSuccess(boolean isSuccess);

	/** 下载进度：已下载字节数、总字节数、进度说明 */
	void reProgress(int done, int total, String msg);
}
