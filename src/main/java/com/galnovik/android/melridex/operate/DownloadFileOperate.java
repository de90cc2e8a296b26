package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.listener.DownProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.DownloadRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.List;

/**
 * 下载云端文件到用户目录（用户目录 + 云端路径）。每个文件一个 DownloadRunnable，进度由
 * DownProListener 广播。临时文件（按 hash 命名）已有一部分时从它的末尾继续下载。
 * 请求号默认 13，详情页的查看原图、设壁纸、继续下载分别先 setAction(40/41/42)，结果按该号回到界面。
 */
public class DownloadFileOperate extends OperateBase<Details> {

	private int action = 13;
	/** 一次性开关：为 false 时下一次成功不提示，之后恢复为 true */
	private boolean needTipSuccess = true;

	public DownloadFileOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		curAction = 13;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setNeedTipSuccess(boolean needTipSuccess) {
		this.needTipSuccess = needTipSuccess;
	}

	/**
	 * 下载列表中的文件，文件夹跳过。
	 */
	public void startDownLoad(List<Details> list) {
		if (!hasWorking() || Utils.hasNoNet(cxt) || Utils.hasNoSdcard(cxt)) {
			return;
		}
		// 系统设置为仅在 wifi 下上传下载时，非 wifi 不下载
		if (MelridexContext.mSystemInfo.isWifiUpDown() && !Utils.isWify(cxt)) {
			Utils.MessageBox(cxt, cxt.getString(R.string.lw_only_up_or_down_with_wifi_notice));
			return;
		}
		int started = 0;
		for (Details detail : list) {
			if (detail.getFileType() != 0) {
				continue;
			}
			if (RunningList.getInstance().getMultiDownloadList().containsKey(detail.getPath())) {
				continue;
			}
			startDownload(detail);
			started++;
		}
		if (started == 0 && list.size() > 0 && list.get(0).getFileType() != 0) {
			Utils.MessageBox(cxt, "文件夹不能下载");
		}
	}

	private void startDownload(Details detail) {
		// 续传：临时文件比云端文件短时，从它的长度处继续
		long startPos = 0;
		File tmp = new File(MelridexContext.mSystemInfo.getTmpFilePath() + detail.getHash());
		if (tmp.exists()) {
			if (tmp.length() < detail.getSize()) {
				startPos = tmp.length();
			} else if (tmp.length() > detail.getSize()) {
				tmp.delete();
			}
		}
		detail.setProValue(startPos);
		detail.setProgress(0);
		detail.setStatus(3);
		detail.setSuccess(false);
		detail.setRunning(true);
		detail.setMsg(Utils.getMd5(detail.getPath()));
		RunningList.getInstance().getMultiDownloadList().put(detail.getPath(), detail);

		Bundle extras = new Bundle();
		extras.putSerializable("detail", detail);
		extras.putInt("action", action);
		DownloadRunnable runnable = new DownloadRunnable(extras, (OperationListener) cxt);
		runnable.setId(action);
		runnable.setCallBack(new DownProListener(action, detail));
		MelridexContext.application.request(runnable);
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean success, String content, Object obj,
			MelridexServerException err) {
		Details detail = (Details) extras.getSerializable("detail");
		RunningList.getInstance().getMultiDownloadList().remove(detail.getPath());
		detail.setRunning(false);
		if (success) {
			detail.setStatus(4);
			detail.setProgress(100);
			detail.setSuccess(true);
			detail.setObjectPath(MelridexContext.mSystemInfo.getUserSdPath() + detail.getPath());
			ActionDB.updateDetail(cxt, detail, 0);
			if (needTipSuccess) {
				Utils.MessageBox(cxt, cxt.getString(R.string.download_success));
			}
			if (callback != null) {
				callback.notifyView();
			}
		} else if (detail.getStatus() != 7) {
			// 主动停止（7）的不提示
			detail.setStatus(5);
			if (err != null) {
				httpFalse(err);
			} else {
				Utils.MessageBox(cxt, cxt.getString(R.string.download_false));
			}
		}
		needTipSuccess = true;
	}
}
