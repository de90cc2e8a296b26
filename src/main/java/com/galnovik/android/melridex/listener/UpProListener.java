/*
 * Tracks an upload's progress on a Details record and informs the UI through the uploading
 * broadcast, which carries the path and the record itself. onProgress turns the acknowledged byte
 * count into a percent and checks the global uploadStop flag and the record's status to choose
 * RUN, WAIT or STOP. Only when the percent rises does it store the new value, capped at 95, along
 * with the speed, and it updates the notification only when enabled. onResume and onMessage let
 * callers set the byte count or the progress directly and then rebroadcast.
 */
package com.galnovik.android.melridex.listener;

import android.content.Context;
import android.content.Intent;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.ProgressListener;

import java.util.LinkedHashMap;

public class UpProListener extends ProgressListener {

	private Context cxt;
	private Details upload;
	private MyApplication mApplication;

	/**
	 * Off by default; progress updates refresh the status-bar notification only after
	 * setNotify(true).
	 */
	private boolean isNotify = false;


	public UpProListener(Context context, Details detail) {
		this.cxt = context;
		this.upload = detail;
		mApplication = MelridexContext.application;
		setStatus(ProType.RUN);
	}

	/**
	 * Returns false only when there is no record; otherwise it also marks the record as running.
	 */
	private boolean initPro() {
		boolean ifFirst = true;
		if (null == upload) {
			ifFirst = false;
		} else {
			upload.setRunning(true);
		}
		return ifFirst;
	}

	public void setProValue(long curPro) {
		upload.setProValue(curPro);// 当前已成功上传的长度
	}

	public void onResume(long curPro, String option) {
		upload.setProValue(curPro);// 当前已成功上传的长度
		// Stores the option string in the application under the record's msg key.
		mApplication.setProValue(upload.getMsg(), option);
		
		Intent intent = new Intent("com.galnovik.android.uploading");
		intent.putExtra("path", upload.getPath());
		intent.putExtra("detail", upload);
		mApplication.sendBroadcast(intent);		
	}

	public void onMessage(int code, String msg) {
		if (initPro()) {
			// Progress only rises here, but a lower code still sends the broadcast with the
			// unchanged value. Unlike onProgress, this path can set values above 95.
			if (upload.getProgress() < code) {
				upload.setProgress(code);
			}
			
			Intent intent = new Intent("com.galnovik.android.uploading");
			intent.putExtra("path", upload.getPath());
			intent.putExtra("detail", upload);
			mApplication.sendBroadcast(intent);
		}
	}

	@Override
	public void onProgress(long speed, long pro, long total) {
		// A zero size skips all work, which also avoids dividing by zero in the percent below.
		if (upload.getSize() != 0) {
			upload.setProValue(pro);// 当前已成功上传的长度
			// 计算上传进度
			int curPro = (int) ((upload.getProValue() * 100) / upload.getSize());
			long proSpeed = Math.abs(speed / 512);
			MLog.d(getClass().getSimpleName(), "## speed : " + proSpeed
					+ " pro : " + pro + " total : " + total + " == upload path "
					+ upload.getPath() + " progress " + curPro);
			// The global stop flag is checked before the record's own status, and it also clears
			// the record's running flag.
			if (MelridexContext.uploadStop) {
				upload.setRunning(false);
				setStatus(ProType.STOP);
			} else if (upload.getStatus() == 7) {// 任务已经停止
				MLog.d(getClass().getSimpleName(), "## upload stop ");
				setStatus(ProType.STOP);
			} else if (upload.getStatus() == 6) {
				MLog.d(getClass().getSimpleName(), "## upload wait ");
				setStatus(ProType.WAIT);
			} else {
				setStatus(ProType.RUN);
				// 上传比率变化
				if (initPro() && curPro != -1 && upload.getProgress() < curPro) {
					
					// Only uploads no larger than one block have their byte count recorded in the
					// application.
					if (upload.getSize() <= MelridexContext.mSystemInfo.getBlockSize()) {
						mApplication.setProValue(upload.getMsg(), pro);
					}

					// Example: a computed 98 is stored as 95. The remaining steps can only come
					// through onMessage or direct setProgress calls.
					upload.setProgress(curPro > 95 ? 95 : curPro);
					upload.setProSpeed(proSpeed);
					// 更新通知栏显示
					if(isNotify()){
						notifyUploadIng(upload);
					}
					
					Intent intent = new Intent("com.galnovik.android.uploading");
					intent.putExtra("path", upload.getPath());
					intent.putExtra("detail", upload);
					mApplication.sendBroadcast(intent);
				}
			}
		}
	}

	public void notifyUploadIng(Details upload) {
		LinkedHashMap<String, Details> running = RunningList.getInstance()
				.getMultiUploadList();

		String totalSize = StringUtils.getSize(upload.getSize(),
				2, 2);
		// The uploaded amount shown comes from the percent, not from proValue, so it moves in
		// one-percent steps: size 1000 at 40 formats 1000*40/100 = 400 bytes.
		String itemProSize = StringUtils.getSize(upload.getSize()
				* upload.getProgress() / 100, 2, 2);
		String textString = new StringBuilder(itemProSize).append("/")
				.append(totalSize).toString();

		// The title counts the entries in the running multi-upload list, and the text shows the
		// done amount over the total.
		NotificationUtils.notifyUpload(MelridexContext.cxt, R.drawable.notification_icon,
				"还需要上传"
						+ running.size()
						+ "个",
				"正在上传:"
						+ upload.getName(), textString);

	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

}
