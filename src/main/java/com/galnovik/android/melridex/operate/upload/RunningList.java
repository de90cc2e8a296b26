/*
 * Process-wide holder for in-progress transfers, reached through the instance returned by
 * getInstance(). It keeps three insertion-ordered maps for uploads, downloads and other work, plus
 * the outcome of the most recent upload. The getters return the map fields themselves, so every
 * caller reads and changes the same shared state. destroy() empties all three maps at once.
 */
package com.galnovik.android.melridex.operate.upload;

import android.widget.TextView;

import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RunningList {
	private LinkedHashMap<String, Details> multiUploadList = new LinkedHashMap<String, Details>();
	private LinkedHashMap<String, Details> multiDownlaodList = new LinkedHashMap<String, Details>();
	private LinkedHashMap<String, Object[]> multiOtherList = new LinkedHashMap<String, Object[]>();
	private Details wpsDetail;
	/**
	 * Created when the class loads, so getInstance() never returns null.
	 */
	static RunningList _instance = new RunningList();

	public enum UploadStatus {
		/**
		 * 成功
		 */
		SUCCESS,
		/**
		 * 失败，权限不足
		 */
		FILED_BY_PERMISSION,
		/**
		 * 失败，其他错误
		 */
		FILED_OTHER

	}

	public void setUploadMultiNum(int num) {
		
	}
	
	/**
	 * 最近一次上传状态
	 */
	private UploadStatus lastUploadStatus = UploadStatus.SUCCESS;

	/**
	 * The status starts as SUCCESS until a caller records another outcome; destroy() does not
	 * reset it.
	 */
	public void setLastUploadStatus(UploadStatus lastUploadStatus) {
		this.lastUploadStatus = lastUploadStatus;
	}

	public UploadStatus getLastUploadStatus() {
		return lastUploadStatus;
	}

	private TextView mTopMultiNum;

	public static RunningList getInstance() {
		return _instance;
	}

	private String wpsPackage;

	public void setWpsDetails(Details inDetail) {
		wpsDetail = inDetail;
	}

	public String getwpsPackage() {
		return wpsPackage;
	}

	public LinkedHashMap<String, Details> getMultiUploadList() {
		return multiUploadList;
	}

	public LinkedHashMap<String, Details> getMultiDownloadList() {
		return multiDownlaodList;
	}

	/**
	 * Keyed by hash; removing a key that is absent leaves the map unchanged.
	 */
	public void removeMultiDownloadList(String hash) {
		multiDownlaodList.remove(hash);
	}

	public void setMultiUploadList(ArrayList<Details> inList) {
		multiUploadList.clear();
		int len = inList.size();
		for (int i = 0; i < len; i++) {
			Details de = inList.get(i);
		}
	}

	public LinkedHashMap<String, Object[]> getMultiOtherList() {
		return multiOtherList;
	}

	public void removeMultiOtherList(String key) {
		multiOtherList.remove(key);
	}

	public void removeMultiUploadList(String key) {
		multiUploadList.remove(key);
	}

	/**
	 * Clears only the three maps; wpsDetail and the last upload status keep their values.
	 */
	public void destroy() {
		multiUploadList.clear();
		multiDownlaodList.clear();
		multiOtherList.clear();
	}

}
