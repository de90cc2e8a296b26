package com.galnovik.android.melridex.interf;

import com.galnovik.android.melridex.widget.WaitDialog;

/**
 * 提供等待对话框的回调
 */
public interface WaitOperateCallback {

	WaitDialog getWaitDialog();
}
