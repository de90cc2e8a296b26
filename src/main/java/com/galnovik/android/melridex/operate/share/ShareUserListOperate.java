/*
 * Fetches the users a folder is shared with and passes them to the hosting context, which acts
 * both as the list callback and as the network listener. listUser stores the folder, puts its path
 * in a bundle and queues one reused ShareListUserRunnable through the callback's application
 * object. The reply comes back through onResponse to onListUserCompleted. On success, that method
 * turns each share record into a Users row and adds it through the callback. The progress
 * indicator is hidden after every reply.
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
import com.galnovik.android.melridex.runnables.share.ShareListUserRunnable;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareUserListOperate {
	/*
	 * 当前路径
	 */
	Details currentDetails;
	/**
	 * 是否可以显示等待界面
	 */
	public boolean canShowWait = true;
	/**
	 * 当前listview的该Activity
	 */
	Context cxt;
    Handler handler;
	/**
	 * 回调函数
	 */
	ShareUserOperateCallback callback;

	/**
	 * Created once from the first bundle, then refilled through setData on each later request.
	 */
	private ShareListUserRunnable lRunnable;
	
	/**
	 * The context must implement ShareUserOperateCallback here, and OperationListener once a
	 * request is made, or the casts throw ClassCastException.
	 */
	public ShareUserListOperate(Context cxt) {
		this.cxt = cxt;
		this.callback = (ShareUserOperateCallback)cxt;
	}


	/**
	 * 列列表
	 * 
	 * @param currentDetails
	 */
	public void listUser(Details currentDetails) {
		Bundle bundle = new Bundle();
		listUser(currentDetails, bundle);
	}
	
	/**
	 * 列表共享用户
	 * @param currentDetails
	 * @param bundle
	 */
	public void listUser(Details currentDetails, Bundle bundle) {
		// As in the folder picker, a false flag hides the progress for one call only and is then
		// reset to true.
		if (isCanShowWait()) {
			callback.showProgress();
		} else {
			canShowWait = true;
		}
		this.currentDetails = currentDetails;
		// Only the path string is sent, under the "path" key, not the whole Details object.
		bundle.putSerializable("path", currentDetails.getPath());
		/** 建立网络连接 */
		if (lRunnable == null) {
			lRunnable = new ShareListUserRunnable(bundle, (OperationListener)cxt);
		} else {
			lRunnable.setData(bundle);
		}
		this.callback.getmApplication().request(lRunnable);
	}
	
	/**
	 * The id and content arguments are ignored.
	 */
	public void onResponse(int id, Bundle extras, boolean success, String content,
			Object obj, MelridexServerException err) {
		onListUserCompleted(success, extras, obj, err);
	}
	public void onListUserCompleted(boolean success, Bundle extras, Object obj, 
			MelridexServerException err) {		
		// On success the existing rows are cleared first, and each share's uid becomes one Users
		// row; for example, shares with the uids a and b produce two rows, a and b.
		if (success) {
			Shares ret = (Shares)obj;
			List<Shares> list = ret.getContents();
			callback.clear();
			callback.setNotifyOnChange(false);
			for(Shares shares : list){
				Users users = new Users();
				users.setUserName(shares.getUid());
				callback.add(users);
			}
		}
		// Runs on both success and failure, so the progress indicator never stays up after a
		// reply.
		callback.hideProgress();
	}
	public boolean isCanShowWait() {
		return canShowWait;					   
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}
}
