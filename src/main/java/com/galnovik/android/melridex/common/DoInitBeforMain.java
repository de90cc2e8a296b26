/*
 * A lazily created singleton whose construction runs the one-time startup work. It configures the
 * image loader and starts the auto-upload operation. It restores unfinished uploads from the
 * database, sets the user data path and user type, and starts the push service with a custom
 * notification layout. It also acts as the BaseOperate host for AutoUploadOperate, supplying a
 * Handler and the shared application. Its inner InitActivity forwards response id 31 back to that
 * operation.
 */
package com.galnovik.android.melridex.common;

import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AutoUploadOperate;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * <b>功能描述</>：包含在分离业务逻辑与UI显示逻辑的体系内，映射到ui层需要完成的任务全部交给Activity去处理<br>
 *
 */
public final class DoInitBeforMain implements BaseOperate{
	/**
	 * Created on the thread that first calls me(). The no-argument Handler constructor needs that
	 * thread to have a Looper.
	 */
	private Handler mHandler = new Handler();
	private static DoInitBeforMain _instance = null;
	private DoInitBeforMain() {
		init();
	}
	/**
	 * The first call runs init(), which reads MelridexContext.cxt, mSystemInfo, mServerInfo and
	 * mDevice, so those must be set first.
	 */
	public static DoInitBeforMain me(){
		if (_instance==null) {
			_instance = new DoInitBeforMain();
		}
		return _instance;
	}
	
	private void init() {
		/** 上下文对象构建 */
		Context cxt = MelridexContext.cxt;
		
		/** 构件负责启动整个程序的初始化 */
		initImageLoader();
		// On a fresh instance this field is always null. BackupRealtime is given the same
		// operation before begin() so that realtime backups share it.
		if (autoUploadOperate==null) {
			autoUploadOperate = new AutoUploadOperate(new InitActivity(), this);
			BackupRealtime.getInstance().setAutoUploadOperate(autoUploadOperate);
			autoUploadOperate.begin();
		}
		
		/** 初始化上传队列 */
		//多选上传列表处理数据库未上传完成项目的初始化
		LinkedHashMap<String, Details> runningList = RunningList.getInstance().getMultiUploadList();
		// The database is read only when the in-memory queue is empty, so existing entries are not
		// re-added. Entries are keyed by path, so duplicate paths collapse to the last one read.
		if (runningList.size() <= 0) {
			ArrayList<Details> list = ActionDB.queryFileForUpload((Context)cxt);
			for (Details item : list) {
				runningList.put(item.getPath(), item);
			}
		}
		
		/** 初始化程序数据位置和上传用户 */
		Utils.setUserPath(new StringBuilder(String.valueOf(MelridexContext.mSystemInfo.getSdPath()))
				.append(Utils.getMd5(MelridexContext.mServerInfo.getUrl())).append(File.separator)
				.append(MelridexContext.mDevice.getUserName()).toString());
		// Overrides the default of 2 in MelridexContext.
		MelridexContext.userType = 1;
		
		// 百度推送信息初始化，以 API Key 方式启动
		PushManager.startWork(cxt, 0, MelridexContext.mDevice.getApiKey());
		
		// Layout, view ids and the drawable are looked up by name at runtime; getIdentifier
		// returns 0 for a missing name.
		String pkg_name = cxt.getPackageName();
		//自定义通知栏构建
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				cxt.getApplicationContext(), 
				cxt.getResources().getIdentifier("notification_custom_builder", "layout", pkg_name), 
				cxt.getResources().getIdentifier("notification_icon", "id", pkg_name),
				cxt.getResources().getIdentifier("notification_title", "id", pkg_name),
				cxt.getResources().getIdentifier("notification_text", "id", pkg_name));
		// Notifications cancel when tapped and use the default vibration. The builder is
		// registered with PushManager under id 1.
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(cxt.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(cxt.getResources().getIdentifier("simple_notification_icon", "drawable", pkg_name));
		cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		PushManager.setNotificationBuilder(cxt, 1, cBuilder);
	}
	
	private void initImageLoader() {
		// Skipped once the loader is initialized, so a later call never replaces the first
		// configuration.
		if (ImageLoader.getInstance().isInited() == false) {
			String diskCacheDir = new StringBuilder(
					String.valueOf(MelridexContext.mSystemInfo.getUserSdPath())).append(File.separator).append(".ebox").append(
							File.separator).append("thumbnail").toString();
			// Drops the first 11 characters ("/mnt/sdcard".length()) without checking the prefix,
			// because getOwnCacheDirectory expects a relative path.
			// "/mnt/sdcard/u/.ebox/thumbnail" becomes "/u/.ebox/thumbnail", and a shorter string
			// would throw StringIndexOutOfBoundsException.
			diskCacheDir = diskCacheDir.substring("/mnt/sdcard".length(), diskCacheDir.length());

			File cacheDir = StorageUtils.getOwnCacheDirectory(MelridexContext.cxt,
					diskCacheDir);
			DiscCacheAware discCache = new UnlimitedDiscCache(cacheDir,
					DefaultConfigurationFactory.createFileNameGenerator());

			// Five loader threads, a weak-reference memory cache, the unlimited disc cache built
			// above and debug logging.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					MelridexContext.cxt).threadPoolSize(5).memoryCache(
					new WeakMemoryCache()).discCacheSize(50 * 1024 * 1024).discCacheFileCount(5000)
					.writeDebugLogs().discCache(discCache).build();
			ImageLoader.getInstance().init(config);
		}

	}
	
	private AutoUploadOperate autoUploadOperate;
	@Override
	public void refresh() {
		
	}
	@Override
	public Handler getmHandler() {
		return mHandler;
	}
	@Override
	public MyApplication getmApplication() {
		return MelridexContext.application;
	}
	/**
	 * Instantiated directly with new rather than started by the system. It serves only as the
	 * response sink that AutoUploadOperate reports to.
	 */
	private class InitActivity extends BaseHttpActivity{
		@Override
		public void initMHandler() {
			//不需要用Handler进行回写了
		}
		@Override
		public void onResponse(int feed_back_id, Bundle b, boolean success,
				String url, Object v, MelridexServerException e) {
			// Only id 31 is expected; any other id throws a RuntimeException.
			switch (feed_back_id) {
			case 31:
				autoUploadOperate.onResponse(feed_back_id, b, success, url, v, e);
				break;
			default:
				throw new RuntimeException("我现在搞不清楚现在会出现个什么样的状况");
			}
		}
		
	}

}
