/*
 * Turns download progress callbacks into percent updates on a Details record and broadcasts each
 * change. The constructor takes the record's proValue as a resume offset. onProgress adds that
 * offset to the bytes reported, so the percent covers the whole file. It reads the record's status
 * to choose RUN, WAIT or STOP, and when the percent has not dropped it writes proValue, speed and
 * progress and sends the downloading broadcast. onMessage sets the progress straight to the given
 * code and broadcasts.
 */
package com.galnovik.android.melridex.listener;

import android.content.Intent;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.ProgressListener;

public class DownProListener extends ProgressListener {

	private Details down;
	private MyApplication mApplication;
	private Intent intent;
	private long offset;
	private Integer action;

	public DownProListener(Integer action, Details inDetail) {
		this.down = inDetail;
		// Bytes already fetched before this run; onProgress adds it to both the done count and the
		// total.
		this.offset = down.getProValue();
		setStatus(ProType.RUN);
		mApplication = MelridexContext.application;
		// One Intent is reused, so each broadcast overwrites the previous path and action extras.
		intent = new Intent();
		this.action = action;
	}

	/**
	 * Returns false only when there is no record; otherwise it also marks the record as running,
	 * so every passing check sets that flag.
	 */
	private boolean initPro() {
		boolean ifFirst = true;
		if (null == down) {
			ifFirst = false;
		} else {
			down.setRunning(true);
		}
		return ifFirst;
	}

	public void onMessage(int code, String msg) {
		if (initPro()) {
			down.setProgress(code);
			intent.setAction("com.galnovik.android.downloading");
			intent.putExtra("path", down.getPath());
			intent.putExtra("action", action);
			mApplication.sendBroadcast(intent);
		}
	}

	@Override
	public void onProgress(long progress, long pro, long total) {
		// Example: offset 500, pro 250, total 500 gives (750*100)/1000 = 75.
		int curPro = (int) (((offset + pro) * 100) / (offset + total));
		// The speed stored on the record is the callback's first value divided by 512, made
		// non-negative.
		long proSpeed = Math.abs(progress / 512);
		MLog.d(getClass().getSimpleName(),
				"## path " + down.getPath() + " speed : " + proSpeed
						+ " down progress " + curPro);
		if (down.getStatus() == 7) {// 任务已经停止
			MLog.d(getClass().getSimpleName(), "## download stop ");
			setStatus(ProType.STOP);
		} else if (down.getStatus() == 6) {
			MLog.d(getClass().getSimpleName(), "## download wait ");
			setStatus(ProType.WAIT);
		} else {
			setStatus(ProType.RUN);
			// 下载比率变化
			if (initPro() && curPro != -1 && down.getProgress() <= curPro) {
				mApplication.setProValue(down.getMsg(), offset + pro);
				down.setProSpeed(proSpeed);
				down.setProValue(offset + pro);
				down.setProgress(curPro);
				intent.setAction("com.galnovik.android.downloading");
				intent.putExtra("path", down.getPath());
				intent.putExtra("action", action);
				mApplication.sendBroadcast(intent);
			}
		}
	}
}
