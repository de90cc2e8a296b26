/*
 * Checks the server for a newer app version, then downloads and installs it. checkUpgrade sends an
 * UpGradeRunnable to the application, and onResponse takes the result into checkEnd. When the
 * server's version is newer, checkEnd keeps its url, hash and info and shows a dialog. The
 * dialog's button starts DownloadUpGradeTask, which saves the package as android-<ver>.apk under
 * the SD path. The task passes progress to the UI thread, where downUpGradeing updates a
 * notification and downUpGradeEnd starts the install. The two busy flags stop a check from
 * overlapping another check or a download.
 */
package com.galnovik.android.melridex.operate.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnovik.android.melridex.activity.CloudSettingActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.MelridexDownload;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.runnables.upgrade.UpGradeRunnable;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.UpGrade;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

/**
 * 
 * 自动更新类
 * 
 */
public class UpgradeOperate {
	/**
	 * Used for the dialogs, the resource strings and the runnable's listener, so this one context
	 * must also be a BaseOperate and an OperationListener.
	 */
	Context cxt;
	/**
	 * True from the download button's click until downUpGradeEnd runs, whether the download
	 * succeeds or fails; checkUpgrade does nothing while it is set.
	 */
	private boolean downIng = false;

	/**
	 * Set by checkUpgrade and cleared in onResponse, so only one version check is in flight at a
	 * time.
	 */
	private boolean checkVersionIng = false;

	/**
	 * Starts as the build's version string and is replaced by the server's version once a newer
	 * one is found; the dialog text and the .apk file name are both built from it.
	 */
	String ver;

	BaseOperate callback;

	/**
	 * These three are filled only in checkEnd, when a newer version is found; the download task
	 * reads apkUrl and hash.
	 */
	private String apkUrl;
	private String hash;
	private String upgradeInfo;

	/**
	 * When false, the failure, no-update and no-SD-card messages are suppressed, but the upgrade
	 * dialog is still shown.
	 */
	private boolean isShowCheckTip = true;


	/**
	 * 构造方法
	 * 
	 * @param _cxt
	 */
	public UpgradeOperate(Context _cxt) {
		this.cxt = _cxt;
		// Throws ClassCastException when the context does not implement BaseOperate.
		callback = (BaseOperate) _cxt;
		ver = _cxt.getString(R.string.version);

	}

	/**
	 * 
	 * 检查是否有新版本
	 */
	public void checkUpgrade() {

		// With no network or with a check or download already running, the call returns without
		// doing anything.
		if (!Utils.hasNoNet(cxt) && !downIng && !checkVersionIng) {
			checkVersionIng = true;

			MLog.d(getClass().getSimpleName(), "## nofiy upgrading to service ");

			MelridexContext.application
					.request(new UpGradeRunnable(new Bundle(),
							((OperationListener) cxt)));
		}
	}

	public void onResponse(int taskId, Bundle extras, boolean success,
			String info, Object resultData, MelridexServerException ex) {

		// Handles the result before clearing the flag, so no second check can start while checkEnd
		// is still running.
		checkEnd(success, resultData);
		checkVersionIng = false;
	}


	/**
	 * 
	 * 检查版本结束
	 * 
	 */
	private void checkEnd(boolean success, Object reson) {
		if (!success) {
			if (isShowCheckTip) {

				Utils.MessageBox(cxt, Utils.replace(cxt
						.getString(R.string.upgrade_info_end), ver));
			}
			return;
		}

		// Stays -1 when there is nothing to offer; only 2 leads to the upgrade dialog.
		int messageType = -1;
		UpGrade upgrade = (UpGrade) reson;
		try {

			// The update path is taken only when the server reports a version and
			// Utils.checkVersion returns true for the local and server versions. Any exception
			// thrown here, for example by a null result, leaves messageType at -1, so it is
			// handled as no update.
			if (upgrade.getCurrentVer() != null
					&& Utils.checkVersion(MelridexContext.mSystemInfo
							.getVersion(), upgrade.getCurrentVer())) {

				ver = upgrade.getCurrentVer();

				upgradeInfo = upgrade.getInfoCn();
				hash = upgrade.getHash();
				apkUrl = upgrade.getPath();

				messageType = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (messageType == 2) {
			// 需要更新
			if (!MelridexContext.mSystemInfo.hasSdcard()) {
				if (isShowCheckTip) {
					Utils.MessageBox(
							cxt,
							Utils
									.replace(
											cxt
													.getString(R.string.upgrade_nosdcard),
											ver));
				}
			} else {
				showDialog(messageType);
			}
		} else {
			if (isShowCheckTip) {
				// 没有更新
				Utils.MessageBox(cxt, Utils.replace(cxt
						.getString(R.string.upgrade_info_end), ver));
			}
		}
	}

	/**
	 * 
	 * 显示更新提示窗口
	 * 
	 * @param upgrade
	 */
	private void showDialog(final int upgrade) {
		final AlterPopupDialog popupDialog = new AlterPopupDialog(cxt,
					cxt.getString(R.string.upgrade_tip), Utils.replace(cxt.getString(R.string.upgrade_description), ver));
			popupDialog.show();
		Button submit = (Button) popupDialog.findViewById(R.id.lw_btn_ok);
		submit.setText(R.string.upgrade_down);
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				StringBuilder versionName = new StringBuilder();
				versionName.append("android-").append(ver).append(".apk");

				File file = new File(MelridexContext.mSystemInfo.getSdPath(),
						versionName.toString());
				// 放到后台做更新
				downIng = true;
				// downIng is set before the task starts, so checkUpgrade ignores calls made during
				// the download.
				new DownloadUpGradeTask().execute();

				popupDialog.dismiss();
			}
		});
	}

	/**
	 * 
	 * 正在下载升级包
	 * 
	 * @param programs
	 *            ：当前下载到多少
	 * @param total
	 *            ：总大小
	 */

	private void downUpGradeing(int programs, int total, String name) {

		if (name != null) {
			notifyUploadIng(name + "");
		}

		String temprUploaded = Utils.getSize(programs);
		String temprTotal = Utils.getSize(total);
		// The multiply is done in long so it cannot overflow int. For example, 30,000,000 bytes
		// times 100 would pass the int limit, while 512 of 2048 gives 25. A total of 0 gives 0%.
		int pre = total > 0 ? (int) ((long) programs * 100 / total) : 0;
		StringBuilder temprogress = new StringBuilder();

		temprogress.append("下载：").append(temprUploaded).append("/").append(
				temprTotal).append(" 完成").append(pre).append("%");

		// The line built here reads as loaded/total size plus a percentage and replaces the
		// downloader's message shown above.
		notifyUploadIng(temprogress.toString());

		MLog.d(getClass().getSimpleName(), "## programs : " + programs);
	}

	/**
	 * 
	 * 下载升级包结束
	 * 
	 */

	private void downUpGradeEnd(boolean success) {
		if (success) {
			notifyUploadEnd();
			StringBuilder versionName = new StringBuilder();
			versionName.append("android-").append(ver).append(".apk");

			// The name is rebuilt from ver, which is unchanged since the dialog, so it points at
			// the file the task wrote.
			File file = new File(MelridexContext.mSystemInfo.getSdPath(),
					versionName.toString());
			CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
			callOtherOpeanFile.installApk(cxt, file);

		} else {
			Utils.MessageBox(cxt, cxt.getResources().getString(
					R.string.download_false));
		}
		downIng = false;
	}

	/**
	 * 
	 * 更新下载完毕 提示
	 */
	public void notifyUploadEnd() {
		NotificationUtils.notifyUploadContext(MelridexContext.cxt,
				R.drawable.app_icon, "下载完毕", "下载完毕", "点击安装",
				CloudSettingActivity.class);
		NotificationUtils.cancelNotification(cxt, 1337);

	}

	/**
	 * 
	 * 更新下载中 提示
	 */
	public void notifyUploadIng(String name) {

		NotificationUtils.notifyUploadContext(MelridexContext.cxt,
				R.drawable.app_icon, "下载升级包", "下载升级包", name,
				CloudSettingActivity.class);

	}

	/**
	 * The task's progress values use codes: {downIng, loaded, total} while bytes arrive, and
	 * {downEndFail, 0 or 1} at the end, where 1 means success. onProgressUpdate runs these on the
	 * UI thread.
	 */
	private class DownloadUpGradeTask extends
			AsyncTask<Void, Integer, Void> {
		String message;
		/**
		 * Inside this task, downIng names this code 1 and not the outer busy flag.
		 */
		public Integer downIng = 1;
		public Integer downEndFail = 2;

		@Override
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
			if (progress[0] == downEndFail) {
				// 下载结束
				if (progress[1] == 0) {
					downUpGradeEnd(false);
				} else {
					downUpGradeEnd(true);

				}

			} else if (progress[0] == downIng) {
				downUpGradeing(progress[1], progress[2], message);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			StringBuilder versionName = new StringBuilder();
			versionName.append("android-").append(ver).append(".apk");

			File files = new File(MelridexContext.mSystemInfo.getSdPath(),
					versionName.toString());
			new MelridexDownload(cxt, apkUrl, files) {

				@Override
				public void reSuccess(boolean _success) {

					// A package whose SHA-1 differs from the offered hash is not installed.
					if (!_success || !hash.equalsIgnoreCase(Utils.getSignature(files.getPath()))) {
						
						// A failed download or a hash mismatch both send 0, which leads to the
						// failure message.
						publishProgress(downEndFail, 0);
					} else {
						
						publishProgress(downEndFail, 1);
					}
				}

				@Override
				public void reProgress(int programs, int total, String msg) {
					// Kept in a field because publishProgress carries only integers;
					// onProgressUpdate reads it back.
					message = msg;
					publishProgress(downIng, programs, total);
				}

			};

			return null;
		}
	}
	
	public boolean isShowCheckTip() {
		return isShowCheckTip;
	}

	/**
	 * Callers can set this to false so that a check shows nothing unless an upgrade is found.
	 */
	public void setShowCheckTip(boolean isShowCheckTip) {
		this.isShowCheckTip = isShowCheckTip;
	}
}
