package com.melridex.client.exception;

/**
 * 会话未登录(没有 access token)时调用需要授权的接口。
 */
public class MelridexUnlinkedException extends MelridexException {

	private static final long serialVersionUID = 1L;

	public MelridexUnlinkedException() {
		super("session is not linked");
	}
}
