package com.galnovik.android.melridex.bean;

import java.io.Serializable;

/**
 * 一个共享目录（我收到的共享），在界面间传递。
 */
public class Share implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 共享目录路径 */
	public String path;
	private long count;
	private String time;
	private long type;
	/** 共享者 */
	private String uid;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(long type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
