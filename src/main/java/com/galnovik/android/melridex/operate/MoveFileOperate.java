/*
 * Moves one or more cloud files into a folder the user picks, sending one request at a time.
 * startMoveSelect puts each selected Details into the shared RunningList map tagged 39 and opens
 * the folder chooser. onActivityResult either clears those tagged entries on cancel or starts the
 * chain with the chosen path. startMultiFileMove takes one tagged entry out of the map and
 * doMoveFile queues a MoveFileRunnable for it. onResponse updates the local database and view,
 * then calls startMultiFileMove again, so the chain stops once no tagged entry remains; entries
 * with other tags are left untouched.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galnovik.android.melridex.activity.CloudMoveFileActivity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.MoveFileRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoveFileOperate extends OperateBase {

	public MoveFileOperate(Context context, ListOperateCallback callback) {
		this.cxt = context;
		this.callback = (ListOperateCallback) context;
		curAction = 39;
	}

	/**
	 * 判断网络跟是否有文件正在操作
	 */
	public boolean check() {
		// Passes only when hasWorking is true and a network is available; otherwise
		// startMoveSelect just closes the open items.
		return hasWorking() && !Utils.hasNoNet(cxt);
	}

	/**
	 * 批量或选择移动文件
	 */
	public void startMoveSelect(List<Details> allDetails) {
		if (this.check()) {
			LinkedHashMap<String, Object[]> runningOther = RunningList
					.getInstance().getMultiOtherList();

			for (Details detail : allDetails) {
				// Keyed by path, so selecting the same path twice leaves one entry; the tag 39 is
				// how the later steps find these entries among other operations' entries.
				runningOther.put(detail.getPath(), new Object[] { 39, detail });
			}

			Intent intent = new Intent(cxt, CloudMoveFileActivity.class);
			// The chosen folder is read from the result's "path" extra in onActivityResult.
			getActivity().startActivityForResult(intent,
					2014);

			closeOpenedItems();
		} else {
			closeOpenedItems();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel, the tagged keys are collected first and removed afterwards, because removing
		// while iterating keySet would throw ConcurrentModificationException.
		if (resultCode == Activity.RESULT_CANCELED) {
			LinkedHashMap<String, Object[]> runningOther = RunningList
			.getInstance().getMultiOtherList();
			
			Iterator<String> iter = runningOther.keySet().iterator();
			List<String> keys = new ArrayList<String>();
			while (iter.hasNext()) {
				String key = iter.next();
				if(((Integer)runningOther.get(key)[0]) == 39){
					keys.add(key);
				}
			}
			
			for(String key : keys){
				runningOther.remove(key);
			}
			return;
		}

		// Any result other than cancel is taken to carry a non-null intent with a "path" extra.
		String toPath = data.getStringExtra("path");

		startMultiFileMove(toPath);
	}

	/**
	 * 从map中取得下一个待移动的对象进行移动
	 */
	private void startMultiFileMove(String toPath) {
		// The entry is removed inside the for-each loop, so the break right after is required;
		// advancing the iterator after that removal would throw ConcurrentModificationException.
		LinkedHashMap<String, Object[]> runningOther = RunningList.getInstance().getMultiOtherList();
		if(runningOther.values().iterator().hasNext()){
			for (Map.Entry<String, Object[]> entry : runningOther.entrySet()) {
				Object[] obj = entry.getValue();
				if ((Integer) obj[0] == 39) {
					Details detail = (Details) obj[1];
					runningOther.remove(detail.getPath());

					// Hands the detail to doMoveFile through the inherited extras field.
					extras = new Bundle();
					extras.putSerializable("detail", detail);

					doMoveFile(toPath);
					break;
				}
			}
		}
	}

	private void doMoveFile(String toPath) {
		if (extras != null) {
			Details detail = (Details) extras.get("detail");
			detail.setRunning(true);

			// A fresh bundle carries both the detail and the target path to the runnable.
			Bundle extrasNew = new Bundle();
			extrasNew.putSerializable("detail", detail);
			extrasNew.putString("toPath", toPath);

			if (runnable == null) {
				runnable = new MoveFileRunnable(extrasNew, (OperationListener) cxt);
			} else {
				((MoveFileRunnable) runnable).setData(extrasNew);
			}
			// Open items are closed before each queued request, including the later ones in the
			// chain.
			callback.closeOpenedItems();
			callback.getmApplication().request(runnable);
		}
	}

	@Override
	public void onResponse(int code, Bundle extras, boolean success,
			String message, Object data, MelridexServerException exception) {
		// The target path is read back from the response bundle so the next move in the chain uses
		// the same folder.
		String toPath = extras.getString("toPath");
		if (success) {
			Details detail = (Details) data;
			detail.setRunning(false);
			if (needRemoveDetail) {
				remove(detail);
			}

			// For example, toPath "/" with name a.txt gives "/a.txt" and parent ID 0, while toPath
			// "/docs" gives "/docs/a.txt" and takes the parent ID from the local record for /docs.
			String newPath = "/";
			if ("/".equals(toPath)) {
				newPath += detail.getName();

				detail.setParentID(0);

			} else {
				newPath = toPath + File.separator + detail.getName();

				Details parentDetail = ActionDB.queryFileByPath(cxt, toPath);
				// When the target folder has no local record, the moved item's record is deleted
				// and the next move starts, skipping the view refresh and the success message.
				if (parentDetail == null) {
					// 目标目录不在本地数据库中
					ActionDB.delToDetails(cxt, detail);
					startMultiFileMove(toPath);
					return;
				}
				detail.setParentID(parentDetail.getID());
			}

			// A database failure is only logged; the view is still refreshed and success is still
			// reported.
			if (!ActionDB.moveDetails(cxt, detail, newPath)) {
				Log.e(getClass().getSimpleName()
						+ Utils.getFile() + " Line: " + Utils.getLine(),
						"db_error: " + detail.toString());
			}

			notifyView();
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.move_success));
		} else {
			// A failure without an exception shows a generic network message; either way the chain
			// continues below.
			if (exception != null) {
				httpFalse(exception);
			} else {
				Utils.MessageBox(cxt, cxt.getResources().getString(R.string.net_error_1));
			}
		}

		startMultiFileMove(toPath);
	}

	/** 
	 * 移动成功后是否从列表中移除该文件
	 */
	private boolean needRemoveDetail = true;
	
	public boolean isNeedRemoveDetail() {
		return needRemoveDetail;
	}

	/**
	 * When false, a moved item stays in the list after a successful move; the default is true.
	 */
	public void setNeedRemoveDetail(boolean needRemoveDetail) {
		this.needRemoveDetail = needRemoveDetail;
	}
}
