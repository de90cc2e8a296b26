package com.galnovik.android.melridex.model;

/**
 * 登录用户（设备绑定）的信息：账号、令牌、账户资料和空间
 */
public class DeviceInfo extends StandResult {
	private static final long serialVersionUID = 1L;

	private String teamName = null;
	private String userName = null;
	private String passWord = null;
	private String token = null;
	private String secret = null;
	private String nick = null;
	private String email = null;
	private String phone = null;
	private String userUuid = null;
	private String deviceUuid = null;
	private String objectPath = null;
	private String siteID = null;
	private Double currentSize = null;
	private Double spaceSize = null;
	private Integer isAdmin = null;
	private String apiKey = null;
	private String secretKey = null;

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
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

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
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

	/** 已用空间，未设置时为 0 */
	public double getCurrentSize() {
		return currentSize == null ? 0 : currentSize;
	}

	public void setCurrentSize(Double currentSize) {
		this.currentSize = currentSize;
	}

	/** 总空间，未设置时为 0 */
	public double getSpaceSize() {
		return spaceSize == null ? 0 : spaceSize;
	}

	public void setSpaceSize(Double spaceSize) {
		this.spaceSize = spaceSize;
	}

	public void setIsAdmin(Integer isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
