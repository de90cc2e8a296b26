/*
 * Wraps one API object bound to an authorization session for a configured server, and requests an
 * access token for a username. The constructor stores the server URL and device values, builds the
 * session from them, and hands it to the API. authorize asks that session for a token unless it is
 * already linked, then copies the session's token pair into tokenPair. The setters only change
 * fields and never rebuild the session. A new server URL therefore reaches a session only through
 * a new Client, while the device values and grant type are read again on each authorize call.
 */
package com.galnovik.android.melridex.components;

import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

public class Client {
	/**
	 * Every session built by this class is scoped to app-folder access.
	 */
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	private MelridexAPI<AuthSession> mAPI;
	private String serverUrl="";
	private String deviceName = "";
	private String deviceInfo = "";
	private String deviceType = "";
	//default value
	private String grantType = "custom";



	private AccessTokenPair tokenPair = null;

	public Client(String url,String deviceName,String deviceInfo,String deviceType) {
		this.serverUrl = url;
		this.deviceInfo = deviceInfo;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		// The fields are assigned first because buildSession reads serverUrl. tokenPair is still
		// null at this point, so the session always starts without tokens.
		AuthSession session = buildSession();
		mAPI = new MelridexAPI<AuthSession>(session);
	}

	/**
	 * Returns whether the session ends up linked. If it is already linked, no request is sent and
	 * only tokenPair is refreshed. Any exception from the token request is printed and swallowed,
	 * so the caller sees a failure only through the returned link state.
	 */
	public boolean authorize(String username) {
		if (!mAPI.getSession().isLinked()) {
			try {
				// Flat key/value array: each even index holds a parameter name and the next index
				// holds its value. The device fields and grantType are read at call time, so
				// setter calls made before authorize change what is sent.
				String[] params = {
						"grant_type", grantType,
						"username", username,
						"client_id", "YOUR_APP_KEY",
						"client_secret", "YOUR_APP_SECRET",
						"device_name",deviceName,
						"device_type", deviceType,
						"device_info", deviceInfo,
						"XDEBUG_SESSION_START","ECLIPSE_DBGP",
						"KEY","YOUR_DEBUG_KEY"
				};
				mAPI.getSession().getAccessToken(params);
				tokenPair = mAPI.getSession().getAccessTokenPair();
			} catch (MelridexServerException e) {
				e.printStackTrace();
			} catch (MelridexException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Read again outside the branch so that an already linked session also fills tokenPair.
		tokenPair = mAPI.getSession().getAccessTokenPair();

		return mAPI.getSession().isLinked();
	}

	/**
	 * When tokenPair is non-null, its key and secret are copied into a new pair for the session.
	 * The API server URL is set on the session after it is constructed.
	 */
	private AuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
		AuthSession session;

		if (tokenPair != null) {
			AccessTokenPair tokens = new AccessTokenPair(tokenPair.key,
					tokenPair.secret);
			session = new AuthSession(appKeyPair, ACCESS_TYPE, tokens);
		} else {
			session = new AuthSession(appKeyPair, ACCESS_TYPE);
		}
		session.setAPISERVER(serverUrl);
		return session;
	}

	public MelridexAPI<AuthSession> getmAPI() {
		return mAPI;
	}

	/**
	 * Replaces the API without touching tokenPair or the other fields; later authorize calls work
	 * on the new object's session.
	 */
	public void setmAPI(MelridexAPI<AuthSession> mAPI) {
		this.mAPI = mAPI;
	}

	public AccessTokenPair getTokenPair() {
		return tokenPair;
	}

	public void setTokenPair(AccessTokenPair tokenPair) {
		this.tokenPair = tokenPair;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}
}
