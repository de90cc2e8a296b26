/*
 * Base class for operations that holds the Context, a Bundle of extras and the current
 * AbstractOperation, and leaves onResponse to subclasses. hasWorking gates work on the
 * MelridexContext.threadIsable flag. httpFalse turns a MelridexServerException into a user
 * message, a silent refresh, or a session reset, choosing by the error code and then by curAction.
 * When the code has no message of its own, a second switch picks one by curAction.
 */
package com.galnovik.android.melridex.operate.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

public abstract class AbstractOperate implements BaseOperate {

	protected Bundle extras;
	protected Context cxt;
	protected AbstractOperation runnable;

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public Context getCxt() {
		return cxt;
	}

	public void setCxt(Context cxt) {
		this.cxt = cxt;
	}

	public AbstractOperation getRunnable() {
		return runnable;
	}

	public void setRunnable(AbstractOperation runnable) {
		this.runnable = runnable;
	}

	/**
	 * Subclasses set this before a request so that httpFalse can react per action. At -1, an error
	 * without a code-specific message shows the unknown-failure text.
	 */
	public int curAction = -1;

	/**
	 * Returns false and shows the "frequent" message while MelridexContext.threadIsable is false.
	 */
	protected boolean hasWorking() {
		boolean result = true;
		if (!MelridexContext.threadIsable) {
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.frequent));
			result = false;
		}
		return result;
	}

	/**
	 * 处理错误返回
	 * @param err
	 * @return err不为null时返回true
	 */
	public boolean httpFalse(MelridexServerException err) {
		// Every non-null err leads to a true result, whether a message was shown, a refresh
		// happened, or nothing was shown (502).
		boolean ret = false;
		if (err != null) {

			String toastStr = null;
			switch (err.error) {
			case 302:// 重名
				toastStr = cxt.getString(R.string.file_exist);
				break;
			case 403:
				// A 403 error for any action other than 9 or 39 leaves toastStr null, so it falls
				// through to the per-action message below.
				if (curAction == 9) {// 新建文件夹重名
					refresh();
					return true;
				} else if (curAction == 39) {// 移动重名
					refresh();
					toastStr = getCxt().getString(R.string.file_move_exist);
				}
				break;
			case 400:
				toastStr = cxt.getString(R.string.net_error_1);
				break;
			case 404:
				if (curAction == 13) {// 下载
					toastStr = cxt.getString(R.string.download_info_3);
				} else if (curAction == 15 || curAction == 16 || curAction == 19) {
					refresh();
					return true;
				} else if (curAction == 8) {// 列表
					refresh();
					return true;
				} else {
					toastStr = cxt.getString(R.string.net_error);
				}
				break;
			// A 406 error, and any code not listed here, leaves toastStr null. For example, a 406
			// error while curAction is 16 shows del_false.
			case 406:
				break;
			case 407:
				toastStr = cxt.getString(R.string.net_error_4);
				break;
			case 409:// 用户无权操作
				toastStr = cxt.getString(R.string.no_permission);
				break;
			case 423:
				toastStr = cxt.getString(R.string.net_error_6);
				break;
			case 502:
				return true;
			case 507:
				toastStr = cxt.getString(R.string.net_error_3);
				break;
			// A 402 error clears the API handle, updates the stored account token and finishes the
			// screen, so cxt must be an Activity here.
			case 402:
				toastStr = cxt.getString(R.string.error_info_required);
				getmApplication().showFalseIcon();
				MelridexContext.mApi = null;
				ActionDB.updateAccountToken(cxt);
				((Activity) cxt).finish();
				break;
			case 209:
				toastStr = cxt.getString(R.string.stop_thread);
				break;
			default:
				break;
			}
			if (toastStr != null) {
				Utils.MessageBox(cxt, toastStr);
				ret = true;
			} else {
				switch (curAction) {
				case 9:// 新建文件夹
					toastStr = cxt.getString(R.string.createdir_error3);
					break;
				case 10:// 上传
					toastStr = cxt.getString(R.string.upload_false);
					break;

				case 13:// 下载
					toastStr = cxt.getString(R.string.download_false);
					break;
				case 15:// 重命名
					toastStr = cxt.getString(R.string.rename_false);
					break;

				case 16:// 删除
					toastStr = cxt.getString(R.string.del_false);
					break;

				case 8:// 列表
					toastStr = cxt.getString(R.string.listfile_false);
					break;
				default:
					toastStr = getCxt().getString(R.string.unknow_false);
					break;

				}

				Utils.MessageBox(cxt, toastStr);
				ret = true;
			}
		}
		return ret;

	}

	public abstract void onResponse(int reqestID, Bundle extras, boolean success, String response, Object obj, MelridexServerException err);
}
