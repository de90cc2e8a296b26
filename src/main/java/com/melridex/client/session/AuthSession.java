package com.melridex.client.session;

import com.melridex.client.RESTUtility;
import com.melridex.client.RESTUtility.RequestMethod;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexParseException;

import org.json.JSONObject;

/**
 * 可登录的会话：
 * <ul>
 * <li>getAccessToken：POST /oauth2/token(password / custom 授权)，得到 access token；</li>
 * <li>getAuthInfo → authorize → retrieveAccessToken：request token 换 access token 的流程；</li>
 * <li>unlink：清除本地令牌，并尽力通知服务器。</li>
 * </ul>
 */
public class AuthSession extends Session {

	/**
	 * getAuthInfo 的结果：服务器发给的 request token。
	 */
	public static final class AuthInfo {
		public final AccessTokenPair requestTokenPair;

		public AuthInfo(AccessTokenPair requestTokenPair) {
			this.requestTokenPair = requestTokenPair;
		}
	}

	public AuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type, null);
	}

	public AuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * 用给定的参数(grant_type、username、password、client_id 等，名值交替)换取 access token，
	 * 成功后会话即为已登录。
	 */
	public AccessTokenPair getAccessToken(String[] params) throws MelridexException {
		JSONObject json = RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), "/oauth2/token", 1,
				params, this);
		return setTokenFromReply(json);
	}

	/**
	 * 向服务器申请 request token。
	 */
	public AuthInfo getAuthInfo() throws MelridexException {
		JSONObject json = RESTUtility.requestJson(RequestMethod.GET, getAPIServer(), "/oauth/request_token", 1,
				new String[] {"client_id", getAppKeyPair().key}, this);
		String key = json == null ? null : json.optString("oauth_token", null);
		if (key == null) {
			throw new MelridexParseException("no oauth_token in reply");
		}
		return new AuthInfo(new AccessTokenPair(key, json.optString("oauth_token_secret", null)));
	}

	/**
	 * 用户名密码授权 request token(参数中含 oauth_token)。失败时抛出 MelridexServerException(401)。
	 */
	public void authorize(String[] params) throws MelridexException {
		RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), "/oauth/authorize", 1, params, this);
	}

	/**
	 * 用已授权的 request token 换取 access token，成功后会话即为已登录。
	 */
	public AccessTokenPair retrieveAccessToken(AccessTokenPair requestTokenPair) throws MelridexException {
		JSONObject json = RESTUtility.requestJson(RequestMethod.POST, getAPIServer(), "/oauth/access_token", 1,
				new String[] {"oauth_token", requestTokenPair.key}, this);
		return setTokenFromReply(json);
	}

	/**
	 * 清除本地令牌；另起线程通知服务器作废该令牌，失败不理会。
	 */
	@Override
	public void unlink() {
		final AccessTokenPair old = getAccessTokenPair();
		super.unlink();
		final String server = getAPIServer();
		if (old == null || server == null) {
			return;
		}
		final AuthSession notify = new AuthSession(getAppKeyPair(), getAccessType(), old);
		notify.setAPISERVER(server);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RESTUtility.requestJson(RequestMethod.POST, server, "/oauth/unlink", 1, null, notify);
				} catch (Exception e) {
					// 尽力而为
				}
			}
		}, "melridex-unlink");
		t.setDaemon(true);
		t.start();
	}

	private AccessTokenPair setTokenFromReply(JSONObject json) throws MelridexException {
		String key = json == null ? null : json.optString("access_token", null);
		if (key == null) {
			throw new MelridexParseException("no access_token in reply");
		}
		AccessTokenPair pair = new AccessTokenPair(key, json.optString("token_secret", null));
		setAccessTokenPair(pair);
		return pair;
	}
}
