package com.melridex.client.beans;

import java.io.Serializable;

/**
 * 通讯录2 数量/上传结果。
 */
public class LContactCount implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean state;

	private int count;

	public boolean isState() {
		return state;
	}

	public int getCount() {
		return count;
	}

}
