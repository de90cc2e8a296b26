/*
 * Holds app-wide backup state: four Details lists (album, video, in progress, done), a TextView
 * for the backup count, and an activity list, plus a lazily created SharedPreferences handle. The
 * constructor registers MyService as the operation service, creates the empty lists, and then
 * calls onCreate itself. onCreate runs init and then editCount. init fills
 * MelridexContext.mSystemInfo with the database version, app name, storage path, SD-card flag,
 * block size, network state, configs, device info and version. It then sets the exception store
 * path, the logger and the crash handler. Every preference helper creates prefs on first use and
 * writes with commit, which is synchronous.
 */
package com.common.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.CrashHandler;
import com.galnovik.android.melridex.exception.ExceptionFile;
import com.galnovik.android.melridex.http.base.HttpOperationApplication;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends HttpOperationApplication {

	private ArrayList<Details> mBackUpAlbumList;// 临时保存备份的列表
	private ArrayList<Details> mBackUpVideoList;// 临时保存备份的列表
	private ArrayList<Details> mBackUpLoadingList;// 正在备份的列表
	private ArrayList<Details> mBackUpSuccessList;// 已备份的列表
	/**
	 * Shared by all the preference helpers below; whichever runs first creates it from
	 * MelridexContext.cxt.
	 */
	public SharedPreferences prefs;
	private TextView mBackupNum;
	private List<Activity> activities;

	public List<Activity> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	public ArrayList<Details> getmBackUpLoadList() {
		return mBackUpLoadingList;
	}

	public void setmBackUpLoadList(ArrayList<Details> mBackUpLoadList) {
		this.mBackUpLoadingList = mBackUpLoadList;
	}

	public ArrayList<Details> getmBackUpSuccessList() {
		return mBackUpSuccessList;
	}

	public void setmBackUpSuccessList(ArrayList<Details> mBackUpSuccessList) {
		this.mBackUpSuccessList = mBackUpSuccessList;
	}

	public TextView getmBackupNum() {
		return mBackupNum;
	}

	public void setmBackupNum(TextView mBackupNum) {
		this.mBackupNum = mBackupNum;
	}

	public ArrayList<Details> getmBackUpVideoList() {
		return mBackUpVideoList;
	}

	public void setmBackUpVideoList(ArrayList<Details> mBackUpVideoList) {
		this.mBackUpVideoList = mBackUpVideoList;
	}

	public ArrayList<Details> getmBackUpAlbumList() {
		return mBackUpAlbumList;
	}

	public void setmBackUpAlbumList(ArrayList<Details> mBackupList) {
		this.mBackUpAlbumList = mBackupList;
	}

	/**
	 * MelridexContext.cxt and MelridexContext.mSystemInfo must already be set, since onCreate runs
	 * from here and init reads them.
	 */
	public MyApplication() {
		setOperationService(MyService.class);
		mBackUpAlbumList = new ArrayList<Details>();
		mBackUpVideoList = new ArrayList<Details>();
		mBackUpLoadingList = new ArrayList<Details>();
		mBackUpSuccessList = new ArrayList<Details>();
		activities = new ArrayList<Activity>();
		// Called last, so init and editCount run only after every list exists.
		onCreate();
	}

	public void onCreate() {
		init();
		// editCount runs once per onCreate call, so each construction adds one to the stored
		// counter.
		editCount();

	}

	/**
	 * 初始化存储路径
	 */
	private void changeStorePath() {
		// The path is read from mSystemInfo, which init fills just before; without an SD card
		// ExceptionFile keeps whatever path it had.
		if (MelridexContext.mSystemInfo.hasSdcard()) {
			String storePath = MelridexContext.mSystemInfo.getSdPath();
			ExceptionFile.getInstance().setStorePath(storePath);
		}
	}

	/**
	 * 初始化异常处理并发送之前未发送的异常报告
	 */
	private void newException() {
		// When MelridexConst.APP_IntelligencePortal is true, no crash handler is installed here
		// and no earlier reports are sent.
		if (!MelridexConst.APP_IntelligencePortal) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(MelridexContext.cxt);
			crashHandler.sendPreviousReportsToServer();
		}
	}

	/**
	 * 用户数据统计
	 */
	public void editCount() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		// A missing key reads as 0 and is written back as 1; a stored 5 becomes 6.
		int counter = prefs.getInt("counter", 0);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putInt("counter", ++counter);
		mEditor.commit();
	}

	/**
	 * 设置当前的activity
	 * 
	 * @param cur
	 */
	public void setCurActivity(Activity cur) {
		this.curActivity = cur;
	}

	/**
	 * 获取当前的activity
	 * 
	 * @return
	 */
	public Activity getCurActivity() {
		return curActivity;
	}

	/**
	 * 获取PDA硬件分辨率
	 * 
	 * @param activity
	 *            当前activity为空时使用的Activity
	 * @return void
	 */
	public void getDisPlay(Activity activity) {
		// The argument is used only when no current activity is set yet, and it then stays as the
		// current one.
		if (curActivity == null) {
			curActivity = activity;
		}
		Display display = curActivity.getWindowManager().getDefaultDisplay();
		// Height at least maxHeigth selects PADA, otherwise above displayHeigth selects HVGA; any
		// smaller height leaves the display setting unchanged.
		if (display.getHeight() >= MelridexConst.maxHeigth) {
			MelridexContext.mSystemInfo.setDisplay(MelridexConst.PADA);
		} else {
			if (display.getHeight() > MelridexConst.displayHeigth) {
				MelridexContext.mSystemInfo.setDisplay(MelridexConst.HVGA);
			}
		}
	}

	/**
	 * 初始化对象
	 */
	private void init() {
		// Integer.valueOf throws NumberFormatException if this resource string is not a plain
		// integer, which would abort the constructor.
		MelridexContext.mSystemInfo.setDBVersion(Integer.valueOf(MelridexContext.cxt
				.getString(R.string.lw_db_version)));
		MelridexContext.mSystemInfo.setAppName(MelridexContext.cxt.getString(R.string.app_type));
		MelridexContext.mSystemInfo.setSdPath(Utils.getSystemStorePath());
		MelridexContext.mSystemInfo.setSdcard(Utils.checkSDCard());
		// 参数为线程池数量，参数2为最大线程加载数
		setCorePoolSize(4);// 每次处理任务的数量
		setMaxPoolSize(8);
		// 209715200 equals 200 × 1024 × 1024.
		MelridexContext.mSystemInfo.setMaxBlock(209715200L);
		checkNetWork();
		ActionDB.getConfigs(MelridexContext.cxt);
		Utils.getDeviceInfo(MelridexContext.cxt);
		MelridexContext.mSystemInfo.setVersion(MelridexContext.cxt.getResources().getString(R.string.version));
		// Must follow setSdPath and setSdcard above, since changeStorePath reads both.
		changeStorePath();
		MLog.getNewInstance(MelridexContext.cxt);
		newException();
	}

	/**
	 * 检测当前网络连接状态
	 */
	private void checkNetWork() {
		// 0 means no connection; any other value marks the network as available and is also stored
		// unchanged as the status.
		int net = Utils.checkNetworkType(MelridexContext.cxt);
		if (net == 0) {
			MelridexContext.mSystemInfo.setNet(false);
		} else {
			MelridexContext.mSystemInfo.setNet(true);
		}
		MelridexContext.mSystemInfo.setNetStatus(net);
	}

	/**
	 * 获取保存的数值
	 * 
	 * @param tmp
	 * @return
	 */
	public long getProValue(String tmp) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		// Returns 0 for a missing key, and also when getLong throws because the key holds another
		// type, since the exception is caught.
		Long len = (long) 0;
		try {
			len = prefs.getLong(tmp, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 设置进度存到数据库
	 * 
	 * @param tmp
	 * @param len
	 * @return
	 */
	public void setProValue(String tmp, long len) {
		// Overwrites any value already stored under this key; commit blocks until the value is
		// written.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putLong(tmp, len);
		mEditor.commit();
	}

	/**
	 * 获取数据库中字串
	 * 
	 * @param tmp
	 * @return
	 */
	public String getProMultipart(String tmp) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		// Returns "" for a missing key or when the stored value is not a string.
		String len = "";
		try {
			len = prefs.getString(tmp, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 设置数据存到数据库
	 * 
	 * @param tmp
	 * @param len
	 * @return
	 */
	public void setProValue(String tmp, String len) {
		// String overload of setProValue; Java picks between the two versions by the static type
		// of the second argument.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString(tmp, len);
		mEditor.commit();
	}

	/**
	 * 删除数据库中字串
	 * 
	 * @param tmp
	 */
	public void removeProValue(String tmp) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
		}
		// Removing a key that does not exist leaves the preferences unchanged.
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.remove(tmp);
		mEditor.commit();
	}

	public void sendBroadcast(Intent intent) {
		// The broadcast goes through MelridexContext.cxt, and the intent is dropped when that is
		// null.
		if (MelridexContext.cxt != null)
			MelridexContext.cxt.sendBroadcast(intent);
	}
}
