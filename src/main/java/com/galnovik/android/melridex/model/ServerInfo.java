/*
 * Holds server and cloud-drive settings as plain mutable fields, each with a getter and a setter
 * that does no checking. Many capability switches are stored as int flags. Most of them default to
 * 0, while enableReg and enablePas default to 1. reSet returns a subset of the fields to these
 * starting values so the same object can be reused.
 */
package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.bean.ServerBean;

/**
 * 功能：服务器信息
 */
public class ServerInfo {
	/**
	 * Server bean tied to this info. setMainBean stores the given reference directly, and reSet
	 * clears it to null.
	 */
	private ServerBean mainBean = null;
	/**
	 * 网盘唯一标志
	 */
	private String mainName = null;
	/**
	 * 主服务器地址
	 */
	private String url = null;
	/**
	 * 总空间大小
	 */
	private long size = 0;
	/**
	 * 状态
	 */
	private String status = null;
	/**
	 * 注册地址
	 */
	private String registUrl = null;
	/**
	 * 密码策略化url
	 */
	private String passwordUrl = null;
	/**
	 * Android客户端是否支持联系人
	 */
	private int enableContacts = 0;
	/**
	 * Android客户端是否支持sms添加云盘
	 */
	private int enableSms = 0;
	/**
	 * 是否支持全局搜索
	 */
	private int enableFullSearch = 0;
	/**
	 * 支持切换网盘和智能网盘
	 */
	private int isSmart = 0;
	/**
	 * 数据型服务器 url
	 */
	private String dataServer;
	/**
	 * 断点续传
	 */
	private boolean isBreakPoint = false;
	/**
	 * 哈希方式
	 */
	private int hashData = 0;
	/**
	 * 哈希检验方式
	 */
	private boolean hashWhole = false;
	/**
	 * Android客户端是否支持外网自动登陆
	 */
	private int enableIworld = 0;
	/**
	 * 是否支持信息推送
	 */
	private int enableMsgPush = 0;
	/**
	 * 是否开启注册功能
	 */
	private int enableReg = 1;
	/**
	 * 是否开启密码找回功能
	 */
	private int enablePas = 1;
	
	/**
	 * Restores the fields below to the same values as their initializers; for example enableReg
	 * goes back to 1 and size to 0. enableSms, enableFullSearch, isSmart and enableMsgPush are not
	 * assigned here, so they keep whatever value they held before the call.
	 */
	public void reSet() {
		mainBean = null;
		mainName = null;
		url = null;
		size = 0;
		status = null;
		registUrl = null;
		passwordUrl = null;
		enableReg = 1;
		enablePas = 1;
		enableContacts = 0;
		dataServer = null;
		isBreakPoint = false;
		hashData = 0;
		hashWhole = false;
		enableIworld = 0;
	}

	public String getPasswordUrl() {
		return passwordUrl;
	}

	public void setPasswordUrl(String passwordUrl) {
		this.passwordUrl = passwordUrl;
	}

	public int getEnableContacts() {
		return enableContacts;
	}

	public void setEnableContacts(int enableContacts) {
		this.enableContacts = enableContacts;
	}

	public int getEnableSms() {
		return enableSms;
	}

	public void setEnableSms(int enableSms) {
		this.enableSms = enableSms;
	}

	public int getEnableFullSearch() {
		return enableFullSearch;
	}

	public void setEnableFullSearch(int enableFullSearch) {
		this.enableFullSearch = enableFullSearch;
	}

	public int getIsSmart() {
		return isSmart;
	}

	public void setIsSmart(int isSmart) {
		this.isSmart = isSmart;
	}

	public String getDataServer() {
		return dataServer;
	}

	public void setDataServer(String dataServer) {
		this.dataServer = dataServer;
	}

	/**
	 * The getter keeps the field's is prefix after get, so this property reads as getIsBreakPoint
	 * rather than isBreakPoint, unlike isHashWhole below.
	 */
	public boolean getIsBreakPoint() {
		return isBreakPoint;
	}

	public void setIsBreakPoint(boolean isBreakPoint) {
		this.isBreakPoint = isBreakPoint;
	}

	/**
	 * hashData is stored as an uninterpreted int that defaults to 0. This class never reads
	 * meaning into its value.
	 */
	public int getHashData() {
		return hashData;
	}

	public void setHashData(int hashData) {
		this.hashData = hashData;
	}

	public boolean isHashWhole() {
		return hashWhole;
	}

	public void setHashWhole(boolean hashWhole) {
		this.hashWhole = hashWhole;
	}

	public int getEnablePas() {
		return enablePas;
	}

	public void setEnablePas(int enablePas) {
		this.enablePas = enablePas;
	}

	public int getEnableReg() {
		return enableReg;
	}

	public void setEnableReg(int enableReg) {
		this.enableReg = enableReg;
	}

	public String getRegistUrl() {
		return registUrl;
	}

	public void setRegistUrl(String registUrl) {
		this.registUrl = registUrl;
	}

	/**
	 * Total space is held as a long, so values beyond the int range fit without overflow.
	 */
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMainName() {
		return mainName;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}

	public ServerBean getMainBean() {
		return mainBean;
	}

	public void setMainBean(ServerBean mainBean) {
		this.mainBean = mainBean;
	}

	public int getEnableIworld() {
		return enableIworld;
	}

	public void setEnableIworld(int enableIworld) {
		this.enableIworld = enableIworld;
	}

	public int getEnableMsgPush() {
		return enableMsgPush;
	}

	public void setEnableMsgPush(int enableMsgPush) {
		this.enableMsgPush = enableMsgPush;
	}
	
}
