package com.melridex.client.exception;

import java.io.UnsupportedEncodingException;

/**
 * 编码不被支持。
 */
public class MelridexUnsupportedEncoding extends MelridexException {

	private static final long serialVersionUID = 1L;

	public MelridexUnsupportedEncoding(UnsupportedEncodingException e) {
		super(e);
	}
}
