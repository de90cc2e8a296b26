package com.melridex.client.beans.push;

import java.io.Serializable;
import java.util.List;

/**
 * 推送接口的返回，data 为消息列表。
 */
public class PResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;

	private List<T> data;

	public int getCode() {
		return code;
	}

	public List<T> getData() {
		return data;
	}

}
