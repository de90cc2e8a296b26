/*
 * Keeps application-wide runtime and preference state: thread limits, storage paths, device
 * identity, login and network flags, sync timestamps and organisation IDs. Every field is a plain
 * value read and written through accessors without validation. The constructor and reSet set up
 * the starting values. reSet covers only session and preference fields and leaves configuration
 * such as paths, thread counts, device data and block sizes as they were. Boolean accessors mostly
 * use a has prefix, with isWifiUpDown and isAuthorize as the exceptions.
 */
package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.common.MelridexConst;

/**
 * 功能:系统信息
 */
public class SystemInfo {
	/**
	 * Thread limits are stored exactly as given. setActionThread takes a parameter named
	 * updownThread but writes actionThread.
	 */
	private int maxThread;
	private int actionThread;
	private String tmpFilePath;
	private String version;
	private String appName;
	private String userSdPath;
	private int dbVersion;
	/**
	 * Defaults to 1 here, and the constructor and reSet set it to 1 again.
	 */
	private int optionRefre = 1;
	private String sdPath;
	//sdk版本信息
	private String sdkVer = "unknown";
	/**
	 * Device descriptors start as the string "unknown" until they are set, and reSet does not
	 * change them.
	 */
	private String deviceName = "unknown";
	//手机唯一标识
	private String MEID = "unknown";
	//系统各版本名称
	private String deviceInfo = "unknown";
	//手机类型
	private int phoneType = 0;
	/**
	 * Exposed through setLastTime and getLastTime rather than accessors named after the field.
	 * reSet does not clear it.
	 */
	private long time;
	
	/**联系人最后同步的时间**/
	private long syncContactsTime;
	
	/**签约后未提示成功时间**/
	private long signTime;
	
	/**公司联系人最后同步时间**/
	private long syncNewsTime;
	
	/**组织所属信息**/
	private int departmentID;
	/**
	 * projectID and companyID belong with departmentID above. All three start at 0, and reSet sets
	 * them back to 0.
	 */
	private int projectID;
	private int companyID;
	
	/**是否是authorize的用户 ,默认是true**/
	private boolean authorize = true;
	
	/**设置是否自动登录**/
	private boolean autoLogin = true;
	/**设置是否自动更新**/
	private boolean autoUpgrade = true;
	/**设置是否通知**/
	private boolean autoNotify = false;
	/**是否wifi上传下载**/
	private boolean wifiUpDown = false;
	/**是否脱机**/
	private boolean offLine = false;
	/**是否是第一次进入**/
	private boolean isFirst = false;
	/**数据是否需要更新**/
	private boolean isUpdate = false;
	/**是否有网**/
	private boolean isNet = false;
	/**是否有SD卡**/
	private boolean isSdcard = false;
	/**是否新**/
	private boolean refresh = true;
	/**是否登录**/
	private boolean isLogin = false;
	/**显示所有文件**/
	private int display = 0;
	/**当前行数**/
	private int curRowNum;
	/** 网络连接状态 */
	private int netStatus;
	/**
	 * 登录来源
	 */
	private int loginFromType;

	/**
	 * The block values have no initializer, so they start at 0, and reSet leaves them untouched.
	 */
	private long maxBlock;
	private long blockSize;
	
	/**
	 * Repeats the field initializers for optionRefre and authorize. curRowNum starts at -1 rather
	 * than int's default 0, and loginFromType starts at MelridexConst.LOGIN_FROM_SMART.
	 */
	public SystemInfo() {
		super();
		optionRefre = 1;
		curRowNum = -1;
        authorize = true;
        loginFromType = MelridexConst.LOGIN_FROM_SMART;
	}

	/**
	 * Restores session and preference flags, sync times, organisation IDs and the login source to
	 * their starting values. For instance, a curRowNum of 5 becomes -1 and autoLogin becomes true
	 * again. isFirst, isSdcard, display, netStatus, the timestamp behind getLastTime and all
	 * configuration fields keep their current values.
	 */
	public void reSet() {
		autoLogin = true;
		autoUpgrade = true;
		autoNotify = false;
		wifiUpDown = false;
		offLine = false;
		isUpdate = false;
		isNet = false;
		refresh = true;
		optionRefre = 1;
		curRowNum = -1;
		isLogin = false;
		
		syncContactsTime = 0;
		signTime = 0;
		syncNewsTime = 0;
		
        departmentID = 0;
        projectID = 0;
        companyID = 0;
        
        authorize = true;
        
        loginFromType = MelridexConst.LOGIN_FROM_SMART;
	}
	
	public boolean isAuthorize() {
		return authorize;
	}
	public void setAuthorize(boolean authorize) {
		this.authorize = authorize;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public int getMaxThread() {
		return maxThread;
	}
	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}
	public int getActionThread() {
		return actionThread;
	}
	public void setActionThread(int updownThread) {
		this.actionThread = updownThread;
	}
	public String getTmpFilePath() {
		return tmpFilePath;
	}
	public void setTmpFilePath(String tmpFilePath) {
		this.tmpFilePath = tmpFilePath;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppName() {
		return appName;
	}

	public void setUserSdPath(String userSdPath) {
		this.userSdPath = userSdPath;
	}
	
	public String getUserSdPath() {
		return userSdPath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
	}
	
	public String getSdPath() {
		return sdPath;
	}
	
	public int getDBVersion() {
		return dbVersion;
	}
	
	public void setDBVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}
	
	public boolean isWifiUpDown() {
		return wifiUpDown;
	}
	public void setWifiUpDown(boolean wifiUpDown) {
		this.wifiUpDown = wifiUpDown;
	}
	public void setAutoLogin(boolean flag) {
		this.autoLogin = flag;
	}
	/**
	 * Reports autoLogin, which is true by default and again after reSet.
	 */
	public boolean hasAutoLogin() {
		return autoLogin;
	}
	public void setAutoUpgrade(boolean flag) {
		this.autoUpgrade = flag;
	}
	public boolean hasAutoUpgrade() {
		return autoUpgrade;
	}
	/**
	 * setNotify and hasNotify read and write the autoNotify field, which defaults to false.
	 */
	public void setNotify(boolean flag) {
		this.autoNotify = flag;
	}
	public boolean hasNotify() {
		return autoNotify;
	}

	public void setFirst(boolean isFirst) {
		// isFirst defaults to false and reSet leaves it unchanged, so a value set once persists
		// across resets of the same object.
		this.isFirst = isFirst;
	}
	
	public boolean hasFirst() {
		return isFirst;
	}
	
	public void setUpdate(boolean flag) {
		this.isUpdate = flag;
	}
	public boolean hasUpdate() {
		return isUpdate;
	}
	public void setLogin(boolean flag) {
		this.isLogin = flag;
	}
	public boolean hasLogin() {
		return isLogin;
	}
	public void setSdcard(boolean flag) {
		this.isSdcard = flag;
	}
	public boolean hasSdcard() {
		return isSdcard;
	}
	
	public void setNet(boolean flag) {
		this.isNet = flag;
	}
	public boolean hasNet() {
		return isNet;
	}
	
	public void setNetStatus(int netStatus) {
		this.netStatus = netStatus;
	}
	
	public int getNetStatus() {
		return netStatus;
	}
	
	public void setOffLine(boolean flag) {
		this.offLine = flag;
	}
	public boolean hasOffLine() {
		return offLine;
	}
	public void setRefresh(boolean flag) {
		this.refresh = flag;
	}
	public boolean hasRefresh() {
		return refresh;
	}
	public void setOptionRefre(int optionRefre) {
		this.optionRefre = optionRefre;
	}
	public int getOptionRefre() {
		return optionRefre;
	}
	
	public void setLastTime(long time) {
		this.time = time;
	}
	public long getLastTime() {
		return time;
	}
	
	public void setSyncContactsTime(long syncContactsTime) {
		this.syncContactsTime = syncContactsTime;
	}

	public long getSyncContactsTime() {
		return syncContactsTime;
	}
	
	public void setSyncNewsTime(long syncNewsTime) {
		this.syncNewsTime = syncNewsTime;
	}

	public long getSyncNewsTime() {
		return syncNewsTime;
	}
	
	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public long getSignTime() {
		return signTime;
	}
	
	/**
	 * Returns -1 after construction, reSet or reSetCurRowNum, until a row number is set.
	 */
	public int getCurRowNum() {
		return curRowNum;
	}
	public void setCurRowNum(int curRowNum) {
		this.curRowNum = curRowNum;
	}
	/**
	 * Sets only curRowNum back to -1 and touches no other field.
	 */
	public void reSetCurRowNum() {
		this.curRowNum = -1;
	}
	public void setDisplay(int display) {
		this.display = display;
	}
	public int getDisplay() {
		return display;
	}
	public long getMaxBlock() {
		return maxBlock;
	}
	public void setMaxBlock(long maxBlock) {
		this.maxBlock = maxBlock;
	}
	public long getBlockSize() {
		return blockSize;
	}
	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}
	
	public String getSdkVer() {
		return sdkVer;
	}

	public void setSdkVer(String sdkVer) {
		this.sdkVer = sdkVer;
	}

	public String getMEID() {
		return MEID;
	}

	/**
	 * The parameter name differs from the field only in letter case, so the bare assignment
	 * reaches the field MEID without needing this.
	 */
	public void setMEID(String mEID) {
		MEID = mEID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	/**
	 * Starts as MelridexConst.LOGIN_FROM_SMART, set in both the constructor and reSet rather than
	 * left at int's default.
	 */
	public int getLoginFromType() {
		return loginFromType;
	}

	public void setLoginFromType(int loginFromType) {
		this.loginFromType = loginFromType;
	}

}
