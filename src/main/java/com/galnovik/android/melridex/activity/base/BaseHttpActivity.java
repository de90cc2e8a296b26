/*
 * Performs the process-wide setup the first time any subclass is created and funnels every request
 * outcome into one onResponse call. OperationListener callbacks are mapped to a
 * MelridexServerException code: 200 for results, the code itself for kept not-okay codes, and 502
 * or 509 for errors, with the boolean argument true only for results. Subclasses must supply
 * initMHandler, which runs at the end of onCreate after the base activity has registered itself.
 */
package com.galnovik.android.melridex.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 基础Activity封装，主要是http请求处理 派生于
 * 
 * @see BaseAuthenticateActivity
 * */
public abstract class BaseHttpActivity extends BaseFragmentActivity implements OperationListener
{
	/** 事件传播对象 */
	protected MyApplication mApplication;
	/** 请求参数对象 */
	protected Bundle extras;
	/** 事件消息处理队列 */
	protected Handler mHandler = new Handler();

	public HashMap<String, Details> running = new HashMap<String, Details>();

	private MyService myService;

	/**
	 * True only in the instance that did the first-time bind and got a successful bindService;
	 * onDestroy unbinds once and clears it.
	 */
	private boolean mServiceBound;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only the first activity in the process, or the first after end() clears the flag, sets
		// the global context, creates the application object, unlinks any old session, and starts
		// and binds MyService.
		if (!MelridexContext.SystemInitialized)//未初始化
		{
			MelridexContext.cxt = getApplicationContext();
			MelridexContext.application = new MyApplication();

			if (MelridexContext.mApi!=null && MelridexContext.mApi.getSession()!=null) 
			{
				MelridexContext.mApi.getSession().unlink();
			}
			
			MyApplication application = MelridexContext.application;
			application.getDisPlay(this);
			application.startSeviceFirst();
			
			Intent it = new Intent();
			it.setClass(MelridexContext.cxt, MyService.class);
			mServiceBound = MelridexContext.cxt.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);

		}
		// Set after the block so later activities skip the setup.
		MelridexContext.SystemInitialized = true;
		mApplication = MelridexContext.application;
		// initMHandler runs after this call and may replace mHandler, so a subclass handler is not
		// in place until this method finishes.
		super.onCreate(savedInstanceState);
		// 初始化必要的参数
		initMHandler();

	}

	@Override
	protected void onDestroy()
	{
		if (mServiceBound)
		{
			mServiceBound = false;
			// Unbinds through the application context, the same one the bind used.
			getApplicationContext().unbindService(mServiceConnection);
		}
		super.onDestroy();
	}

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

	public abstract void initMHandler();

	public void doAction(int action)
	{

	}

	public void doAction(int action, Bundle data)
	{

	}

	/**
	 * 处理服务的响应结果
	 * */
	public void onResponse(int id, Bundle extras,boolean isUseLegacy, String result, Object obj, MelridexServerException e)
	{

	}

	/**
	 * Error mapping: a generic Exception gives 509, InterruptedException and MelridexIOException
	 * give 502, and IOException gives a null exception.
	 */
	@Override
	public void onError(int id, Bundle extras, String result, Exception e)
	{
		onResponse(id, extras,false, result, null, new MelridexServerException(509));
	}

	@Override
	public void onError(int id, Bundle extras, String result, IOException e)
	{
		onResponse(id, extras,false, result, null, null);
	}

	@Override
	public void onError(int id, Bundle extras, String result, InterruptedException e)
	{
		onResponse(id, extras,false, result, null, new MelridexServerException(502));
	}

	public void onError(int id, Bundle extras, String result, MelridexServerException e)
	{
		onResponse(id, extras,false, result, null, e);
	}

	@Override
	public void onError(int id, Bundle extras, String result, MelridexIOException e)
	{
		// Goes through the MelridexServerException overload, which passes the 502 code on
		// unchanged.
		onError(id, extras, result, new MelridexServerException(502));
	}

	@Override
	public void onResult(int id, Bundle extras, String result, Object obj)
	{
		// The only path that passes true for isUseLegacy; BaseAuthenticateActivity.configEnd
		// treats that as success.
		onResponse(id, extras,true, result, obj, new MelridexServerException(200));
	}

	@Override
	public void onNotOkay(int id, Bundle extras, int responseCode, String message)
	{
		// 402 and the device, user and licence codes 410-412 are kept; any other code, such as
		// 404, is reported as 502.
		if (402 != responseCode && (responseCode < 410 || responseCode > 412)) // 返回异常
		{
			responseCode = 502;
		}
		// For 411 the code passes through as is, while 500 would arrive as 502; the server message
		// travels in the result argument with no object.
		onResponse(id, extras,false, message, null, new MelridexServerException(responseCode));

	}

	public MyApplication getmApplication()
	{
		return mApplication;
	}

	public void setmApplication(MyApplication mApplication)
	{
		this.mApplication = mApplication;
	}

	public Handler getmHandler()
	{
		return mHandler;
	}

	public void setmHandler(Handler mHandler)
	{
		this.mHandler = mHandler;
	}
	
	/**
	 * Returns MelridexContext.threadIsable as is; obtainAccountInfo sends its request only when
	 * this is true.
	 */
	protected boolean hasWorking()//判断是否可以操作
	{
		if (MelridexContext.threadIsable) 
		{
			return true;
		}
		else 
		{
			return false;
		}
	}


}
