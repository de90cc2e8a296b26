package com.galnovik.android.melridex.common;

import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:当前浏览的云端目录导航(单例)
 * 保存当前目录、目录栈、待添加/删除的列表项和拍照/录像的本地文件路径。
 */
public class LocalNavigation {

	private static LocalNavigation instance = null;

	/** 当前目录 */
	private Details currentDetails;
	/** 目录栈, 第一个为根目录 */
	private List<Details> navigations = new ArrayList<Details>();
	/** 其他界面新加的项目, 回到列表时加入 */
	private List<Details> addList = new ArrayList<Details>();
	/** 其他界面删除的项目, 回到列表时移除 */
	private List<Details> deleteList = new ArrayList<Details>();
	/** 拍照或录像保存的本地文件 */
	private String mediaPath;

	private LocalNavigation() {
	}

	public static synchronized LocalNavigation getInstance() {
		if (instance == null) {
			instance = new LocalNavigation();
		}
		return instance;
	}

	public Details getCurrentDetails() {
		return currentDetails;
	}

	public void setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
	}

	public List<Details> getNavigations() {
		return navigations;
	}

	public List<Details> getAddList() {
		return addList;
	}

	public List<Details> getDeleteList() {
		return deleteList;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
}
