/*
 * Renames one Details item through an edit popup. setDetails must be called before OK is pressed.
 * show builds the dialog on first use, and setRenameText fills it, so it needs that dialog to
 * exist. OK validates the typed name; for type 0 items the old suffix is re-added, a new path is
 * derived, and startRename queues a ReNameRunnable. onResponse writes the new name and path to the
 * local database, or on failure removes the item and reports the error.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.parent.OperateBase;
import com.galnovik.android.melridex.runnables.ReNameRunnable;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.EditPopupDialog;
import com.galnovik.android.melridex.widget.popupInterface.OnPopupCloseListener;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class RenameOperate extends OperateBase {
	EditPopupDialog popupDialog;
	Details details;
	ReNameRunnable renameRunnable;

	public RenameOperate(Context context, ListOperateCallback callback) {
		this.cxt = context;
		this.callback = (ListOperateCallback) context;
	}

	public void createDialog() {
		
		// The dialog is built and shown in one step; later calls to show only re-show it.
		popupDialog = new EditPopupDialog(cxt, "重命名", "请输入文件夹名称");
		popupDialog.show();
		View submit = popupDialog.findViewById(R.id.lw_btn_ok);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks run in order: empty text, more than 255 characters, then an invalid name.
				// Each failure hides the dialog, shows a message and closes the open items.
				String oldName = details.getName();
				EditText edit = (EditText) popupDialog
						.findViewById(R.id.lw_textFileName);
				StringBuilder newName = new StringBuilder(edit
						.getText().toString());
				
				//长度
				if ("".equals(newName.toString())) {
					Utils.MessageBox(
							cxt,
							cxt.getResources().getString(
									R.string.input_null));
					popupDialog.hide();
					
					closeOpenedItems();
				} else if (newName.length() > 255) {
					popupDialog.hide();
					Utils.MessageBox(
							cxt,
							cxt.getResources().getString(
									R.string.createdir_error5));
					
					closeOpenedItems();
					
				} else {
					//合法
					if(!FileUtils.isValidFileName(newName.toString())) {
							popupDialog.hide();
							Utils.MessageBox(
									cxt,
									cxt.getResources().getString(
											R.string.createdir_error4));	
							
							closeOpenedItems();
					} else {
						//文件保留原后缀名
						if(details.getFileType()==0L){
							String ext = Utils.getFileSuffix(oldName);
							if(!"".equalsIgnoreCase(ext)){
								newName.append(".").append(ext);
							}
						}
						
						// The parent of the old path is joined to the new name with "//"
						// collapsed; for example, /a.txt renamed to b gives "//b.txt" and then
						// "/b.txt".
						String path = new StringBuilder(String.valueOf(
								new File(details.getPath())
								.getParent()))
								.append(File.separator)
								.append(newName).toString().replace("//", "/");
						details.setNewName(newName.toString());
						details.setNewPath(path);
						details.setMsg(path);
						// If the new name matches the old one ignoring case, nothing is sent and
						// the dialog stays open.
						if (!"".equalsIgnoreCase(newName.toString())
								&& !oldName.equalsIgnoreCase(newName.toString())) {
							
							popupDialog.hide();
							closeOpenedItems();
							startRename(details);						
						}
					}
				}
			}
		});

		// Closing the dialog any other way also closes the open items.
		popupDialog.setOnPopupCloseListener(new OnPopupCloseListener() {

			@Override
			public void onClose() {
				closeOpenedItems();
			}
		});
	}

	/**
	 * 设置重命名的默认名称
	 */
	public void setRenameText(Details detailsTemp) {
		
		// Needs popupDialog to exist, so show must have run first. For type 0 the suffix is
		// stripped before display, and the caret is placed at the end.
		String name = detailsTemp.getName();
		EditText edit = (EditText) popupDialog
				.findViewById(R.id.lw_textFileName);
				
			if(detailsTemp.getFileType() == 0L){

				name = Utils.getFileNameNoSuffix(name);				
			}
		
		edit.setText(name);
		edit.requestFocus();
		
		//光标移到文本末尾
		edit.setSelection(name.length());
	}

	/**
	 * 显示命名弹出框
	 */
	public void show() {
		if (popupDialog == null) {
			createDialog();
		} else {
			popupDialog.show();
		}
	}

	/**
	 * 开始重命名任务
	 */
	public void startRename(Details detail) {
		// When there is no working slot or no network, nothing is queued and the user gets no
		// message.
		if (hasWorking() && !Utils.hasNoNet(cxt)) {
			Bundle extras = new Bundle();
			extras.putSerializable("detail", detail);
			// One runnable is reused; setData replaces its bundle for each rename.
			if (renameRunnable == null) {
				renameRunnable = new ReNameRunnable(extras,
						(OperationListener) cxt);
			} else {
				renameRunnable.setData(extras);
			}
			getmApplication().request(renameRunnable);
		}
	}

	@Override
	public void onResponse(int code, Bundle extras, boolean success,
			String message, Object data, MelridexServerException e) {
		// The returned Details carries the new name and path set in onClick; these are copied into
		// name and path before the database update.
		Details dr = (Details) data;

		if (success && dr != null) {
			// 更新本地数据库
			dr.setPath(dr.getNewPath());
			dr.setName(dr.getNewName());
			if (!ActionDB.updateDetail(cxt, dr, 0)) {
				Log.e(getClass().getSimpleName()
						+ Utils.getFile() + " Line: " + Utils.getLine(),
						"db_error: " + dr.toString());
			}
			notifyView();
		} else {
			// On failure, non-null data is cast to Entry, converted to Details and removed from
			// the list before the error is shown.
			if (data != null) {
				Entry entry = (Entry) data;
				Details detail = new Details();
				detail.setValue(entry);
				remove(detail);
			}

			httpFalse(e);
		}

	}
	
	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}
}
