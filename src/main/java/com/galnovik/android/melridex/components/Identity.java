/*
 * Logs a user in through the shared API held in MelridexContext and keeps the stored account and
 * configuration tables in step. Construction builds the global API session only when none exists
 * yet. authenticate copies the session tokens into the current device record, overlays the account
 * saved in ActionDB, and refreshes that record from the server's account info. It then enforces
 * the device-count and license checks and records the result through accountSuccess. isLogin is
 * the entry point for a stored account: it restores the saved tokens into the shared session when
 * the saved user matches, and clears local tables otherwise. Most of the state these steps share
 * lives in MelridexContext statics rather than in the instance.
 */
package com.galnovik.android.melridex.components;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.DevicesException;
import com.galnovik.android.melridex.exception.LicenseOutOfDateException;
import com.galnovik.android.melridex.exception.UsersException;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.api.beans.Account;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Identity {
	private DeviceInfo user;
	private AccessTokenPair tokenPair = null;
	private Context cxt;

	public Identity(Context context, AccessTokenPair tokenPair) {
		this.tokenPair = tokenPair;
		cxt = context;
		// buildSession does nothing when MelridexContext.mApi already exists, so the token pair
		// given here is not applied to that session. setAPISession sets it explicitly.
		buildSession();
	}

	public Identity(Context context, String token, String secret) {
		this.tokenPair = new AccessTokenPair(token, secret);
		cxt = context;
		buildSession();
	}

	/**
	 * Returns true whenever it returns normally; failure is reported only by an exception.
	 * Device-limit, license and server exceptions from the account request propagate. Any other
	 * exception from that block is logged, and the login continues with the device data gathered
	 * so far.
	 */
	public boolean authenticate(String userName) throws DevicesException, MelridexException, LicenseOutOfDateException,
			UsersException {
		String teamName = "";
		// Requires MelridexContext.mApi to hold a session with a token pair. Its key and secret
		// become the current device's credentials, with an empty team name.
		MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession()
				.getAccessTokenPair().key);
		MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession()
				.getAccessTokenPair().secret);
		MelridexContext.mDevice.setTeamName(teamName);
		MelridexContext.mDevice.setUserName(userName);

		//帐户切换
				HashMap<String, Object> accounts = ActionDB.getAccounts(cxt);
				// When an account is stored, MelridexContext.mDevice is replaced by a new record
				// built from the saved map, so the tokens and username set just above no longer
				// sit on mDevice. A missing string key becomes null.
				if (accounts != null) {
					user = new DeviceInfo();
					user.setTeamName(accounts.get("teamName") != null ? accounts
							.get("teamName").toString() : null);
					user.setUserName(accounts.get("userName") != null ? accounts
							.get("userName").toString() : null);
					user.setUserUuid(accounts.get("userUuid") != null ? accounts
							.get("userUuid").toString() : null);
					user.setPassWord(null);
					user.setNick(accounts.get("nick") != null ? accounts
							.get("nick").toString() : null);
					user.setToken(accounts.get("token") != null ? accounts
							.get("token").toString() : null);
					user.setSecret(accounts.get("secret") != null ? accounts
							.get("secret").toString() : null);
					user.setEmail(accounts.get("email") != null ? accounts
							.get("email").toString() : null);
					user.setObjectPath(accounts.get("objectPath") != null ? accounts
							.get("objectPath").toString() : null);
					user.setSiteID(accounts.get("siteID") != null ? accounts
							.get("siteID").toString() : null);
					// These entries must be of the cast type or null; a value of any other type
					// throws ClassCastException.
					user.setCurrentSize((Double) accounts.get("currentSize"));
					user.setSpaceSize((Double) accounts.get("spaceSize"));
					user.setIsAdmin((Integer) accounts.get("isAdmin"));
					user.setCode(6);
					MelridexContext.mDevice = user;
					// mDevice is now the saved user, so this compares tokenPair with the saved
					// token, and tokenPair must be non-null here. Either a different saved
					// username or a matching token raises the refresh and login flags.
					if (!userName.equalsIgnoreCase(user.getUserName())
							|| tokenPair.key.equalsIgnoreCase(MelridexContext.mDevice
									.getToken())) {
						MelridexContext.mSystemInfo.setRefresh(true);
						MelridexContext.mSystemInfo.setLogin(true);
					}
				}

				// Times the account request. The elapsed milliseconds are put into a Calendar only
				// to split them into minutes, seconds and milliseconds for the debug log.
				long now = System.currentTimeMillis();
				try {	
					Account account = MelridexContext.mApi.accountInfo();
					long now2 = System.currentTimeMillis();
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(now2-now);
					Log.d("=======1==========耗时: ", 
						new StringBuilder().append(
						calendar.get(Calendar.MINUTE)).append("分 ")
						.append(calendar.get(Calendar.SECOND)).append("秒 ")
						.append(calendar.get(Calendar.MILLISECOND))
						.append(" 毫秒").toString());
					// The device limit is derived from the license string. A limit of 0 or less
					// skips the check, and a device id above the limit aborts the login.
					int devices = getDevicesCount(account.getLicenseInfo());
					if (devices > 0) {
							if (account.getDeviceID() > devices) {
								MLog.w(this.getClass().getSimpleName(), " ## login wrong: device number lost");
								throw new DevicesException(this
										.getClass().getSimpleName()
										+ "The maximum number of devices exception");
							}
					}
					// The license check runs only after the device check passes; a false result
					// aborts the login.
					boolean date = getLiseceCheck(account.getLicenseInfo());//获取授权信息，返回是否成功
					if (!date) {
							MLog.w(this.getClass().getName(), "## login wrong: lisence out of date.");
							throw new LicenseOutOfDateException(this
									.getClass().getSimpleName()
									+ "The lisence out of date exception");
					}
					
					
					// Server data is copied onto mDevice and success is marked only after both
					// checks pass; user then refers to the same object.
					MelridexContext.mDevice.setNick(account.getDisplayName());
					MelridexContext.mDevice.setUserUuid(account.getUid());
					MelridexContext.mDevice.setDeviceUuid(account.getDid());
					MelridexContext.mDevice.setEmail(account.getEmail());
					MelridexContext.mDevice.setPhone(account.getPhone());
					MelridexContext.mDevice.setSpaceSize(account.getSpace());
					MelridexContext.mDevice.setCurrentSize(account.getUsedSpace());
					MelridexContext.mDevice.setObjectPath(account.getObjectPath());
					MelridexContext.mDevice.setSuccess(true);
					MelridexContext.mDevice.setPassWord(null);
					MelridexContext.mDevice.setCode(6);
					MelridexContext.mDevice.setSiteID(account.getSiteID());
					MelridexContext.mDevice.setApiKey(account.getApiKey());
					MelridexContext.mDevice.setSecretKey(account.getSecretKey());
					user = MelridexContext.mDevice;
					// The server reports the block size in KiB. For example, 1024 becomes 1048576
					// bytes and is kept, while 0 or anything from 4096 upward is stored as
					// 4194304.
					long blockSize = account.getBlockSize() * 1024L;
						if (blockSize > 0 && blockSize < 4194304L) {
							MelridexContext.mSystemInfo.setBlockSize(blockSize);
						}else{
							MelridexContext.mSystemInfo.setBlockSize(4194304L);
						}
				} catch (Exception e) {
					// The checks above throw inside this try, so each is rethrown here by type to
					// escape the catch-all.
					if (e instanceof DevicesException) {
						throw (DevicesException) e;
					}
					if (e instanceof LicenseOutOfDateException) {
						throw (LicenseOutOfDateException) e;
					}
					// A refusal from the server fails the log-in; without a network the stored account is used.
					if (e instanceof MelridexServerException) {
						throw (MelridexServerException) e;
					}
					Log.i("this", "网络通讯异常" + e.toString());
				}

				// Runs whether or not the account request succeeded.
				accountSuccess();
	
		return true;
	}

	/**
	 * Creates the shared API only when MelridexContext.mApi is null, so a later call with other
	 * tokens changes nothing. When the net status is above 2, a proxy is set. On SDK 11 or later
	 * it comes from the http.proxyHost and http.proxyPort system properties, and http.proxyPort
	 * must then be set or Integer.valueOf throws. Older SDKs use the android.net.Proxy defaults.
	 */
	private void buildSession() {
		if (MelridexContext.mApi == null) {
			AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY",
					"YOUR_APP_SECRET");
			AuthSession session;
			if (tokenPair == null)
				session = new AuthSession(appKeyPair, Session.AccessType.APP_FOLDER);
			else
				session = new AuthSession(appKeyPair, Session.AccessType.APP_FOLDER,
						tokenPair);
			
			if(MelridexContext.mSystemInfo.getNetStatus()>2){
			Session.ProxyInfo proxy;
			if (MelridexContext.SDK_INT >= 11) {
				int port = Integer
						.valueOf(System.getProperty("http.proxyPort"));
				String host = System.getProperty("http.proxyHost");
				proxy = new Session.ProxyInfo(host, port);
			} else {
				String host = Proxy.getDefaultHost();
				proxy = new Session.ProxyInfo(host, Proxy.getDefaultPort());
			}
			session.setProxyInfo(proxy);
			}
			MelridexContext.mApi = new MelridexAPI<AuthSession>(session);
			// When the server URL is null, it is only logged, and this code sets no API server on
			// the session.
			if (MelridexContext.mServerInfo.getUrl() == null) {
				Log.e(this.getClass().getName(), "获取到的服务器地址为空！");
			} else {
				MelridexContext.mApi.getSession().setAPISERVER(
						MelridexContext.mServerInfo.getUrl());
			}
		}
	}

	/**
	 * Persists the login. It updates the stored entry of the main server and drops the cached
	 * device list. It then sets the user path to sdPath, plus the MD5 of the server URL, a
	 * separator and the user name. Online, configs receive the current time in seconds, auto-login
	 * and the block size; the account is saved and the net flag is set. Offline, only the
	 * auto-login and offline flags are written.
	 */
	private void accountSuccess() {
		ServerBean server = MelridexContext.mServerInfo.getMainBean();
		if (server != null) {
			ActionDB.updateServers(
					cxt,
					server.getId(),
					server.getName(),
					server.getIp(),
					server.getPc(),
					server.getPort(),
					server.getStatus());
			if (MelridexContext.deviceList != null) {
				MelridexContext.deviceList.clear();
				MelridexContext.deviceList = null;
			}
		}
		Utils.setUserPath(MelridexContext.mSystemInfo.getSdPath()
				+ Utils.getMd5(MelridexContext.mServerInfo.getUrl())
				+ File.separator
				+ MelridexContext.mDevice.getUserName());
		if (!MelridexContext.mSystemInfo.hasOffLine()) {
			long now = new Date().getTime() / 1000;
			ActionDB.updateConfigs(
					cxt,
					now,
					MelridexContext.mSystemInfo.hasAutoLogin(),
					MelridexContext.mSystemInfo.getBlockSize());
			ActionDB.addAccounts(cxt, MelridexContext.mDevice);
			MelridexContext.mSystemInfo.setNet(true);
		} else {
			ActionDB.updateConfigs(
					cxt,
					MelridexContext.mSystemInfo.hasAutoLogin(),
					MelridexContext.mSystemInfo.hasOffLine());
		}

		if (MelridexContext.logout
				|| MelridexContext.mSystemInfo.getNetStatus() == 1)
			upDevices();
		// Thanks to &&, addAccounts runs here only when not yet logged in. Only a true result
		// resets details and raises the refresh and login flags.
		if (!MelridexContext.mSystemInfo.hasLogin()
				&& ActionDB.addAccounts(cxt, MelridexContext.mDevice)) {
			ActionDB.reSetDetails(cxt);
			MelridexContext.mSystemInfo.setRefresh(true);
			MelridexContext.mSystemInfo.setLogin(true);
		}
	}

	private void upDevices() {

	}

	/**
	 * 解密
	 */
	private int getDevicesCount(String devices) {
		// Returns 30 when the string is null or empty or when Utils.encryptRSA throws; otherwise
		// it returns that call's result.
		int devicesNum = 30;
		if (devices != null && !"".equals(devices)) {
			try {
				devicesNum = Utils.encryptRSA(devices);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return devicesNum;
	}

	private boolean getLiseceCheck(String lisence) {
		// An absent or empty license counts as valid, and a license whose check throws counts as
		// invalid.
		boolean bool = true;
		if (lisence != null && !"".equals(lisence)) {
			try {
				bool = Utils.encryptRSACheckLisence(lisence);
			} catch (Exception e) {
				e.printStackTrace();
				bool = false;
			}
		}
		return bool;
	}

	/**
	 * 解密返回用户数量
	 */
	private long getUserCount(String devices) {
		long devicesNum = 0;
		try {
			devicesNum = Utils.encryptRSAAndGetUser(devices);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devicesNum;
	}

	public AccessTokenPair getTokenPair() {
		return tokenPair;
	}

	public void setTokenPair(AccessTokenPair tokenPair) {
		this.tokenPair = tokenPair;
	}

	public DeviceInfo getUser() {
		return user;
	}

	public void setUser(DeviceInfo user) {
		this.user = user;
	}



	/**
	 * Applies tokenPair to the shared session even when buildSession found one already existing.
	 * Clusters are enabled only when Utils.hasNoNet reports a network.
	 */
	public void setAPISession() {
		buildSession();
		MelridexContext.mApi.getSession().setAccessTokenPair(tokenPair);
		if (!Utils.hasNoNet(MelridexContext.cxt))
			MelridexContext.mApi.setClusters(true);
	}
	
	/**
	 * Always returns a new Identity built without tokens, which creates the shared API only if it
	 * is missing. The branches below run only with a stored account and a non-empty userName. If
	 * the saved name equals userName ignoring case and both token and secret are saved, the
	 * session, mDevice, login flags and user path are restored. If either of them is missing, or
	 * the saved name differs, all tables and configs are reset. A missing saved name also reaches
	 * the reset branch: fAcountName becomes null, which is not equal to "" and never equals
	 * userName.
	 */
	public static Identity isLogin(String userName) {
		String token = null;
		String secret = null;
		String uName = null;
		HashMap<String, Object> accounts = ActionDB
				.getAccounts(MelridexContext.cxt);//获取用户信息
		Identity identity = new Identity(MelridexContext.cxt, (AccessTokenPair)null);//创建对象
		if (accounts != null && userName != null && !"".equalsIgnoreCase(userName)) {
			if (accounts.get("token") != null) {
				token = accounts.get("token").toString();//获取token，以及secret、用户名
			}
			if (accounts.get("secret") != null) {
				secret = accounts.get("secret").toString();
				
			}
			if (accounts.get("userName") != null) {
				uName = accounts.get("userName").toString();
			}
			String fAcountName = "";
			if(!"".equalsIgnoreCase(uName)){
				fAcountName = uName;
			}
			if (!"".equalsIgnoreCase(fAcountName)							//经过上一步，fAcountName = uname，则若uname 为空则不会继续往下一步走
					&& userName.equalsIgnoreCase(fAcountName)//如果登录用户是当前用户
			) {														//此次用户即要登陆的用户，也是当前登入的用户
			
				DeviceInfo user = new DeviceInfo();
				user.setTeamName(accounts.get("teamName") != null ? accounts
						.get("teamName").toString() : null);
				user.setUserName(accounts.get("userName") != null ? accounts
						.get("userName").toString() : null);
				user.setUserUuid(accounts.get("userUuid") != null ? accounts
						.get("userUuid").toString() : null);
				user.setPassWord(null);
				user.setNick(accounts.get("nick") != null ? accounts.get("nick")
						.toString() : null);
				user.setToken(accounts.get("token") != null ? accounts
						.get("token").toString() : null);
				user.setSecret(accounts.get("secret") != null ? accounts
						.get("secret").toString() : null);
				user.setEmail(accounts.get("email") != null ? accounts
						.get("email").toString() : null);
				user.setPhone(accounts.get("phone") != null ? accounts.get("phone").toString() : null);
				user.setObjectPath(accounts.get("objectPath") != null ? accounts.get("objectPath")
						.toString() : null);
				user.setSiteID(accounts.get("siteID") != null ? accounts.get("siteID").toString() : null);
				user.setCurrentSize((Double) accounts.get("currentSize"));//当前用户以使用量，服务端获取
				user.setSpaceSize((Double) accounts.get("spaceSize"));
				user.setIsAdmin((Integer) accounts.get("isAdmin"));
				user.setCode(6);
				if (token != null && secret != null) {//设备有记录
					MelridexContext.mSystemInfo.setLogin(true);
					MelridexContext.mSystemInfo.setOffLine(false);
					AccessTokenPair tokenPair = new AccessTokenPair(token,
							secret);
					identity.setTokenPair(tokenPair);
					identity.setAPISession();//重新创建AuthSsesion初始化
					identity.setUser(user);
					MelridexContext.mDevice = user;
					// This uses the same path formula as accountSuccess, so a restored login
					// points at the directory a fresh login uses.
					Utils.setUserPath(MelridexContext.mSystemInfo.getSdPath()
							+ Utils.getMd5(MelridexContext.mServerInfo.getUrl())
							+ File.separator + MelridexContext.mDevice.getUserName());
				} else {//没有保存的令牌，清空缓存表
					MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
					ActionDB.clearAllTables(MelridexContext.cxt);
					ActionDB.reSetCongfigs(MelridexContext.cxt);
				}
			} else if (!"".equalsIgnoreCase(fAcountName)
					&& !userName.equalsIgnoreCase(fAcountName) 
			) {
				MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
				ActionDB.clearAllTables(MelridexContext.cxt);
				ActionDB.reSetCongfigs(MelridexContext.cxt);
			}
		}
		return identity;
	}

}
