package com.melridex.client.api.beans;

import java.io.Serializable;

/**
 * 联系人头像。photo 为路径("@" 表示本地有头像)。
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photo;

	private String hash;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getHash() {
		return hash;
	}

}
