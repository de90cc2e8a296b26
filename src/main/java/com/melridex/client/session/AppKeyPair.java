package com.melridex.client.session;

import java.io.Serializable;

/**
 * 应用的 client_id / client_secret。
 */
public final class AppKeyPair implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
