package com.galnovik.android.melridex.model;

import java.io.Serializable;

/**
 * 结果的公共部分：是否成功、返回码、说明和会话标识
 */
public class StandResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success = false;
	private int code = 0;
	private String msg = null;
	private String session = null;

	public boolean hasSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}
}
