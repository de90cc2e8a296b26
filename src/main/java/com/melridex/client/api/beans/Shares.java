package com.melridex.client.api.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 共享列表及共享项。type 2 为我发起的共享，3 为别人共享给我的。
 */
public class Shares implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Shares> contents;

	private String path;

	private long type;

	private String time;

	private long count;

	private String uid;

	public List<Shares> getContents() {
		return contents;
	}

	public void setContents(List<Shares> contents) {
		this.contents = contents;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
