package com.galnovik.android.melridex.bean;

import android.os.Bundle;

/**
 * 工具表格（“更多”页）中的一项：名称、图标、打开的界面和参数
 */
public class ToolsBean {

	private String key;
	private String name;
	private int icon;
	private Class<?> clazz;
	private Bundle extra;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public Bundle getExtra() {
		return extra;
	}

	public void setExtra(Bundle extra) {
		this.extra = extra;
	}
}
