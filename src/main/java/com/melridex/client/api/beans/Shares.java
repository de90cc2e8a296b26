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

	public String getPath() {
		return path;
	}

	public long getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public long getCount() {
		return count;
	}

	public String getUid() {
		return uid;
	}

}
