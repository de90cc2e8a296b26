/*
 * Deletes downloaded entries from a transfer list. For each entry with a local path, it removes
 * the file or directory on disk, drops the entry from the inherited list, marks it unsuccessful
 * and writes it back through ActionDB. The server response callback is empty, so all of the work
 * is local.
 */
package com.galnovik.android.melridex.operate.transfer;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.List;

public class DownListDeleteOperate extends AbstractListOperate {

	public DownListDeleteOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	public void delete(List<Details> listDetails) {
		for (Details details : listDetails) {
			// Entries without a path are skipped entirely: no removal, no database update and no
			// message.
			if (details.getObjectPath() != null) {
				// A failure while deleting from disk is swallowed, so the entry is still removed
				// and updated below.
				try {
					File file = new File(details.getObjectPath());
					if (file.exists()) {
						FileUtils.recursionDelete(file);
					}
				} catch (Exception e) {
				}
				remove(details);
				details.setSuccess(false);
				ActionDB.updateDetail(cxt, details, 1);
				Utils.MessageBox(cxt, "删除成功");
			}
		}
	}

	@Override
	public void onResponse(int operationId, Bundle extras, boolean success, String errorMessage,
			Object obj, MelridexServerException e) {
	}

}
