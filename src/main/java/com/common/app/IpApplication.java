/*
 * Keeps a process-wide handle to this Application and its context, and tracks activities that
 * register themselves so they can be finished one by one, by name, all but one, or all at once.
 * onCreate stores the handles and installs the crash handler before the superclass initialisation
 * runs. App version, OS version and Android ID are fetched lazily and cached in fields. jumpLogin
 * inspects the top activity of the most recent running task and, unless a login-flow screen is
 * already on top, restarts at the splash screen when MelridexContext.mApi is null.
 */
package com.common.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.galnovik.android.melridex.activity.CloudRegisterActivity;
import com.galnovik.android.melridex.activity.CloudTabActivity;
import com.galnovik.android.melridex.activity.LoginActivity;
import com.galnovik.android.melridex.activity.LoginAddSeerverActivity;
import com.galnovik.android.melridex.activity.LoginChooseSeerverActivity;
import com.galnovik.android.melridex.activity.SplashScreenActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.exception.CrashHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IpApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
		// Both static handles are set before anything else, so getContext and getInstance return
		// this object for the rest of the process.
		mContext = getApplicationContext();
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		super.onCreate();
	}

	/**
	 * Filled only through addActivity, which does not check for duplicates, so the same activity
	 * can appear more than once.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private static IpApplication instance;
	private String appVersion = "";
	private String osVersion = "";
	private String deviceId = "";
	/**
	 * These defaults are what the getters return until setUserId or setUserType is called.
	 */
	private String userId = "0001";
	private String userType = "2";
	private static Context mContext;
	private String mData;

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Returns the object stored by onCreate; if called before onCreate has run, it builds a new
	 * IpApplication that has not gone through onCreate.
	 */
	public static IpApplication getInstance() {
		if (instance == null) {
			instance = new IpApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Matching is by reference, and iterator.remove lets entries be dropped during the loop
	 * without a ConcurrentModificationException.
	 */
	public void killOtherActivities(Activity savedActivity) {
		for (Iterator<Activity> iterator = activityList.iterator(); iterator.hasNext();) {
			Activity activity = iterator.next();
			// The saved activity stays; every other entry is finished and dropped.
			if (activity == savedActivity) {
				continue;
			} else {
				activity.finish();
				iterator.remove();
			}
		}
	}

	/**
	 * List.remove drops only the first occurrence, so a duplicated entry leaves its other copies
	 * in the list.
	 */
	public void removeActivity(Activity mActivity) {
		if (activityList != null) {
			if (mActivity != null) {
				if (activityList.contains(mActivity)) {
					activityList.remove(mActivity);
				}
			}
		}
	}

	/**
	 * Names are compared case-insensitively with getLocalClassName, the class name relative to the
	 * package. Matches are collected and removed after the loop so the indexed loop never shifts;
	 * removeAll also drops duplicates.
	 */
	public void finishAllActivitiesByName(String localName) {
		if (activityList != null) {
			int size = activityList.size();
			ArrayList<Activity> tempList = new ArrayList<Activity>();
			for (int i = 0; i < size; i++) {
				Activity activity = activityList.get(i);
				if (activity.getLocalClassName().equalsIgnoreCase(localName)) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
					tempList.add(activity);
				}
			}
			activityList.removeAll(tempList);
		}
	}

	/**
	 * After finishing and clearing, System.exit(0) ends the process, so nothing after this call
	 * runs.
	 */
	public void exit() {
		Log.d("ExitApplication", "exit()");
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		System.exit(0);
	}

	/**
	 * Same as exit but the process keeps running, so new activities can register afterwards.
	 */
	public void removeALLActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/**
	 * 获得当前应用的版本号
	 * 
	 * @return
	 */
	public String getAppVersion() {
		// An empty string counts as not cached; after NameNotFoundException the field stays empty,
		// so the next call tries again.
		if (appVersion == null || "".equals(appVersion)) {
			try {
				PackageManager packageManager = this.getPackageManager();

				String packageName = this.getPackageName();
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

				appVersion = packageInfo.versionName; // 当前应用的版本号

			} catch (PackageManager.NameNotFoundException e) {
				Log.e("hoperun", e.getMessage());
				appVersion = "";
			}
		}
		return appVersion;
	}

	/**
	 * 获取当前操作系统的版本号
	 * 
	 * @return
	 */
	public String getOsVersion() {
		if (osVersion == null || "".equals(osVersion)) {
			osVersion = Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	/**
	 * 获得当前手机的deviceId
	 * 
	 * @return
	 */
	public String getDeviceId_2() {
		if (deviceId == null || "".equals(deviceId)) {
			// Cached after the first non-empty result; until then each call queries
			// Settings.Secure again.
			deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public static void jumpLogin(Activity mContext) {

		// If the top activity's fully qualified name equals any of these classes, the method
		// returns without doing anything.
		Class[] names = { CloudTabActivity.class, SplashScreenActivity.class, LoginActivity.class, LoginChooseSeerverActivity.class, CloudRegisterActivity.class,
				LoginAddSeerverActivity.class };
		String topName = topRunningActivity(mContext);

		for (Class<?> special : names) {
			if (special.getName().equals(topName))
				return;
		}

		// The splash screen is started and the caller finished only when there is no API object
		// and the caller is non-null.
		if (MelridexContext.mApi == null && mContext != null) {
			Intent intent = new Intent(mContext, SplashScreenActivity.class);
			mContext.startActivity(intent);
			mContext.finish();
		}
	}

	/**
	 * 获取顶层activity名字
	 * 
	 * @return
	 */
	public static String topRunningActivity(Activity mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// The loop reads only the first task, the most recent one, and breaks; with an empty list
		// the result is null.
		List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(Integer.MAX_VALUE);
		String topName = null;
		for (Iterator<ActivityManager.RunningTaskInfo> iterator = taskinfo.iterator(); iterator.hasNext();) {
			ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
			topName = runningTaskInfo.topActivity.getClassName();
			break;
		}
		return topName;
	}

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
