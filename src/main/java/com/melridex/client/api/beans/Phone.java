package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Vector;

/**
 * 联系人电话。
 */
public class Phone implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile;

	private String home;

	private String work;

	@SerializedName("home_fax")
	private String homeFax;

	@SerializedName("work_fax")
	private String workFax;

	private String main;

	/** 其它类型的值，可有多个 */
	private Vector<String> other;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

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

	public String getHomeFax() {
		return homeFax;
	}

	public void setHomeFax(String homeFax) {
		this.homeFax = homeFax;
	}

	public String getWorkFax() {
		return workFax;
	}

	public void setWorkFax(String workFax) {
		this.workFax = workFax;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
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
