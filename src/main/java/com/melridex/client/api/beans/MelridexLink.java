package com.melridex.client.api.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 外链/媒体链接。expires 为毫秒时间戳。
 */
public class MelridexLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private Date expires;

	private String password;

	private boolean secure;

	public String getUrl() {
		return url;
	}

	public Date getExpires() {
		return expires;
	}

	public String getPassword() {
		return password;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

}
