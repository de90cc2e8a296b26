package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.widget.load.WaitProgressDialog;

/**
 * 提供带进度的等待对话框的回调
 */
public interface WaitProgressOperateCallback {

	WaitProgressDialog getWaitProgressDialog();
}
