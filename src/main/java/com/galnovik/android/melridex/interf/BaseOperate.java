package com.galnovik.android.melridex.interf;

import android.os.Handler;

import com.common.app.MyApplication;

/**
 * 界面与操作类之间的基础回调
 */
public interface BaseOperate {

	/** 刷新界面数据 */
	void refresh();

	/** 界面的消息处理对象 */
	Handler getmHandler();

	/** 请求调度对象 */
	MyApplication getmApplication();
}
