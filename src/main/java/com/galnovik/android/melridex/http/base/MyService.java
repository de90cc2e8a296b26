package com.galnovik.android.melridex.http.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;

import java.util.HashMap;

/**
 * 后台服务：监听已选择备份的相册/视频目录，目录中有新文件时启动备份
 */
public class MyService extends Service {

	/** 服务状态图标的通知编号 */
	public static final int STATE_NOTIFY_ID = 1339;

	private final IBinder binder = new MyBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 目录 -> 目录监听 */
	private final HashMap<String, FileObserver> observers = new HashMap<String, FileObserver>();

	public class MyBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** 对已保存的备份目录（相册和视频）开始监听 */
	public void startNotify() {
		addNotifyList(ActionDB.getBackUpMeta(this, "album"));
		addNotifyList(ActionDB.getBackUpMeta(this, "video"));
	}

	private void addNotifyList(String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		for (String path : value.split(",")) {
			if (path.length() > 0) {
				addNotify(path);
			}
		}
	}

	/** 监听一个目录，目录中写入或移入文件时启动备份 */
	public synchronized void addNotify(String path) {
		if (observers.containsKey(path)) {
			return;
		}
		FileObserver observer = new FileObserver(path, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO) {
			@Override
			public void onEvent(int event, String file) {
				MLog.d(MyService.class.getSimpleName(), "## new file in backup folder: " + file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						BackupRealtime.getInstance().setNeedBackup(true);
						BackUpTask.exec();
					}
				});
			}
		};
		observer.startWatching();
		observers.put(path, observer);
	}

	/** 状态栏显示服务状态：true 正常，false 需要重新登录 */
	@SuppressWarnings("deprecation")
	public void showStateIcon(boolean success) {
		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.app_icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(success ? "服务连接正常" : "登录已失效，请重新登录").setOngoing(success).build();
		mgr.notify(STATE_NOTIFY_ID, notification);
	}

	@Override
	public synchronized void onDestroy() {
		for (FileObserver observer : observers.values()) {
			observer.stopWatching();
		}
		observers.clear();
		super.onDestroy();
	}
}
