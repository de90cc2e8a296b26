/*
 * Establishes the user's session and fetches the identity, reporting the result through the
 * inherited send methods. handleOperation() logs timing around configStart(), which logs in first
 * when the shared API session is unlinked and a username was given, then authenticates. A 401 or
 * 402 from the server wipes local data, unlinks the session and retries once. Device, user-count
 * and license errors each send their own code and also wipe local data; other failures send a
 * network error.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Client;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.DevicesException;
import com.galnovik.android.melridex.exception.LicenseOutOfDateException;
import com.galnovik.android.melridex.exception.UsersException;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

/**
 * 配置信息线程
 * 
 * */
public class ConfigRunnable extends AbstractOperation {
	/**
	 * Allows one retry: loginFailClean() clears this flag, so a 401 or 402 during the retry is not
	 * retried again.
	 */
	private boolean reAuthenticate = true;

	public ConfigRunnable(Bundle bundle, OperationListener operationListener) {
		super(18, bundle, operationListener);
	}

	@Override
	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "start ConfigBuilder " + new Date().getTime());
		configStart();
		MLog.d(this.getClass().getSimpleName(), "end ConfigBuilder " + new Date().getTime());
	}

	private void configStart() {
		try {
			String userName = extras.getString("username");
			MelridexContext.mApi.getSession().setTimeOut(30000);
			Identity identity = new Identity(MelridexContext.cxt, MelridexContext.mApi.getSession()
					.getAccessTokenPair());
			// On the retry the session has just been unlinked, so this logs in again when a
			// username is present.
			if (!MelridexContext.mApi.getSession().isLinked() && userName != null) {
				login(identity, userName);
			}
			try {
				identity.authenticate(userName);
			} catch (MelridexServerException e) {
				// Example: the first call gets 401, so local tables are cleared, the session is
				// unlinked and configStart() runs again with reAuthenticate false. If that call
				// also gets 401, this catch does not return and control reaches the user check
				// below.
				if (reAuthenticate && (e.error == 401 || e.error == 402)) {
					loginFailClean();
					configStart();
					return;
				}
			} catch (DevicesException e) {
				sendNotOlayMsg(410,
						mService.getString(R.string.error_devices_num));
				MLog.e(this.getClass().getSimpleName(),
						"## ConfigBuilder is wrong error info " + e.getMessage());
				loginFailClean();
				return;
			} catch (UsersException e) {
				sendNotOlayMsg(411,
						mService.getString(R.string.error_user_count));
				MLog.e(this.getClass().getSimpleName(),
						"## ConfigBuilder is wrong error info " + e.getMessage());
				loginFailClean();
				return;
			} catch (LicenseOutOfDateException e) {
				sendNotOlayMsg(412,
						mService.getString(R.string.error_lisence_date));
				MLog.e(this.getClass().getSimpleName(),
						"## ConfigBuilder is wrong error info " + e.getMessage());
				loginFailClean();
				return;
			} catch (Exception e) {
				// Unlike the specific cases above, a generic failure leaves local data and the
				// session as they are.
				e.printStackTrace();
				sendExceptionMsg(e, mService.getString(R.string.net_error));
				MLog.e(this.getClass().getSimpleName(),
						"## ConfigBuilder is wrong error info " + e.getMessage());
				return;
			}
			// Authentication can finish without a user, which is reported as a failure with code
			// 0.
			if (identity.getUser() == null) {
				sendNotOlayMsg(0, mService.getString(R.string.createdir_error3));
			} else {
				sendSuccessMsg(null, identity.getUser());
			}
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(),
					"## ConfigBuilder is wrong error info " + e.getMessage());
		}
	}

	/**
	 * This method is public and also clears reAuthenticate, so calling it before configStart()
	 * disables the 401/402 retry.
	 */
	public void loginFailClean() {
		reAuthenticate = false;
		MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
		ActionDB.clearAllTables(MelridexContext.cxt);
		ActionDB.reSetCongfigs(MelridexContext.cxt);
		MelridexContext.mApi.getSession().unlink();
	}

	private void login(Identity identity, String userName) {
		// A missing server URL throws here, and the outer catch in configStart() turns that into a
		// network-error message.
		if (MelridexContext.mServerInfo.getUrl() == null) {
			throw new RuntimeException("获取登录连接失败!");
		}
		String servlet = MelridexContext.mServerInfo.getUrl();
		String deviceName = MelridexContext.mSystemInfo.getDeviceName();
		String device = MelridexContext.mSystemInfo.getDeviceInfo();
		String deviceType = "4";
		Client client = new Client(servlet, deviceName, device, deviceType);
		client.authorize(userName);
		identity.setTokenPair(client.getTokenPair());
		identity.setAPISession();
	}

}
