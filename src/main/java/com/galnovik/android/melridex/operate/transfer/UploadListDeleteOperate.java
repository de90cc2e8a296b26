/*
 * Removes upload entries from a transfer list without touching any local file. Each entry with a
 * path is dropped from the inherited list, given the BACKUP_BACKGROUND show status and saved with
 * ActionDB.updateBackUpDetails, and a message box is shown for each one.
 */
package com.galnovik.android.melridex.operate.transfer;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class UploadListDeleteOperate extends AbstractListOperate {

	public UploadListDeleteOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	public void delete(List<Details> listDetails) {
		for (Details details : listDetails) {
			// Entries whose path is null stay in the list and are not written to the database.
			if (details.getObjectPath() != null) {
				remove(details);
				details.setShowStatus(MelridexConst.BACKUP_BACKGROUND);
				ActionDB.updateBackUpDetails(cxt, details);
				Utils.MessageBox(cxt, "删除成功");
			}
		}
	}

	@Override
	public void onResponse(int operationId, Bundle extras, boolean success, String errorMessage,
			Object obj, MelridexServerException e) {
	}

}
