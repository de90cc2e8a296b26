/*
 * Runs a one-at-a-time upload queue kept in the shared RunningList map. Files picked or captured
 * through UploadActivity come back in onActivityResult, become Details under the current folder,
 * and are added to the queue and the local database. startMultiFileUpload then sends the first
 * queued entry to an UploaderRunnable. onResponse routes to endUpload, which dequeues and
 * broadcasts; on success it posts UploadRunner to update the database, list and backup queue
 * before starting the next entry. An empty queue ends the run with a broadcast, a backup write and
 * a notification.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.galnovik.android.melridex.activity.UploadActivity;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.list.ListAdapterCallback;
import com.galnovik.android.melridex.listener.UpProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.UploaderRunnable;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * 文件上传操作类
 *         
 */
public class UploadFileOperate extends OperateBase {
	// 上传成功后待写入备份表的文件队列
	private List<Details> backupInfoList = new ArrayList<Details>();
	/**
	 * Holds the context cast to ListAdapterCallback; addDetailItem uses it to skip entries the
	 * list already shows.
	 */
	ListAdapterCallback listCallback;
	/**
	 * One intent is reused for every broadcast, with its action and "path" extra overwritten each
	 * time.
	 */
	private Intent intent;
	/**
	 * Target folder for new uploads. selectFile captures it, and onActivityResult refills it when
	 * it is null.
	 */
	private Details curDetails;

	public UploadFileOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		listCallback = (ListAdapterCallback) cxt;
		this.callback = callback;
		intent = new Intent();
	}

	/**
	 * 选择文件或拍摄文件
	 * 
	 * @param action
	 */
	public void selectFile(Integer action) {
		curDetails = LocalNavigation.getInstance().getCurrentDetails();
		// The free-space check applies only when action is 1 or below, but the SD card must be
		// present for any action.
		if ((action > 1 || !Utils.hasNoSdcardSpace(cxt))
				&& !Utils.hasNoSdcard(cxt)) {
			UploadActivity activity = UploadActivity.getInstance((Activity) cxt);
			activity.uploadComments(action, LocalNavigation.getInstance()
					.getCurrentDetails().getPath());
		}
	}

	/**
	 * 弹出选择文件或拍摄文件的对话框
	 * 
	 * @param action
	 */
	public void uploadFile(Integer action) {
		selectFile(action);
	}

	/**
	 * 回调Intent
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Details mDetail = null;
			boolean success = false;
			if (curDetails == null) {
				curDetails = LocalNavigation.getInstance().getCurrentDetails();
			}
			UploadActivity ua = UploadActivity.getInstance((Activity) cxt);
			// Codes 2000 to 2002 deliver picked files in the intent extras, and only 2000 also
			// requires RESULT_OK. Codes 2003 and 2004 produce one captured file that falls through
			// to the shared success check below.
			switch (requestCode) {
			case 2000:
				if (resultCode == Activity.RESULT_OK && data != null) {
					startFileUpload(data);
					return;
				}
				break;
			case 2001:
				if (data != null) {
					startFileUpload(data);
					return;
				}
				break;
			case 2002:
				if (data != null) {
					startFileUpload(data);
					return;
				}
				break;
			case 2003: // 拍照
				if (resultCode == Activity.RESULT_OK) {
					String path = LocalNavigation.getInstance().getMediaPath();
					mDetail = ua
							.getMedia(path, null, "bt_jpg");
					if (mDetail != null) {
						success = true;
					}
				}
				// The stored media path is cleared whatever the result, so a later capture cannot
				// reuse it.
				LocalNavigation.getInstance().setMediaPath(null);
				break;
			case 2004: // 录像
				if (resultCode == Activity.RESULT_OK && data != null) {
					Uri uriVideo = data.getData();
					// The video's file path comes from the "path" entry of the thumbnail lookup
					// for the returned URI.
					HashMap<String, Object> thisHash = ActionDB
							.getThumbnail(cxt, uriVideo);
					if (thisHash != null) {
						String strVideoPath = thisHash.get(
								"path").toString();
						mDetail = ua.getMedia(strVideoPath, null,
								"bt_avi");
						if (mDetail != null) {
							success = true;
						}
					}
				}
				break;
			// This code is only logged and returns without showing the error message.
			case 2005:
				MLog.d(getClass().getSimpleName(), "## callback shared web resulteCode : "
						+ resultCode);
				return;
			// Unknown codes leave success false, so they end in the getfile_error message.
			default:
				break;
			}
			if (success) {
				setUploadList(mDetail);
				startMultiFileUpload();
			} else {
				Utils.MessageBox(cxt, cxt.getResources().getString(
						R.string.getfile_error));
			}
		} catch (Exception e) {
			// Any exception cancels notification 1337 and is logged instead of propagating to the
			// activity.
			NotificationUtils.cancelNotification(MelridexContext.cxt,
					1337);
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## create camera error : " + e.getMessage());
		}
	}

	/**
	 * 启动文件上传逻辑
	 */
	public void startFileUpload() {
		// Resumes whatever is already queued without adding files. When Wi-Fi-only transfer is on
		// and there is no Wi-Fi, only a notice is shown.
		if (hasWorking() && !Utils.hasNoNet(cxt)) {
			if (MelridexContext.mSystemInfo.isWifiUpDown()
					&& !Utils.isWify(cxt)) {
				Utils.MessageBox(cxt, cxt.getResources().getString(
						R.string.lw_only_up_or_down_with_wifi_notice));
			} else {
				startMultiFileUpload();
			}
		}
	}

	/**
	 * 启动文件上传逻辑
	 * 
	 * @param intent
	 */
	private void startFileUpload(Intent intent) {
		extras = intent.getExtras();
		if (extras == null) {
			Utils.MessageBox(cxt, cxt.getResources().getString(
					R.string.getfile_error));
		} else {
			String[] data = extras.getStringArray("data");
			if (data == null || data.length == 0) {
				Utils.MessageBox(cxt, cxt.getResources().getString(
						R.string.getfile_error));
			} else {
				// Files are queued and stored before the network checks, so they stay queued even
				// when starting is blocked.
				setUploadList(data);
				if (hasWorking() && !Utils.hasNoNet(cxt)) {
					if (MelridexContext.mSystemInfo.isWifiUpDown()
							&& !Utils.isWify(cxt)) {
						Utils.MessageBox(cxt, cxt.getResources().getString(
								R.string.lw_only_up_or_down_with_wifi_notice));
					} else {
						startMultiFileUpload();
					}
				}
			}
		}
	}

	/**
	 * 处理单个文件上传
	 * 
	 * @param mDetail
	 */
	private void setUploadList(Details mDetail) {
		// Entries in the shared map are keyed by upload path, so re-adding the same path replaces
		// the earlier entry.
		mDetail.setParentID(curDetails.getID());
		boolean needShelf = curDetails.isSpecial();
		int parentID = curDetails.getID();
		String uploadPath = curDetails.getPath() + File.separator
				+ mDetail.getName();

		mDetail.setPath(uploadPath);

		mDetail.setParentID(parentID);
		mDetail.setStatus(-1);
		mDetail.setOldStatus(-1);
		// 从全局中取待上传
		LinkedHashMap<String, Details> running = RunningList.getInstance()
				.getMultiUploadList();
		
		//设置sort顺序
		mDetail.setSort(2120000000 - running.size());
		// 加到全局中
		running.put(mDetail.getPath(), mDetail);
		List<Details> list = new ArrayList<Details>();
		list.add(mDetail);
		// needShelf comes from the current folder's isSpecial flag and is passed through to the
		// database insert.
		ActionDB.addListDetails(cxt, list, needShelf);
	}

	/**
	 * 处理多个文件上传
	 * 
	 * @param data
	 */
	private void setUploadList(String[] data) {
		LinkedHashMap<String, Details> running = RunningList.getInstance()
				.getMultiUploadList();
		ArrayList<Details> addList = new ArrayList<Details>();
		boolean needShelf = curDetails.isSpecial();
		String curPath = curDetails.getPath();
		int parentID = curDetails.getID();
		UploadActivity ua = UploadActivity.getInstance((Activity) cxt);
		// Sort values start at 2120000000 minus the queue size minus the batch size and count down
		// per stored file. With 2 queued and 3 picked, the files get 2119999995, 2119999994 and
		// 2119999993. Files that getMedia rejects consume no value.
		int sort = 2120000000 - running.size() - data.length;
		for (String item : data) {
			// Each item holds three "::"-separated parts, which are passed to getMedia in reverse
			// order (third, second, first).
			String[] info = item.split("::");
			Details mDetail = ua.getMedia(info[2], info[1], info[0]);
			if (mDetail == null) {
				continue;
			}
			String uploadPath = curPath + File.separator + mDetail.getName();
			uploadPath = Utils.formatPath(uploadPath);
			mDetail.setPath(uploadPath);
			mDetail.setParentID(parentID);
			mDetail.setStatus(-1);
			mDetail.setOldStatus(-1);

			// Without a thumbnail, the upload path stands in for it.
			if (mDetail.getThumbnail() == null) {
				mDetail.setThumbnail(mDetail.getPath());
			}
			mDetail.setSort(sort--);
			running.put(mDetail.getPath(), mDetail);
			addList.add(mDetail);
		}
		ActionDB.addListDetails(cxt, addList, needShelf);
	}

	/**
	 * 结束文件上传
	 */
	private void endMultiFileUpload() {
		// Writes this run's successful uploads in one call, then starts a fresh list so no entry
		// is written twice.
		ActionDB.addBackUpListDetails(cxt, backupInfoList);
		backupInfoList = new ArrayList<Details>();
	}

	/**
	 * 启动文件上传
	 */
	private void startMultiFileUpload() {
		LinkedHashMap<String, Details> runningUpload = RunningList.getInstance()
				.getMultiUploadList();
		// An empty queue means every entry has been handled, so the end of the run is broadcast
		// with path "/".
		if (!runningUpload.values().iterator().hasNext()) {
			intent.setAction("com.galnovik.android.uploadend");
			intent.putExtra("path", "/");
			callback.getmApplication().sendBroadcast(intent);
			MLog.d(getClass().getSimpleName(), "## upload multi action end success. ");
			Utils.mediaStoreFileScan(cxt,
					Environment.getExternalStorageDirectory());
			endMultiFileUpload();
			// The upload_end message is skipped when the last result was a 412 or 409 permission
			// failure; the notification still fires.
			if (RunningList.getInstance().getLastUploadStatus() != RunningList.UploadStatus.FILED_BY_PERMISSION){
				Utils.MessageBox(cxt, cxt.getResources().getString(R.string.upload_end));
			}
			notifyUploadEnd();
		} else {
			// Only the first entry in insertion order is examined. If it is already running
			// nothing starts, which keeps a single upload in flight.
			Iterator<String> it = runningUpload.keySet().iterator();
			Details mDetail = runningUpload.get(it.next());
			if (mDetail == null) {
				MLog.e(getClass().getSimpleName(), "## upload multi action   error !!! ");
				endMultiFileUpload();
			} else {
				boolean need = true;
				if (mDetail.isRunning()) {
					need = false;
				}
				if (need) {
					mDetail.setRunning(true);
					intent.setAction("com.galnovik.android.uploading");
					intent.putExtra("path", mDetail.getPath());
					getmApplication().sendBroadcast(intent);
					startUploadHanding(mDetail);
				}
			}
		}
	}

	/**
	 * 启动线程处理上传文件操作
	 * 
	 * @param inDetail
	 */
	protected void startUploadHanding(Details inDetail) {
		notifyUploadIng();
		// The MD5 of the upload path keys the stored progress, which is read here and removed
		// after a successful upload.
		inDetail.setMsg(Utils.getMd5(inDetail.getPath()));
		// Files larger than one block take a multipart description. Progress is the index of the
		// first "0" times the block size, as a percent of the file size: index 2 with 4 MB blocks
		// on a 10 MB file gives 2*4*100/10 = 80.
		if (inDetail.getSize() > MelridexContext.mSystemInfo.getBlockSize()) {
			String proDesc = getmApplication().getProMultipart(inDetail.getMsg());
			inDetail.setProDescription(proDesc);
			inDetail.setProgress((int) (proDesc.indexOf("0") * MelridexContext.mSystemInfo.getBlockSize() * 100L / inDetail
					.getSize()));
		} else {
			// Smaller files use a stored byte count. For example, 300 of 1200 bytes gives 25, and
			// a zero size is set to 0 to avoid dividing by zero.
			long bt = getmApplication().getProValue(inDetail.getMsg());
			inDetail.setProValue(bt);
			if (inDetail.getSize() == 0) {
				inDetail.setProgress(0);
			} else {
				inDetail.setProgress((int) (bt * 100L / inDetail.getSize()));
			}
		}
		doUpload(inDetail);
	}

	/**
	 * 上传文件
	 * 
	 * @param inDetail
	 */
	private void doUpload(Details inDetail) {
		// The Details travels under "detail", and endUpload reads it back from the response
		// bundle.
		extras = new Bundle();
		extras.putSerializable("detail", inDetail);
		curAction = 10;
		// The upload-stop notification flag is cleared before each file starts.
		MelridexContext.mSystemNotify.setNotifyUploadStop(false);
		UploaderRunnable uRunnable = new UploaderRunnable(extras,
				((OperationListener) cxt));
		UpProListener upProListener = new UpProListener((Activity) cxt,
				inDetail);
		upProListener.setNotify(true);
		uRunnable.setCallBack(upProListener);
		getmApplication().request(uRunnable);
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean result,
			String content, Object obj, MelridexServerException err) {
		endUpload(extras, result, obj, err);
	}

	/**
	 * 结束单个文件上传
	 * 
	 * @param extras
	 * @param success
	 * @param obj
	 * @param err
	 */
	protected void endUpload(Bundle extras, boolean success, Object obj,
			MelridexServerException err) {
		// The entry leaves the queue before branching, so the next startMultiFileUpload picks the
		// following entry.
		MelridexContext.sharedPath = null;
		Details inDetail = (Details) extras.getSerializable("detail");
		RunningList.getInstance().removeMultiUploadList(inDetail.getPath());

		inDetail.setSort(0L);
		inDetail.setRunning(false);

		intent.setAction("com.galnovik.android.uploaded");
		intent.putExtra("path", inDetail.getPath());
		getmApplication().sendBroadcast(intent);

		if (success) {
			RunningList.getInstance().setLastUploadStatus(RunningList.UploadStatus.SUCCESS);
			Entry item = (Entry) obj;
			getmApplication().removeProValue(inDetail.getMsg());
			inDetail.setThumbExists(item.isThumbExists());
			inDetail.setValue(item);
			MLog.d(getClass().getSimpleName(), "## end getsize.d..:  " + item.getSize());
			MLog.d(getClass().getSimpleName(), "## end getsize...:  " + item.getBytes());

			// On success, the database update and the chaining to the next entry are deferred by
			// one second through the handler.
			getmHandler().postDelayed(new UploadRunner(inDetail), 1000L);
		} else {
			httpFalse(err);
			RunningList.getInstance().setLastUploadStatus(RunningList.UploadStatus.FILED_OTHER);
			// A 507 removes the entry the way delFalse does but does not restart the queue. A 412
			// or 409 only records the permission status, and it also does not restart. Other
			// errors go to delFalse, which continues the queue.
			if (507 == err.error) {
				inDetail.setProgress(0);
				remove(inDetail);
				ActionDB.delToDetails(cxt, inDetail);
				notifyView();
			} else if (412 == err.error 
					|| 409 == err.error) {
				RunningList.getInstance().setLastUploadStatus(RunningList.UploadStatus.FILED_BY_PERMISSION);
			} else {
				// 对错误的文件从列表移除
				delFalse(inDetail);
			}
		}
	}

	/**
	 * 刷新文件列表展示
	 * 
	 * @param details
	 */
	protected void addDetailItem(Details details) {
		if (curDetails == null) {
			curDetails = LocalNavigation.getInstance().getCurrentDetails();
		}
		// curDetails is always refreshed, so the item is inserted at row 0 only while the user
		// still views its parent folder and the adapter lacks it.
		curDetails = LocalNavigation.getInstance().getCurrentDetails();
		if (details.getParentID() == curDetails.getID()) {
			details.setRow(0);
			if (!listCallback.isExist(details)) {
				insert(details, 0);
			}
		}
	}

	/**
	 * 
	 * @ClassName: UploadRunner
	 */
	public class UploadRunner implements Runnable {
		/**
		 * Holds the uploaded entry whose finishing work this runnable performs on the handler
		 * after a successful upload.
		 */
		Details mDetail;

		public UploadRunner(Details detail) {
			mDetail = detail;
		}

		@Override
		public void run() {
			if (mDetail != null) {
				// Refreshes thumbnail and location data from the object path, then marks the entry
				// finished with status 1.
				getMediaInfo(mDetail, true);
				mDetail.setStatus(1);
				mDetail.setOldStatus(1);
				mDetail.setSuccess(true);
				mDetail.setUI(false);
				mDetail.setUploadType(MelridexConst.UPLOAD_TYPE_UPLOAD_CUSTOM);
				// Only entries that reach the database are queued for the backup write at the end
				// of the run.
				if (!ActionDB.updateDetail(cxt, mDetail, 0)) {
					Log.e(getClass().getSimpleName() + Utils.getFile() + " Line: "
							+ Utils.getLine(), "db_error: " + mDetail.toString());
					Utils.MessageBox(
							(Context) cxt,
							cxt.getResources().getString(R.string.db_error));
				} else {
					// 上传成功后加入备份列表
					backupInfoList.add(mDetail);
				}
				addDetailItem(mDetail);
				notifyView();
				// 需要更新后台通知
				MelridexContext.mSystemNotify.setNotifyDownload(true);
				MelridexContext.mSystemNotify.setNotifySystem(true);
				// Setting uploadStop breaks the chain; otherwise the next queued entry starts.
				if (!MelridexContext.uploadStop) {
					startMultiFileUpload();
				}
			}
		}
	}

	/**
	 * 对错误的文件删除更新列表
	 * 
	 * @param inDetail
	 */
	protected void delFalse(Details inDetail) {
		// The failed entry is removed from both the list and the database, and the queue continues
		// unless uploadStop is set.
		inDetail.setProgress(0);
		remove(inDetail);
		ActionDB.delToDetails(cxt, inDetail);
		notifyView();
		if (!MelridexContext.uploadStop) {
			startMultiFileUpload();
		}
	}

	/**
	 * 从数据库中获取缩略图
	 * 
	 * @param inDetail
	 * @param isPath
	 */
	private void getMediaInfo(Details inDetail, boolean isPath) {
		inDetail.setSuccess(true);
		String path;
		// isPath picks the object path over the local path; UploadRunner passes true.
		if (isPath)
			path = inDetail.getObjectPath();
		else
			path = inDetail.getPath();
		try {
			HashMap<String, String> reHash = ActionDB
					.getThumbnail(cxt, path, inDetail.getIcon());
			if (reHash.containsKey("thumbnail")) {
				inDetail.setThumbnail(reHash.get("thumbnail"));
			}
			if (reHash.containsKey("latitude")) {
				inDetail.setLatitude(reHash.get("latitude"));
			}
			if (reHash.containsKey("longitude")) {
				inDetail.setLongitude(reHash.get("longitude"));
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
		// When the lookup fails or has no thumbnail, the entry's path is used instead.
		if (inDetail.getThumbnail() == null) {
			inDetail.setThumbnail(inDetail.getPath());
		}
	}

	/**
	 * 文件上传结束时调用
	 */
	public void notifyUploadEnd() {
		// Fired only once the queue is empty.
		NotificationUtils.notifyUpload(MelridexContext.cxt,
				R.drawable.notification_icon, "上传结束", "文件全部上传结束", "点击查看详情");
	}

	/**
	 * 文件开始上传时调用
	 * 
	 */
	public void notifyUploadIng() {
		LinkedHashMap<String, Details> running = RunningList.getInstance()
				.getMultiUploadList();
		// The count includes the file now starting, because entries are removed only in endUpload.
		NotificationUtils.notifyUpload(MelridexContext.cxt,
				R.drawable.notification_icon, "正在上传文件中", "开始上传文件", "还需要上传"
						+ running.size() + "个");
	}
}
