package com.melridex.client.exception;

/**
 * 服务器返回的内容无法解析。
 */
public class MelridexParseException extends MelridexException {

	private static final long serialVersionUID = 1L;

	public MelridexParseException(String detailMessage) {
		super(detailMessage);
	}
}
