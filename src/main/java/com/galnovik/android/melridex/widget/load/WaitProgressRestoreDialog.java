package com.galnovik.android.melridex.widget.load;

import android.content.Context;

/**
 * 还原（通讯录回到某一版本）时显示的进度对话框
 */
public class WaitProgressRestoreDialog extends WaitProgressDialog {

	public WaitProgressRestoreDialog(Context context) {
		super(context, "正在还原，请稍候…");
	}
}
