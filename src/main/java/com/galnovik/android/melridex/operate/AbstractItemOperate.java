package com.galnovik.android.melridex.operate;

import android.os.Handler;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.parent.AbstractOperate;

/**
 * 单项操作（通讯录同步、推送消息等）的基类：界面回调为 ItemOperateCallback，
 * 执行中的文字和进度通过 onMessage / onProgress 报告
 */
public abstract class AbstractItemOperate extends AbstractOperate {

	protected ItemOperateCallback callback;

	/** 执行中的提示文字 */
	public abstract void onMessage(String msg);

	/** 执行进度 */
	public abstract void onProgress(int done, int total);

	@Override
	public Handler getmHandler() {
		return callback.getmHandler();
	}

	@Override
	public MyApplication getmApplication() {
		return callback.getmApplication();
	}
}
