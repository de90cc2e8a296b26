package com.melridex.client.api.beans;

import java.io.Serializable;
import java.util.Vector;

/**
 * 联系人即时通讯账号(QQ 及其它)。
 */
public class Weibo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qq;

	/** 其它类型的值，可有多个 */
	private Vector<String> other;

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public Vector<String> getOther() {
		return other;
	}

	/**
	 * 追加一个其它类型的值。
	 */
	public void setOther(String value) {
		if (other == null) {
			other = new Vector<String>();
		}
		other.add(value);
	}

}
