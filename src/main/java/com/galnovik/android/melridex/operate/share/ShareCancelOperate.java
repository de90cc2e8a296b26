/*
 * Removes one user from a shared folder. cancelShare(item, user) first checks the network, then
 * puts the path and a one-name array into a Bundle. The Bundle overload shows progress, then sends
 * a single reused CancelShareRunnable through the callback's application. When the result arrives,
 * onResponse goes to onCancelShareCompleted, which drops the user from the callback's list and
 * reports the outcome. The context must implement both ShareUserOperateCallback and
 * OperationListener.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.bean.Users;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.CancelShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class ShareCancelOperate {
	Context cxt;
	/**
	 * Setting this false hides the progress for just the next request; cancelShare then sets it
	 * back to true.
	 */
	public boolean canShowWait = true;
	ShareUserOperateCallback callback;

	Handler handler;
	Details currentDetails;
	/**
	 * Kept so the response handler knows which user to remove and name in its message; only the
	 * Users overload sets it.
	 */
	Users users;

	public ShareCancelOperate(Context cxt) {
		this.cxt = cxt;
		callback = (ShareUserOperateCallback) cxt;
	}

	public void cancelShare(Details item, Users user) {
		// With no network the call does nothing, with no message.
		if (check()) {
			users = user;
			String[] usernames = { user.getUserName() };
			Bundle bundle = new Bundle();
			bundle.putSerializable("path", item.getPath());
			bundle.putSerializable("usernames", usernames);

			cancelShare(item, bundle);
		}
	}

	public void cancelShare(Details item, Bundle bundle) {
		if (isCanShowWait()) {
			callback.showProgress();
		} else {
			canShowWait = true;
		}
		currentDetails = item;

		// The one runnable is reused for each request, and only its data is replaced.
		if (lRunnable == null) {
			lRunnable = new CancelShareRunnable(bundle,
					((OperationListener) cxt));
		} else {
			lRunnable.setData(bundle);
		}

		callback.getmApplication().request(lRunnable);
	}

	private CancelShareRunnable lRunnable;

	public void onResponse(int taskId, Bundle extras, boolean success,
			String info, Object resultData, MelridexServerException ex) {

		onCancelShareCompleted(success, extras, resultData, ex);

	}

	public void onCancelShareCompleted(boolean success, Bundle extras,
			Object resultData, MelridexServerException ex) {
		if (success) {
			// The user is removed from the list only after the server reports success.
			callback.remove(users);
			callback.notifyView();
			Utils.MessageBox(cxt, "取消（" + users.getUserName() + "）共享成功");
		} else {
			Utils.MessageBox(cxt, "取消（" + users.getUserName() + "）共享失败");
		}
		// Progress is hidden on both success and failure.
		callback.hideProgress();
	}

	// get/set

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	/**
	 * 
	 * 检测当前网络
	 * 
	 */
	public boolean check() {
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}

	/**
	 * On each message it refreshes the view and hides the progress bar; what == 0 also shows the
	 * no-file view.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			callback.notifyView();
			callback.getActivity().findViewById(R.id.progressbar).setVisibility(
					View.GONE);

			if (msg.what == 0) {
				callback.getActivity().findViewById(R.id.no_file).setVisibility(
						View.VISIBLE);
			}

		}

	}

}
