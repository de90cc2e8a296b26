package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.operate.autobackImage.BackupImageShowOperate;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;

/**
 * 自动备份（图片/视频）界面使用的操作：备份数量统计和已备份图片的显示，第一次取用时创建并复用
 */
public class AutobackupImageOperateFactory {
	static AutobackupImageOperateFactory factory = null;
	protected Context cxt;

	public static AutobackupImageOperateFactory getInstance() {
		if (factory == null) {
			factory = new AutobackupImageOperateFactory();
		}
		return factory;
	}

	/**
	 * 在第一次取用操作之前调用，cxt 须实现 OperationListener
	 */
	public void setParams(Context cxt) {
		this.cxt = cxt;
	}

	private CountOperate countOperate;
	private BackupImageShowOperate backupImageShowOperate;

	public CountOperate getBackupImageCountOperate() {
		if (countOperate == null) {
			countOperate = new CountOperate(cxt);
		}
		return countOperate;
	}

	public BackupImageShowOperate getBackupImageShowOperate() {
		if (backupImageShowOperate == null) {
			backupImageShowOperate = new BackupImageShowOperate(cxt);
		}
		return backupImageShowOperate;
	}

	/**
	 * 丢弃已创建的操作，下一次 getInstance 得到新的工厂
	 */
	public void destory() {
		countOperate = null;
		backupImageShowOperate = null;
		factory = null;
	}
}
