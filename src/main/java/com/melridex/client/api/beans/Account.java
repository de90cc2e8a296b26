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

	public String getDid() {
		return did;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public String getSiteID() {
		return siteID;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getLicenseInfo() {
		return licenseInfo;
	}

	public long getDeviceID() {
		return deviceID;
	}

	public double getSpace() {
		return space;
	}

	public double getUsedSpace() {
		return usedSpace;
	}

	public long getBlockSize() {
		return blockSize;
	}

}
