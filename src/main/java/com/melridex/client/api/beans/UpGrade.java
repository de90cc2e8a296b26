package com.melridex.client.api.beans;

import java.io.Serializable;

/**
 * 版本检查结果(由 checkUpGrade 从 JSON 填写)。
 */
public class UpGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	private String currentVer;

	private String require;

	private String infoCn;

	private String infoEn;

	private String path;

	private String hash;

	public String getCurrentVer() {
		return currentVer;
	}

	public void setCurrentVer(String currentVer) {
		this.currentVer = currentVer;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public String getInfoCn() {
		return infoCn;
	}

	public void setInfoCn(String infoCn) {
		this.infoCn = infoCn;
	}

	public void setInfoEn(String infoEn) {
		this.infoEn = infoEn;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

}
