/*
 * Adds service binding and an account-info handshake to the HTTP base activity. onCreate binds
 * MyService and reads the fromEntry, userid and userType extras; unless fromEntry is set, onResume
 * shows a wait dialog and calls initRemoteData, which for user types 0 and 1 posts a request with
 * action 18. The reply reaches onResponse, which sends id 18 to configEnd: it sets up the image
 * loader and, on success, starts a single AutoUploadOperate and refills the pending upload list.
 * The flag field carries the request kind from obtainAccountInfo to configEnd, and end() tears
 * down shared state only once finished is true.
 */
package com.galnovik.android.melridex.activity.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.AutoUploadOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.ConfigRunnable;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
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
import java.util.Iterator;
import java.util.LinkedHashMap;

public class BaseAuthenticateActivity extends BaseHttpActivity implements BaseOperate
{
	/**
	 * True when the launching intent carried fromEntry; it stops onResume from showing the wait
	 * dialog and starting the account request.
	 */
	protected boolean fromEntry = false;
	/**
	 * Decides who unbinds the service: onDestroy when false, end() when true, so each path unbinds
	 * once.
	 */
	protected boolean finished = false;

	protected WaitDialog waitDialog;
	protected String userid;

	protected MyService myService;
	protected AutoUploadOperate autoUploadOperate;
	/**
	 * Request kind; obtainAccountInfo sets it to 18 and configEnd reads it to choose the account
	 * branch.
	 */
	protected int flag;

	/**
	 * Bound in onCreate and unbound in onDestroy or end(). This field hides the BaseHttpActivity connection of
	 * the same name.
	 */
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myService = ((MyService.MyBinder) service).getService();
			if (myService != null) {
				myService.startNotify();
				MelridexContext.application.onServiceStarted(myService);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			Intent it = new Intent();
			it.setClass(this, MyService.class);
			// Binds through the application context kept in MelridexContext, the same context
			// onDestroy and end() unbind with; a failure is printed and creation continues.
			MelridexContext.cxt.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		this.fromEntry = this.getIntent().getBooleanExtra("fromEntry", false);

		userid = this.getIntent().getStringExtra("userid");
		String userType = this.getIntent().getStringExtra("userType");
		if (null != userType) {
			// A non-numeric userType extra makes Integer.valueOf throw, since this line is outside
			// the try.
			MelridexContext.userType = Integer.valueOf(userType);
		}

		waitDialog = new WaitDialog(this, R.layout.lw_wait_dialog, R.style.lw_waitdialog);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts a new request only when no wait dialog is already up, so a second resume during a
		// pending request sends nothing more; onResponse dismisses the dialog.
		if (this.waitDialog != null && !this.waitDialog.isShowing() && !fromEntry) 
		{
			this.waitDialog.show();
			initRemoteData();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (!finished && mServiceConnection != null) {
			try {
				MelridexContext.cxt.unbindService(mServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.end();
		super.onDestroy();
	}

	@Override
	public void onResponse(int id, Bundle extras, boolean isUseLegacy,
			String result, Object obj, MelridexServerException e)
	{
		// The base onResponse does nothing, so the dialog is dismissed here for every reply before
		// the id is dispatched.
		super.onResponse(id, extras,isUseLegacy, result, obj, e);
		if(waitDialog != null && waitDialog.isShowing())
		{
			waitDialog.dismiss();
		}

		// Id 18 answers the account request from obtainAccountInfo; id 31 goes to the auto-upload
		// operate that configEnd creates.
		switch (id) {
		case 18:
			DeviceInfo account = MelridexContext.mDevice;
			configEnd(isUseLegacy, account, e);
			break;
		case 31:
			autoUploadOperate.onResponse(id, extras, isUseLegacy, result, obj, e);
			break;
		}
	}

	protected void initRemoteData() 
	{
		if(Utils.hasNoNet(MelridexContext.cxt))//设备未连接网络
		{
			if (this.waitDialog!=null && this.waitDialog.isShowing()) 
			{
				this.waitDialog.dismiss();
			}
		}
		// User types 0 and 1 fetch account info; any other type closes the dialog and finishes the
		// screen when the userid extra is null or empty.
		if(MelridexContext.userType==0 ||MelridexContext.userType==1)
		{
			obtainAccountInfo();
		}
		else
		{
			if (waitDialog!=null && waitDialog.isShowing()) 
			{
				this.waitDialog.dismiss();
			}
			
			if("".equalsIgnoreCase(userid) || userid==null)
			{
				this.finish();
			}
			
		}
	}

	protected void obtainAccountInfo()//获取帐户信息
	{
		// A fresh Bundle on each call replaces the shared extras that the delayed runnable below
		// reads.
		extras = new Bundle();
		flag = 18;
		MLog.i(getClass().getName(), "传递的 userId：  " + userid);

		// Without a server URL no request is sent; a message is shown and the method returns.
		if (null == MelridexContext.mServerInfo.getUrl() || "".equals(MelridexContext.mServerInfo.getUrl())) {
			String msg = "获取登录连接失败!";
			Utils.MessageBox(this, msg);
			Log.e(this.getClass().getName(), msg);
			return;
		}
		
		Identity.isLogin(userid);

		if (null != userid && !"".equalsIgnoreCase(userid))
		{
			extras.putString("username", userid);
			// Posted 100 ms later on mHandler; the runnable reads extras and flag when it runs,
			// and sends nothing when hasWorking reports false.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					MLog.i("start account: " + extras.getString("username"));
					if (hasWorking()) 
					{
						extras.putInt("action", flag);
						// Hands the request, with this activity as its listener, to the shared
						// application object.
						mApplication.request(new ConfigRunnable(extras, BaseAuthenticateActivity.this));
					}

				}
			}, 100);
			

		}
		else
		{
			// A null or empty userid shows the name error and closes the screen.
			Utils.MessageBox(this, this.getResources().getString(R.string.name_error));
			this.finish();
		}

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void initMHandler()
	{

	}
	
	private void initImageLoader()
	{
		// Configured once per process; later calls keep the first configuration.
		if(!ImageLoader.getInstance().isInited()){
			String url = MelridexContext.mSystemInfo.getUserSdPath() + File.separator + ".ebox" + File.separator + "thumbnail";
			
			// Drops as many leading characters as "/mnt/sdcard" has, eleven, so
			// "/mnt/sdcard/.ebox/thumbnail" becomes "/.ebox/thumbnail", which StorageUtils then
			// resolves under its own storage root.
			url = url.substring("/mnt/sdcard".length(), url.length());
			File cacheDir = StorageUtils.getOwnCacheDirectory(this, url);
			
			DiscCacheAware discCache = new UnlimitedDiscCache(cacheDir,DefaultConfigurationFactory.createFileNameGenerator());
			
			// Five loader threads, a weakly referenced memory cache, and a disk cache capped at 50
			// * 1024 * 1024 = 52,428,800 bytes and 5000 files.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPoolSize(5)//指定线程池大小
			.memoryCache(new WeakMemoryCache())//弱引用
			.discCacheSize(50 * 1024 * 1024)//设置硬盘缓存大小
			.discCacheFileCount(5000)//设置硬盘文件数
			.writeDebugLogs()//启用打印日志
			.discCache(discCache)
			.build();
			ImageLoader.getInstance().init(config);
		}
	}

	public void end()
	{
		// Does nothing unless finished is true, although onDestroy calls it on every destroy.
		if (finished) {
			try {
				if (MelridexContext.mApi != null && MelridexContext.mApi.getSession() != null) {
					MelridexContext.mApi.getSession().unlink();
				}
				if (mServiceConnection != null) {
					MelridexContext.cxt.unbindService(mServiceConnection);
				}
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				if (autoUploadOperate != null) {
					autoUploadOperate.stop();
				}

				NotificationUtils.cancelNotification(MelridexContext.cxt,1337);

				AutobackupImageOperateFactory.getInstance().destory();
				ContactsOperateFactory.getInstance().destory();
				MelridexContext.application.stopServiceNow();
				// 重置标识
				MelridexContext.appdataLoaded = false;
				// Clearing SystemInitialized makes the next BaseHttpActivity.onCreate redo the
				// one-time global setup.
				MelridexContext.SystemInitialized = false;
				RunningList.getInstance().destroy();
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(Utils.class.getSimpleName(), " exitAppEnd error " + e.getMessage());
			}
		}
	}


	/**
	 * obj is the onResponse flag that only onResult sets true, so it separates a successful reply
	 * from error and not-okay replies.
	 */
	protected void configEnd(boolean obj, DeviceInfo account,MelridexServerException e)
	{
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
		// showUserData is an empty hook here, for subclasses to display the account.
		if(flag == 18)
		{
			showUserData(account);
		}
		// Runs on success and failure alike; only the first call configures the loader.
		initImageLoader();
		if(obj)
		{
			switch (flag) {
			case 18:// 获取帐户信息
				// Only the first successful account reply creates and starts the upload operate
				// and hands it to BackupRealtime; later replies reuse it.
				if (autoUploadOperate==null) {
					autoUploadOperate = new AutoUploadOperate(this, this);
					BackupRealtime.getInstance().setAutoUploadOperate(autoUploadOperate);
					autoUploadOperate.begin();
				}

				LinkedHashMap<String, Details> uploadList = RunningList.getInstance().getMultiUploadList();

				// Refills the shared upload map from the database only when it is empty, keyed by
				// file path, so two rows with the same path leave one entry, the later one.
				if(uploadList.size()<=0)
				{
					ArrayList<Details> uploadLists = ActionDB.queryFileForUpload(this);
					for (Iterator<Details> iterator = uploadLists.iterator(); iterator.hasNext();) {
						Details item =  iterator.next();
						uploadList.put(item.getPath(), item);
					}
				}
				break;
			}
		}else { // 请求失败
			if(flag == 18&&e!=null)
			{
				// Error 410 gets the device-limit message; other failures show nothing here.
				if (e.error==410) {//设备已达上限
					Utils.MessageBox(this, this.getResources().getString(R.string.error_devices_num));
				}
			}
			
		}

	}
	
	protected void showUserData(DeviceInfo account)
	{
		
	}

	@Override
	public void refresh() {
		
	}
}
