package com.melridex.client.exception;

import java.io.IOException;

/**
 * 网络读写失败(连接断开、超时等)。
 */
public class MelridexIOException extends MelridexException {

	private static final long serialVersionUID = 1L;

	public MelridexIOException(String detailMessage) {
		super(detailMessage);
	}

	public MelridexIOException(IOException e) {
		super(e);
	}
}
