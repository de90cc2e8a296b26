package com.melridex.client.session;

import java.io.Serializable;

/**
 * 令牌对：登录得到的 access token(key)及其 secret；OAuth1 流程中也用来存放 request token。
 */
public final class AccessTokenPair implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
