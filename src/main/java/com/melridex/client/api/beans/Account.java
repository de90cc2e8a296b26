package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 账户信息(/account/info)。
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;

	private String did;

	@SerializedName("display_name")
	private String displayName;

	private String email;

	private String phone;

	@SerializedName("object_path")
	private String objectPath;

	@SerializedName("site_id")
	private String siteID;

	@SerializedName("api_key")
	private String apiKey;

	@SerializedName("secret_key")
	private String secretKey;

	@SerializedName("license_info")
	private String licenseInfo;

	@SerializedName("device_id")
	private long deviceID;

	private double space;

	@SerializedName("used_space")
	private double usedSpace;

	@SerializedName("block_size")
	private long blockSize;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String objectPath) {
		this.objectPath = objectPath;
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(String licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(long deviceID) {
		this.deviceID = deviceID;
	}

	public double getSpace() {
		return space;
	}

	public void setSpace(double space) {
		this.space = space;
	}

	public double getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(double usedSpace) {
		this.usedSpace = usedSpace;
	}

	public long getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}

}
