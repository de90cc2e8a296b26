package com.galnovik.android.melridex.bean;

/**
 * 共享用户
 */
public class Users {

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
