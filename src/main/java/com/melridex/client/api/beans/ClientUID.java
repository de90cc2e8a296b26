package com.melridex.client.api.beans;

import java.io.Serializable;

/**
 * 联系人在某台设备上的本地 id：key 为设备信息，value 为该设备上的 raw contact id。
 */
public class ClientUID implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private int value;

	public ClientUID(String key, int value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
