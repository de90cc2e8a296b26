package com.galnovik.android.melridex.operate.listopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnovik.android.melridex.interf.BaseOperate;

/**
 * 用 WPS 编辑文档期间监听 WPS 的保存/关闭广播，文档保存或关闭后刷新界面的列表。
 * 建立时注册，界面销毁前用 unRegisterReceiver 注销。
 */
public class WpsOpenOfficeOperate {

	static final String ACTION_SAVE = "cn.wps.moffice.file.save";
	static final String ACTION_CLOSE = "cn.wps.moffice.file.close";

	private Context cxt;
	private BroadcastReceiver receiver;

	public WpsOpenOfficeOperate(Context cxt) {
		this.cxt = cxt;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WpsOpenOfficeOperate.this.cxt instanceof BaseOperate) {
					((BaseOperate) WpsOpenOfficeOperate.this.cxt).refresh();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SAVE);
		filter.addAction(ACTION_CLOSE);
		cxt.registerReceiver(receiver, filter);
	}

	public void unRegisterReceiver() {
		if (receiver != null) {
			cxt.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
