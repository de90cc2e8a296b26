package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 联系人电话。
 */
public class Phone extends ContactValues {

	private static final long serialVersionUID = 1L;

	private String mobile;

	@SerializedName("home_fax")
	private String homeFax;

	@SerializedName("work_fax")
	private String workFax;

	private String main;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

}
