/*
 * Disbands a share when the user owns it, or leaves it otherwise. diasband(item) checks the
 * network, then the Bundle overload puts the item's path into the request and sends one reused
 * DisbandeShareRunnable. onResponse passes the result to onCompleted, which shows a message and,
 * on success, finishes the hosting Activity. isOwner only selects which message text is shown; it
 * is not put into the request Bundle.
 */
package com.galnovik.android.melridex.operate.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.share.ShareUserOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.share.DisbandeShareRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

@SuppressLint("HandlerLeak")
public class ShareDisbandOperate {
	Context cxt;
	public boolean canShowWait = true;
	/**
	 * Defaults to true, so the owner messages are shown unless setOwner(false) is called first.
	 */
	public boolean isOwner = true;

	ShareUserOperateCallback callback;

	Handler handler;
	Details currentDetails;

	public ShareDisbandOperate(Context cxt) {
		this.cxt = cxt;
		callback = (ShareUserOperateCallback) cxt;
	}

	public void diasband(Details item) {
		// With no network the call does nothing, with no message.
		if (check()) {
			Bundle bundle = new Bundle();
			diasband(item, bundle);
		}
	}

	public void diasband(Details item, Bundle bundle) {
		if (isCanShowWait()) {
			callback.showProgress();
		} else {
			// The progress is suppressed for just one request, then this resets to true.
			canShowWait = true;
		}
		currentDetails = item;
		bundle.putSerializable("path", item.getPath());

		// The one runnable is reused for each request, and only its data is replaced.
		if (lRunnable == null) {
			lRunnable = new DisbandeShareRunnable(bundle,
					((OperationListener) cxt));
		} else {
			lRunnable.setData(bundle);
		}

		callback.getmApplication().request(lRunnable);
	}

	private DisbandeShareRunnable lRunnable;

	public void onResponse(int taskId, Bundle extras, boolean success,
			String info, Object resultData, MelridexServerException ex) {

		onCompleted(success, extras, resultData, ex);

	}

	public void onCompleted(boolean success, Bundle extras, Object resultData,
			MelridexServerException ex) {
		// On success the context is cast to Activity and closed, so the context must be an
		// Activity.
		if (success) {
			if (isOwner) {
				Utils.MessageBox(cxt, "成功解散该共享");
			} else {
				Utils.MessageBox(cxt, "退出共享成功");
			}
			((Activity) cxt).finish();

		} else {
			if (isOwner) {
				Utils.MessageBox(cxt, "解散该共享失败");
			} else {
				Utils.MessageBox(cxt, "退出共享失败");
			}
		}
		// Progress is hidden on both paths, after finish() is called on success.
		callback.hideProgress();
	}

	// get/set

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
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
