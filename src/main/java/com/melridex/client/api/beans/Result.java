package com.melridex.client.api.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 通用操作结果。code 为 0 表示成功。
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private long code;

	private boolean success;

	private String msg;

	private List<Result> data;

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<Result> getData() {
		return data;
	}

}
