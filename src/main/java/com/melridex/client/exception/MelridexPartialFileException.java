package com.melridex.client.exception;

/**
 * 上传被中断，只传了部分数据。
 */
public class MelridexPartialFileException extends MelridexException {

	private static final long serialVersionUID = 1L;

	/** 已传输的字节数，未知时为 -1 */
	public final long bytesTransferred;

	public MelridexPartialFileException(long bytesTransferred) {
		super("partial file: " + bytesTransferred);
		this.bytesTransferred = bytesTransferred;
	}
}
