/*
 * Splash screen that decides where the app starts: the main tab screen through a saved-token
 * login, or the login screen. onCreate reads build flags from string resources into MelridexConst
 * before super.onCreate. It can also store a default server address. SplashInit then reads the
 * saved server, user and auto-login flag from preferences. After 100 ms it either goes straight to
 * doNextAction when there is no network, or asks for server info first. The reply to that request
 * (id 72) and the reply to the token login (id 73) both come back through onResponse.
 * SettingOperateFactory is reset and bound here and destroyed in onDestroy.
 */
package com.galnovik.android.melridex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.components.SharedPreferencesHandler;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.DevicesException;
import com.galnovik.android.melridex.exception.LicenseOutOfDateException;
import com.galnovik.android.melridex.exception.UsersException;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.operate.login.ServiceInfoOperate;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.LinkedHashSet;
import java.util.Set;

public class SplashScreenActivity extends BaseHttpActivity {

	/**
	 * Opened lazily by both setDefaultUrl and SplashInit, whichever runs first.
	 */
	private SharedPreferences prefs;

	/**
	 * Auto-login holds only when the saved flag is set and both a server address and a username
	 * are stored.
	 */
	private boolean isAutoLogin = false;

	private String defAddr;

	private String username;

	ServiceInfoOperate serviceInfoOperate;

	@Override
	public void onCreate(Bundle icicle) {
		MelridexConst.APP_IntelligencePortal = false;
		// valueOf throws if the trimmed resource text names no Relase constant.
		MelridexConst.relase = MelridexConst.Relase.valueOf(MelridexConst.Relase.class, getResources()
				.getString(R.string.lw_app_relase).trim());
		MelridexConst.INFO_VISIBLE = getResources()
				.getString(R.string.lw_app_info_visible).trim()
				.equals("copy_open") ? true : false;
		MelridexConst.REG_AND_SUP = getResources()
				.getString(R.string.lw_app_reg_and_sup).trim()
				.equals("reg_open") ? true : false;
		// Unlike the two flags above, this value is compared without trim().
		MelridexConst.SAVE_DEFAULT_URL = getResources()
				.getString(R.string.lw_save_default_url).equals("save_true")? true : false;
		super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.lw_splash_screen);
		MLog.d(SplashScreenActivity.class.getSimpleName(),
				"## create SplashScreen now ");
		if(!MelridexConst.INFO_VISIBLE){
			findViewById(R.id.versionNumber).setVisibility(View.GONE);
		}
		if(MelridexConst.SAVE_DEFAULT_URL){
			setDefaultUrl();
		}
		SplashInit();
		SettingOperateFactory.getInstance().destory();
		SettingOperateFactory.getInstance().setParams(this);
	}

	@SuppressLint("CommitPrefEdits")
	private boolean setDefaultUrl() {
		String addr = getResources().getString(R.string.app_server);
		// setDefaultUrl runs before SplashInit, so it may be the first place the preferences are
		// opened.
		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr,
					MODE_PRIVATE);
		}
		boolean success = false;
		// A default address is written only once; if one is already stored, it is kept and true is
		// returned without saving.
		if (!prefs.contains("default_ServerAddress")) {
			prefs.edit().clear();
			prefs.edit().commit();
			// String sets are native to SharedPreferences only from API 11, so older platforms go
			// through SharedPreferencesHandler.
			success = MelridexContext.SDK_INT < 11 ? saveApi10(addr)
					: saveApi11(addr);
		} else {
			return  true;
		}
		
		if (!success) {
			Utils.MessageBox(this, "保存失败！");
		}
		return success;
	}
	
	private boolean saveApi11(String addr) {
		Set<String> addrs = prefs.getStringSet("ServerAddress",
				new LinkedHashSet<String>());
		// Adds the address to the set of known servers and also makes it the default in the same
		// commit.
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putStringSet("ServerAddress", addrs);
		editor.putString("default_ServerAddress", addr);
		return editor.commit();
	}
	
	@SuppressLint("CommitPrefEdits")
	private boolean saveApi10(String addr) {
		Set<String> addrs = SharedPreferencesHandler.getStringSet(prefs,
				"ServerAddress", new LinkedHashSet<String>());
		addrs.add(addr);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("default_ServerAddress", addr);
		return SharedPreferencesHandler
				.putStringSet(editor, "ServerAddress", addrs).commit();
	}

	private void SplashInit() {

		if (prefs == null) {
			prefs = getSharedPreferences(MelridexConstants.prefs_serveraddr,
					MODE_PRIVATE);
		}
		
		isAutoLogin = prefs.getBoolean("isAutoLogin", false);
		username = prefs.getString("username", null);
		defAddr = prefs.getString("default_ServerAddress", "");
		// An empty address disables auto-login, but a stored one is set on the shared server info
		// at once. For example, address "" with username "a" and the flag true ends with
		// isAutoLogin false.
		if (defAddr == null || "".equals(defAddr)) {
			isAutoLogin = false;
		}else {
			MelridexContext.mServerInfo.setUrl(defAddr);
		}
		if (username == null || "".equals(username)) {
			isAutoLogin = false;
		}
		new Identity(MelridexContext.cxt, null);
		Handler x = new Handler();
		// The 100 ms delay lets the splash layout show before the network check and the possible
		// request.
		x.postDelayed(new Runnable() {
			public void run() {

				ServerBean serverBean = new ServerBean(defAddr);
				serverBean.setIp(defAddr);
				serverBean.setName("F5EE2A77");
				if (serviceInfoOperate == null) {
					serviceInfoOperate = new ServiceInfoOperate(
							SplashScreenActivity.this);
				}
				// Offline, the server info request is skipped and doNextAction is called directly.
				// Online, the id 72 reply calls doNextAction, whether it succeeded or not.
				if (!Utils.hasNetwork(SplashScreenActivity.this)) {
					doNextAction();
				} else {
					serviceInfoOperate.info(serverBean);
				}

			}
		}, 100L);
	}

	@Override
	public void onResponse(int id, Bundle param, boolean isSuccess,
			String message, Object result, MelridexServerException e) {
		switch (id) {
		case 72:
			doNextAction();
			break;
		case 73:
			// Reply to the token login sent by loginByToken under id 73.
			boolean to_host = isSuccess;
			// With no network the login result is ignored and the main screen is opened in offline
			// mode.
			if (!Utils.hasNetwork(SplashScreenActivity.this)) {
				to_host = true;
				MLog.e("===================登录失败，当前使用离线模式=========================");
			} else {
				// A server error other than 200 clears the saved login preferences and returns to
				// the login screen. For 402 the verification hint is appended to the message, or
				// the exception's own text is used when there is no message.
				if (e != null && e.error != 200) {
					to_host = false;
					if (402 == e.error) {
						if (message == null) {
							message = e.getMessage();
						} else {
							message = new StringBuilder(message).append("  ")
									.append(getResources().getString(R.string.lw_activity_login_verification)).toString();
						}
					}
					if (null != message) {
						Utils.MessageBox(SplashScreenActivity.this, message);
					}
					isAutoLogin = false;
					Utils.removePreferencsByExit(SplashScreenActivity.this);
					forwardLoginActivity();
				}
			}
			if (to_host) {
				// The main screen is opened 500 ms later with the saved username and userType "0",
				// and the splash finishes.
				Handler x = new Handler();
				x.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(SplashScreenActivity.this,
								CloudTabActivity.class);
						intent.putExtra("userid", username);
						intent.putExtra("userType", "0");
						startActivity(intent);
						finish();
					}
				}, 500L);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * if auto login(with token pair)
	 */
	private void doNextAction() {
		if (isAutoLogin) {
			loginByToken();
		} else {
			forwardLoginActivity();
		}
	}

	/**
	 * 登录信息不对，一并清空。
	 */
	public void loginFailClean(){
		MLog.i(getClass().getName(), "切换账户，清空本地数据");
		ActionDB.clearAllTables(MelridexContext.cxt);
		ActionDB.reSetCongfigs(MelridexContext.cxt);
		MelridexContext.mApi.getSession().unlink();
	}
	/**
	 * auto login(with token pair)
	 */
	private void loginByToken() {
		MelridexContext.mSystemInfo.setLoginFromType(MelridexConst.LOGIN_FROM_LOGIN);
		MelridexContext.mServerInfo.setIsSmart(0);
		// Without a saved token pair for this user there is nothing to log in with, so the login
		// screen opens instead.
		final Identity identity = Identity.isLogin(username);
		if (identity.getTokenPair() == null) {
			forwardLoginActivity();
		} else {
			// The request is sent under id 73, so its outcome comes back to case 73 in onResponse.
			MelridexContext.application.request(new AbstractOperation(
					73, this) {

				@Override
				protected void handleOperation() {
					try {
						MLog.d("====================="+getResources().getString(R.string.splash_auto_login)+"=================================");
						identity.authenticate(username);
						sendSuccessMsg(null, null);
					} catch (DevicesException e) {
						// Each failure first wipes the local tables and configs and unlinks the
						// session. It then reports a code: 410 for too many devices, 411 for too
						// many users, 412 for an expired licence, or the server's own error code.
						loginFailClean();
						sendNotOlayMsg(410, mService.getString(R.string.error_devices_num));
						MLog.e(getClass().getSimpleName(), getResources().getString(R.string.splash_auto_login_field)+":" + e.getMessage()); 
					} catch (UsersException e) {
						loginFailClean();
						sendNotOlayMsg(411, mService.getString(R.string.error_user_count));
						MLog.e(getClass().getSimpleName(), getResources().getString(R.string.splash_auto_login_field)+":" + e.getMessage());
					} catch (LicenseOutOfDateException e) {
						loginFailClean();
						sendNotOlayMsg(412, mService.getString(R.string.error_lisence_date));
						MLog.e(getClass().getSimpleName(), getResources().getString(R.string.splash_auto_login_field)+":" + e.getMessage());
					} catch (MelridexServerException e) {
						loginFailClean();
						e.printStackTrace();
						sendNotOlayMsg(e.error, getResources().getString(R.string.splash_auto_login_field));
						MLog.d("===================== splash auto login fiald =================================", e.getMessage());
					} catch (Exception e) {
						loginFailClean();
						e.printStackTrace();
						sendExceptionMsg(e, getResources().getString(R.string.splash_auto_login_field));
						MLog.d("===================== splash auto login fiald =================================", e.getMessage());
					}
				}
			});
		}
	}

	private void forwardLoginActivity() {
		Intent forwardIntent = new Intent(SplashScreenActivity.this,
				LoginActivity.class);
		startActivity(forwardIntent);
		SplashScreenActivity.this.finish();
	}

	@Override
	public void initMHandler() {

	}

	@Override
	protected void onDestroy() {
		// The factory is destroyed before super.onDestroy, in the opposite order from
		// SmsSyncActivity.
		SettingOperateFactory.getInstance().destory();
		super.onDestroy();
	}

	/**
	 * update online
	 */
	private void checkVersion() {
		SettingOperateFactory.getInstance().getUpgradeOperate().checkUpgrade();
	}
}
