package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.operate.sms.SmsHistoryInfoOperate;

/**
 * 短信备份界面的 operate 工厂：SmsHistoryInfoOperate 在第一次取用时创建，之后重复使用。
 */
public class SmsOperateFactory {
	static SmsOperateFactory smsOperateFactory = null;
	protected Context cxt;

	public static SmsOperateFactory getInstance() {
		if (smsOperateFactory == null) {
			smsOperateFactory = new SmsOperateFactory();
		}
		return smsOperateFactory;
	}

	public void setParams(Context cxt) {
		this.cxt = cxt;
	}

	private SmsHistoryInfoOperate smsHistoryInfoOperate;

	public SmsHistoryInfoOperate getSmsHistoryInfoOperate() {
		if (smsHistoryInfoOperate == null) {
			smsHistoryInfoOperate = new SmsHistoryInfoOperate(cxt);
		}
		return smsHistoryInfoOperate;
	}

	/**
	 * The next getInstance returns a fresh factory with null cxt until setParams runs.
	 */
	public void destory() {
		smsHistoryInfoOperate = null;
		smsOperateFactory = null;
	}
}
