package com.melridex.client.api.beans;

import java.io.Serializable;
import java.util.Vector;

/**
 * 联系人一类值(电话、邮箱、网址)共有的部分: 住宅、工作和其它类型的值。
 */
public abstract class ContactValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private String home;

	private String work;

	/** 其它类型的值，可有多个 */
	private Vector<String> other;

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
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
