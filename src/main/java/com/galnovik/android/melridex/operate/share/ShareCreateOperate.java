/*
 * Shares a path with a list of users. createShare(path, names) keeps the names, builds a Bundle
 * with the path and names, and passes it on with the Details from the previous call. The Bundle
 * overload shows progress, adds the Details and sends one reused CreateShareRunnable. On success,
 * onCreateShareCompleted looks at the first entry of the returned Result to tell an unknown user
 * from a new share, and inserts the first name at the top of the list. On failure, error code 508
 * selects a limit message.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.CreateShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.api.beans.Result;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class ShareCreateOperate {
	Context cxt;
	public boolean canShowWait = true;
	ShareUserOperateCallback callback;
	Handler handler;
	Details currentDetails;
	/**
	 * Kept for the response, which inserts only usernames[0]; it must not be empty when a success
	 * arrives.
	 */
	String[] usernames;

	public ShareCreateOperate(Context cxt) {
		this.cxt = cxt;
		callback = (ShareUserOperateCallback) cxt;
	}

	public void createShare(String path, String[] _usernames) {
		usernames = _usernames;
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putStringArray("usernames", _usernames);
		// currentDetails is whatever an earlier call stored, and is null on the first call.
		createShare(currentDetails, bundle);
	}

	public void createShare(Details item, Bundle bundle) {
		if (isCanShowWait()) {
			callback.showProgress();
		} else {
			// The progress is suppressed for just one request, then this resets to true.
			canShowWait = true;
		}
		currentDetails = item;
		// The Details are added after the field is set, so the request carries the item passed in.
		bundle.putSerializable("detail", this.currentDetails);
		if (lRunnable == null) {
			lRunnable = new CreateShareRunnable(bundle,
					((OperationListener) cxt));
		} else {
			lRunnable.setData(bundle);
		}

		callback.getmApplication().request(lRunnable);
	}

	private CreateShareRunnable lRunnable;

	public void onResponse(int taskId, Bundle extras, boolean success,
			String info, Object resultData, MelridexServerException ex) {

		onCreateShareCompleted(success, extras, resultData, ex);

	}

	public void onCreateShareCompleted(boolean success, Bundle extras,
			Object resultData, MelridexServerException ex) {
		if (success) {
			Result ret = (Result) resultData;
			// Only the first sub-result is checked: if it failed, the user is reported missing and
			// nothing is inserted.
			if (ret.getData() != null && ret.getData().size() > 0
					&& !((Result) ret.getData().get(0)).isSuccess()) {
				Utils.MessageBox(cxt, "不存在此用户");
			} else {
				Users users = new Users();
				users.setUserName(usernames[0]);
				callback.insert(users, 0);

				Utils.MessageBox(cxt, "共享成功");
			}
			operateProgress();
		} else {

			Result ret = (Result) resultData;

			// The code is taken from the Result if there is one, else from the exception, else 0;
			// only 508 gives the limit message.
			if ((ret != null ? ret.getCode() : ex != null ? ex.error : 0) == 508L) {
				Utils.MessageBox(cxt,
						"您不能发起超过5个共享文件夹");
			} else {
				Utils.MessageBox(cxt, "共享失败");
			}
			callback.notifyView();
		}
		// Progress is hidden on both paths, and on success operateProgress has already hidden it
		// once.
		callback.hideProgress();
	}

	public void operateProgress() {
		callback.notifyView();
		callback.hideProgress();
	}

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

}
