/*
 * Runs a password login against the configured server and, on success, fills the shared
 * MelridexContext.mDevice and system info, rebuilds the local configuration tables and stores the
 * account. The constructor copies the credentials from the "user" DeviceInfo in the extras.
 * handleOperation then calls loginStart, which sets the server URL, requests an access token only
 * when the session is not yet linked, and checks the session afterwards. Depending on the update,
 * offline and prior-login flags, it either fetches account info and applies the device-count and
 * license checks, or reuses the passed device with the new token pair. Each outcome reaches the
 * listener through sendSuccessMsg, sendNotOlayMsg or sendExceptionMsg.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Account;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

/**
 * melridex login Framework
 * 
 */
public class LoginRunnable extends AbstractOperation {

	private String teamName;
	private String userName;
	private String passWord;
	private String deviceName;
	private String deviceInfo;
	private int flag;
	/**
	 * Set in setData only when the passed device holds both a token and a secret. In loginStart it
	 * decides whether account info is fetched again when no update applies.
	 */
	private boolean isLogined = false;
	private DeviceInfo device;

	public LoginRunnable(Bundle extras, OperationListener listener) {
		super(7, extras, listener);
		setData(extras);
	}

	private void setData(Bundle extras) {

		// Precondition: the extras must hold a DeviceInfo under "user". Without one, the next line
		// throws a NullPointerException from the constructor.
		DeviceInfo device = (DeviceInfo) extras.getSerializable("user");
		teamName = device.getTeamName();
		userName = device.getUserName();
		passWord = device.getPassWord();
		// Device name and info come from the shared system info, not from the passed DeviceInfo,
		// and are sent later as token request parameters.
		deviceName=MelridexContext.mSystemInfo.getDeviceName();
		deviceInfo=MelridexContext.mSystemInfo.getDeviceInfo();
		flag = device.getCode();
		this.device = device;
		// Both values must be non-null; a token without a secret, or the reverse, leaves isLogined
		// false.
		if(device.getToken()!=null && device.getSecret()!=null){
			isLogined =true;
		}
	}

	@Override
	protected void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start login");
		loginStart();
		MLog.d(getClass().getSimpleName(), "end LoginBuilder ");
	}

	private void choseServer() {
		MelridexContext.mApi.getSession().setTimeOut(30 * 1000);
		// A missing URL throws a RuntimeException, which the generic catch in loginStart reports
		// as a server connection failure.
		if (MelridexContext.mServerInfo.getUrl() == null) {
			throw new RuntimeException("获取登录连接失败!");
		} else {
			MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
		}
	}

	/**
	 * Derives the allowed device count from the license string through Utils.encryptRSA. A null or
	 * empty string, or an exception from that call, leaves the default of 30. A result of zero or
	 * below turns off the device-count check in loginStart.
	 */
	private int getDevicesCount(String count) {
		int number = 30;
		if (count != null && !"".equals(count)) {
			try {
				number = Utils.encryptRSA(count);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return number;

	}

	/**
	 * Returns the value from Utils.encryptRSAAndGetUser, or 0 if that call throws. Unlike the
	 * other helpers, it passes null or empty input straight through.
	 */
	private long getUserCount(String count) {
		long number = 0;
		try {
			number = Utils.encryptRSAAndGetUser(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;

	}

	/**
	 * A null or empty license string counts as valid. Otherwise the answer from
	 * Utils.encryptRSACheckLisence is used, and any exception counts as a failed check.
	 */
	private boolean getLiseceCheck(String count) {
		boolean ret = true;
		if (count != null && !"".equals(count)) {
			try {
				ret = Utils.encryptRSACheckLisence(count);
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	private void loginStart() {
		try {
			choseServer();
			// Only an unlinked session requests a token; an already linked session goes straight
			// to the post-login steps.
			if (!MelridexContext.mApi.getSession().isLinked()) {
				// 登录
				String psw = passWord;
				// When the server info enables it, the password is transformed with toDESPassWord
				// before it is sent.
				if(MelridexContext.mServerInfo.getEnablePas()==1){
					psw=MelridexContext.mApi.toDESPassWord(passWord, "YOUR_CLIENT_ID");
				}
				// Alternating name/value pairs make up the token request, so each even index is a
				// parameter name and the next index is its value.
				String [] token={"grant_type", "password","username",userName,"password",psw,"client_id","YOUR_CLIENT_ID","client_secret","YOUR_CLIENT_SECRET","device_name",deviceName,"device_type","4","device_info",deviceInfo};
				MelridexContext.mApi.getSession().getAccessToken(token);
				// At i = 0 the modulo test is false, so the && short-circuits and token[i - 1] is
				// never read at index -1.
				for(int i = 0; i < token.length; i++){
					// values of the password and client_secret parameters are masked
					boolean hidden = i % 2 == 1 && ("password".equals(token[i - 1]) || "client_secret".equals(token[i - 1]));
					Log.e("this", "请求信息：    "+(hidden ? "***" : token[i]));
				}
			}
			// Checked again so that a token request that left the session unlinked is reported as
			// a login error, not treated as success.
			if (!MelridexContext.mApi.getSession().isLinked()) {
				MLog.w(getClass().getSimpleName(), " ## login wrong: ");
				sendNotOlayMsg(0, mService.getString(R.string.error_login_required));
			} else {
				MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession().getAccessTokenPair().key);
				MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession().getAccessTokenPair().secret);
				// && binds tighter than ||, so this reads hasUpdate() || (!hasOffLine() &&
				// !isLogined). An update always forces the account fetch; otherwise the fetch
				// happens only when not offline and the passed device had no token pair.
				if (MelridexContext.mSystemInfo.hasUpdate() || !MelridexContext.mSystemInfo.hasOffLine() && !isLogined) {
					Log.e("this", "服务地址"+MelridexContext.mApi.getAPIServer());
					Log.e("this", "服务地址"+MelridexContext.mApi.getSession().getAppKeyPair().key);
					Account accont = MelridexContext.mApi.accountInfo();
					Log.e("this", "服务地址"+MelridexContext.mApi.getAPIServer());
					// Example: if the license yields 5 devices, an account device ID of 6 stops
					// the login with the device-number message, while 5 passes. If the license
					// yields 0, any ID passes.
					int dc = getDevicesCount(accont.getLicenseInfo());
					if (dc > 0 && accont.getDeviceID() > dc) {
						MLog.w(getClass().getSimpleName(), " ## login wrong: device number lost");
						sendNotOlayMsg(0, mService.getString(R.string.error_devices_num));
						return;
					}

					boolean check = getLiseceCheck(accont.getLicenseInfo());
					if (!check) {
						MLog.w(getClass().getName(), "## login wrong: lisence out of date.");
						sendNotOlayMsg(0, mService.getString(R.string.error_lisence_date));
						return;
					}
					MelridexContext.mDevice.setNick(accont.getDisplayName());
					MelridexContext.mDevice.setUserUuid(accont.getUid());
					MelridexContext.mDevice.setDeviceUuid(accont.getDid());
					MelridexContext.mDevice.setEmail(accont.getEmail());
					MelridexContext.mDevice.setPhone(accont.getPhone());
					MelridexContext.mDevice.setSpaceSize(accont.getSpace());
					MelridexContext.mDevice.setCurrentSize(accont.getUsedSpace());
					MelridexContext.mDevice.setObjectPath(accont.getObjectPath());

					MelridexContext.mDevice.setSuccess(true);
					MelridexContext.mDevice.setTeamName(teamName);
					MelridexContext.mDevice.setUserName(userName);
					// The password is cleared before the device is written to the accounts table
					// further down.
					MelridexContext.mDevice.setPassWord(null);
					MelridexContext.mDevice.setCode(flag);
					MelridexContext.mDevice.setSiteID(accont.getSiteID());
					MelridexContext.mDevice.setApiKey(accont.getApiKey());
					MelridexContext.mDevice.setSecretKey(accont.getSecretKey());
					// The block size is treated as KiB, and the byte value is kept only when it is
					// strictly between 0 and 4 MiB. Example: 512 gives 524288 bytes and is kept; 0
					// or 8192 fall back to 4194304.
					long blockSize = accont.getBlockSize() * 1024L;
					if (blockSize > 0 && blockSize < 4 * 1024 * 1024) {
						MelridexContext.mSystemInfo.setBlockSize(blockSize);
					} else {
						MelridexContext.mSystemInfo.setBlockSize(4 * 1024 * 1024);
					}
				} else {
					// The passed device replaces the shared one and takes the current session
					// token and secret.
					MelridexContext.mDevice = device;
					MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession().getAccessTokenPair().key);
					MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession().getAccessTokenPair().secret);
				}
				// Both branches reach this point, so every successful login wipes local tables and
				// configs and resets system info before recording the new login.
				ActionDB.clearAllTables(MelridexContext.cxt);
				ActionDB.reSetCongfigs(MelridexContext.cxt);
				MelridexContext.mSystemInfo.reSet();
				// The login time is stored in whole seconds since the epoch.
				long login_date = new Date().getTime() / 1000;
				ActionDB.updateConfigs(MelridexContext.cxt, login_date, MelridexContext.mSystemInfo.hasAutoLogin(),
						MelridexContext.mSystemInfo.getBlockSize());

				ActionDB.addAccounts(MelridexContext.cxt, MelridexContext.mDevice);

				// Success carries no payload; the account data is left in MelridexContext.mDevice.
				sendSuccessMsg(null, null);
				MLog.d(getClass().getSimpleName(), "## nick : " + MelridexContext.mDevice.getNick());
				MLog.d(getClass().getSimpleName(), "## userUuid : " + MelridexContext.mDevice.getUserUuid());
				MLog.d(getClass().getSimpleName(), "## deviceUuid : " + MelridexContext.mDevice.getDeviceUuid());
				MLog.d(getClass().getSimpleName(), "## team : " + MelridexContext.mDevice.getTeamName());
				MLog.d(getClass().getSimpleName(), "## user : " + MelridexContext.mDevice.getUserName());
				MLog.d(getClass().getSimpleName(), "## deviceName : " + MelridexContext.mSystemInfo.getDeviceName());
				MLog.d(getClass().getSimpleName(), "## deviceInfo : " + MelridexContext.mSystemInfo.getDeviceInfo());
				MLog.d(getClass().getSimpleName(), "## phone : " + MelridexContext.mDevice.getPhone());
				MLog.d(getClass().getSimpleName(), "## email : " + MelridexContext.mDevice.getEmail());
				MLog.d(getClass().getSimpleName(), "## spaceSize : " + MelridexContext.mDevice.getSpaceSize());
				MLog.d(getClass().getSimpleName(), "## currentSize : " + MelridexContext.mDevice.getCurrentSize());
				MLog.d(getClass().getSimpleName(), "## objectPath : " + MelridexContext.mDevice.getObjectPath());
				MLog.d(getClass().getSimpleName(), "## siteid : " + MelridexContext.mDevice.getSiteID());

			}
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## LoginBuilder is Force stop");
		} catch (MelridexServerException se) {
			Log.e("this", "simiyun登录异常 ：   "+se.error);
			// Server codes 407, 410, 412 and 423 each map to their own message, with 410 reusing
			// the device-number message of the local check. Any other code falls back to the
			// login-required message.
			switch (se.error) {
			case 407:
				sendNotOlayMsg(0, mService.getString(R.string.net_error_4));
				break;
			case 410:
				sendNotOlayMsg(0, mService.getString(R.string.error_devices_num));
				break;
			case 412:
				sendNotOlayMsg(0, mService.getString(R.string.error_devices_premission));
				break;
			case 423:
				sendNotOlayMsg(0, mService.getString(R.string.net_error_6));
				break;
            default:
            	sendNotOlayMsg(0, mService.getString(R.string.error_login_required));
                break;
			}
			se.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## LoginBuilder is wrong error info " + se.getMessage());
		} catch (Exception e) {
			// Any other failure, including the RuntimeException for a missing URL, is reported as
			// a server connection failure.
			sendExceptionMsg(e, mService.getString(R.string.server_conn_field));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## LoginBuilder is wrong error info " + e.getMessage());
		}
	}

}
