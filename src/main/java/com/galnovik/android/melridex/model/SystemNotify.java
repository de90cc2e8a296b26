package com.galnovik.android.melridex.model;

/**
 * 系统中各后台任务之间传递的通知标志（停止上传、线程等待、下载和系统通知）
 */
public class SystemNotify {

	private volatile boolean notifyUploadStop = false;
	private volatile boolean notifyThreadWait = false;
	private volatile boolean notifyDownload = false;
	private volatile boolean notifySystem = false;

	public boolean isNotifyUploadStop() {
		return notifyUploadStop;
	}

	public void setNotifyUploadStop(boolean notifyUploadStop) {
		this.notifyUploadStop = notifyUploadStop;
	}

	public boolean isNotifyThreadWait() {
		return notifyThreadWait;
	}

	public void setNotifyDownload(boolean notifyDownload) {
		this.notifyDownload = notifyDownload;
	}

	public void setNotifySystem(boolean notifySystem) {
		this.notifySystem = notifySystem;
	}
}
