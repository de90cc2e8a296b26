/*
 * Prepares a login from a DeviceInfo passed in the Bundle under "user". The constructor copies its
 * team, user name, password, code and the object itself, plus the device name and info from
 * MelridexContext.mSystemInfo. handleOperation logs and then calls loginStart.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;

/**
 * 智慧城市登录
 */
public class SmartCityLoginRunnable extends AbstractOperation {
	private String deviceName;
	private String deviceInfo;
	private String userName;
	private String teamName;
	private String passWord;
	private int flag;
	/**
	 * Set to true only when the DeviceInfo already carries both a token and a secret; if either is
	 * null it stays false.
	 */
	private boolean isLogined = false;// 是否已登录
	private DeviceInfo device;

	public SmartCityLoginRunnable(Bundle bundle, OperationListener listener) {
		super(7, bundle, listener);
		setData(bundle);
	}

	/**
	 * 获得关键数据
	 * 
	 * @param bundle
	 */
	private void setData(Bundle bundle) {
		// A missing "user" entry makes the first getter call on null throw, failing the
		// constructor.
		DeviceInfo user = (DeviceInfo) bundle.getSerializable("user");
		teamName = user.getTeamName();
		userName = user.getUserName();
		passWord = user.getPassWord();
		deviceName = MelridexContext.mSystemInfo.getDeviceName();
		deviceInfo = MelridexContext.mSystemInfo.getDeviceInfo();
		flag = user.getCode();
		device = user;
		if (user.getToken() != null && user.getSecret() != null)
			isLogined = true;
	}

	@Override
	protected void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start login");
		loginStart();
		MLog.d(getClass().getSimpleName(), "end LoginBuilder ");
	}

	private void loginStart() {
	}
}
