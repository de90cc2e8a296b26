package com.melridex.client.api.beans;


/**
 * 下载流的文件信息。
 */
public class MelridexFileInfo {

	private long contentLength = -1;

	private String mimeType;

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

}
