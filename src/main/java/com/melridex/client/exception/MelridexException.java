package com.melridex.client.exception;

/**
 * SDK 所有异常的父类。
 */
public class MelridexException extends Exception {

	private static final long serialVersionUID = 1L;

	public MelridexException(String detailMessage) {
		super(detailMessage);
	}

	public MelridexException(Throwable throwable) {
		super(throwable);
	}
}
