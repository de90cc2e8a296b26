/*
 * Holds one file or directory entry together with its local transfer state. Server metadata
 * arrives through the Entry constructor or setValue(Entry). setValue(Details) copies one record
 * into another, and reSet clears a record for reuse. The progress listeners write progress,
 * proValue, proSpeed and the running flag here and read status to decide whether a transfer keeps
 * running, waits or stops. equals and hashCode identify a record by its path, ignoring case,
 * together with fileType.
 */
package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.util.PathUtils;
import com.melridex.client.api.beans.Entry;

import java.io.File;
import java.util.Date;

public class Details extends StandResult {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to -1; the back-up-level constructor sets 0.
	 */
	private int id = -1;
	private int parentID = 0;
	private String path = null;// 文件或目录的绝对路径
	private String name = null;
	private String root = null;
	private String hash = "";
	private long size = 0; // 文件或目录的大小
	private String version = null; // 文件版本号
	private long modifyTime = 0; // 最后一次修改时间
	private String mimeType = null; // 文件的mineType，不是目录的时候需要
	private long fileType = 0; // 0代表文件 1目录 2子目录
	private boolean isDelete = false; // 是否已经被删除
	private String icon = null; // metadata为文件的时候，如果是则默认的文件类型
	private boolean thumbExists = false;
	private String latitude = null; // 纬度
	private String longitude = null; // 经度
	
	private String thumbnail = null; //缓存或下载后截图本地路径
	
	/**
	 * Defaults to 1. The download and upload listeners map a value of 7 to STOP and a value of 6
	 * to WAIT.
	 */
	private int status = 1; //状态  【2 下载 3下载进行中 4下载成功5下载失败6下载等待7下载停止8上传9上传进行中10上传成功11上传失败12上传等待13上传停止 【0 等待 1 开始 2 结束】
	private String objectPath = null;	//系统中对象的绝对路径
	
	private boolean hasUI = false;
	private boolean isSpecial=false;

	private int progress;
	private boolean isRunning = false;
	/**
	 * For downloads, DownProListener reads this at construction as the offset from which to
	 * resume.
	 */
	private long proValue;// 当前上传成功的字节
	public long getProValue() {
		return proValue;
	}

	public void setProValue(long proValue) {
		this.proValue = proValue;
	}

	private String proDescription;
	private long proSpeed;// 当前上传/下载速度

	public long getProSpeed() {
		return proSpeed;
	}

	public void setProSpeed(long proSpeed) {
		// Zero or negative readings are ignored, so the last positive speed stays visible; for
		// example, a reading of 0 after 40 leaves 40.
		if(proSpeed>0)
			this.proSpeed = proSpeed;
	}

	private int oldStatus = 0;
	private boolean itemClick = false;
	private int row = 0;
	private long sort = 0;
	private boolean editWps = false;

	private String remark = "";

	// 设置目录类型
	/*
	 * -1 相片(截图) 0 视频(录制) 1 音乐 2 文档 3 apk(文件系统) 4 文件(默认) 5 背面 6 更多
	 */
	private int dirType = 4;
	/**
	 * @return the editWps
	 */
	public boolean isEditWps() {
		return editWps;
	}

	/**
	 * @param editWps the editWps to set
	 */
	public void setEditWps(boolean editWps) {
		this.editWps = editWps;
	}

	/**
	 * @return the sort
	 */
	public long getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(long sort) {
		this.sort = sort;
	}

	/**
	 * setValue(Entry) sets these to the current name and path, so any pending rename values are
	 * replaced.
	 */
	private String newName = null;
	private String newPath = null;

	/**
	 * 上传文件类型
	 */
	private int uploadType = 0;// 默认普通上传，1为关联上传
	
	/**
	 * 用于显示项目同步删除状态
	 * 是否显示删除状态 0 不显示 1 转圈 2 点赞 3 勾叉
	 */
	private int showStatus =0;
	
	
	private String summary = null;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isSpecial() {
		return isSpecial;
	}

	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * @return the proDescription
	 */
	public String getProDescription() {
		return proDescription;
	}

	/**
	 * @param proDescription
	 *            the proDescription to set
	 */
	public void setProDescription(String proDescription) {
		this.proDescription = proDescription;
	}

	public boolean isThumbExists() {
		return thumbExists;
	}

	public void setThumbExists(boolean thumbExists) {
		this.thumbExists = thumbExists;
	}

	public String getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(String temp) {
		this.objectPath = temp;
	}

	public boolean hasUI() {
		return hasUI;
	}

	public void setUI(boolean hasUI) {
		this.hasUI = hasUI;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int id) {
		this.parentID = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setOldStatus(int status) {
		this.oldStatus = status;
	}

	public int getOldStatus() {
		return oldStatus;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getFileType() {
		return fileType;
	}

	public void setFileType(long fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
	    // Paths are normalised through PathUtils.replacePath only here and in setThumbnail; the
	    // constructors and both setValue methods assign path directly.
	    this.path = PathUtils.replacePath(path);
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getRoot() {
		return root;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean delete) {
		this.isDelete = delete;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getHash() {
		return hash;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String mLatitude) {
		this.latitude = mLatitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String mLongitude) {
		this.longitude = mLongitude;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
	    // Setting a thumbnail also re-normalises the existing path.
	    this.path = PathUtils.replacePath(this.path);
		this.thumbnail = thumbnail;
	}

	public boolean isClick() {
		return itemClick;
	}

	public void setClick(boolean is) {
		this.itemClick = is;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getDirType() {
		return dirType;
	}

	public void setDirType(int dirType) {
		this.dirType = dirType;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}

	public void setValue(Entry entry) {

		// A null path, root, hash, mime type or modified time from the entry leaves the current
		// value in place, while size, type, flags, sort, remark and summary are always
		// overwritten.
		if (null != entry.getPath())
			this.path = entry.getPath();
		if (null != entry.getRoot())
			this.root = entry.getRoot();
		if (null != entry.getHash())
			this.hash = entry.getHash();
		this.size = entry.getBytes();
		this.fileType = entry.getType();
		this.isDelete = entry.isDeleted();
		this.thumbExists = entry.isThumbExists();
		// A revision of 0 is stored as a null version, and any other revision as its decimal text.
		if (entry.getRev() == 0)
			this.version = null;
		else {
			this.version = String.valueOf(entry.getRev());
		}
		if (null != entry.getMimeType())
			this.mimeType = entry.getMimeType();
		if (null != entry.getModified())
			this.modifyTime = (new Date(entry.getModified()).getTime());
		this.sort = entry.getSort();
		this.remark = entry.getRemark();
		this.summary = entry.getSummary();
		// The name is derived from the final path segment, so a null path at this point throws
		// from new File.
		setNameByPath();
		this.newName=this.name;
		this.newPath=this.path;
	}

	public Details() {

	}

	/**
	 * Unlike setValue(Entry), this copies every entry field unconditionally, and it leaves newName
	 * and newPath null.
	 */
	public Details(Entry entry) {
		this.path = entry.getPath();
		this.root = entry.getRoot();
		this.hash = entry.getHash();
		this.size = entry.getBytes();
		this.fileType = entry.getType();
		this.thumbExists = entry.isThumbExists();
		this.isDelete = entry.isDeleted();
		this.mimeType = entry.getMimeType();
		if (entry.getRev() == 0)
			this.version = null;
		else {
			this.version = String.valueOf(entry.getRev());
		}
		this.modifyTime = (new Date(entry.getModified()).getTime());
		this.sort = entry.getSort();
		this.remark = entry.getRemark();
		this.summary = entry.getSummary();
		setNameByPath();
	}

	/**
	 * The name is not derived here, so getName returns null until setNameByPath or setName is
	 * called. The int modifyTime is widened to long.
	 */
	public Details(String path, String root, String hash, long size,
			int createTime, int modifyTime, String mimeType, boolean isThumbExists) {
		this.path = path;
		this.root = root;
		this.hash = hash;
		this.size = size;
		this.modifyTime = modifyTime;
		this.mimeType = mimeType;
		this.thumbExists = isThumbExists;
	}

	/**
	 * 
	 * [相册上一级图标]
	 */
	public Details(String path, String thumbnail) {
		// Builds the fixed "back_up_level" item: id 0, the root "melridex" and fileType 1, which
		// marks a directory.
		this.id = 0;
		this.path = path;
		this.root = "melridex";
		this.icon = "back_up_level";
		this.thumbnail = thumbnail;
		this.fileType = 1;
	}

	/**
	 * Copies most fields and the StandResult state. id, version, status, oldStatus, isSpecial,
	 * hasUI, sort, dirType, uploadType and showStatus keep this record's own values. proSpeed is
	 * assigned directly, so a source speed of 0 is copied, bypassing the positive-only rule of
	 * setProSpeed.
	 */
	public void setValue(Details upload) {
		this.name = upload.getName();
		this.path = upload.getPath();
		this.root = upload.getRoot();
		this.hash = upload.getHash();
		this.size = upload.getSize();
		this.parentID = upload.getParentID();
		this.modifyTime = upload.getModifyTime();
		this.mimeType = upload.getMimeType();
		this.fileType = upload.getFileType();
		this.isDelete = upload.isDelete();
		this.icon = upload.getIcon();
		this.objectPath = upload.getObjectPath();
		this.itemClick = upload.isClick();
		this.latitude = upload.getLatitude();
		this.longitude = upload.getLongitude();
		this.thumbnail = upload.getThumbnail();
		this.progress = upload.getProgress();
		this.row = upload.getRow();
		this.thumbExists = upload.isThumbExists();
		this.proValue = upload.getProValue();
		this.proDescription = upload.getProDescription();
		this.proSpeed = upload.getProSpeed();
		this.editWps = upload.isEditWps();
		this.isRunning = upload.isRunning();
		this.remark = upload.getRemark();

		this.newPath = upload.getNewPath();
		this.newName = upload.getNewName();
		
		this.summary = upload.getSummary();
		
		this.setSuccess(upload.hasSuccess());
		this.setCode(upload.getCode());
		this.setMsg(upload.getMsg());
		this.setSession(upload.getSession());
	}

	/**
	 * Clears a record for reuse. Status returns to 1, but hash and remark become null rather than
	 * their empty-string defaults. id, parentID, version, thumbExists, isRunning, oldStatus, row,
	 * sort, dirType, uploadType and showStatus are left unchanged.
	 */
	public void reSet() {
		this.path = null;
		this.root = null;
		this.name = null;
		this.hash = null;
		this.size = 0;
		this.modifyTime = 0;
		this.mimeType = null;
		this.fileType = 0;
		this.isDelete = false;
		this.icon = null;
		this.objectPath = null;
		this.status = 1;
		this.latitude = null;
		this.longitude = null;
		this.thumbnail = null;
		this.progress = 0;
		this.itemClick = false;
		this.proValue = 0;
		this.proDescription = null;
		this.proSpeed = 0;
		this.editWps = false;
		this.remark = null;
		this.newPath = null;
		this.newName = null;
		this.summary = null;
		
		this.setSuccess(false);
		this.setCode(0);
		this.setMsg(null);
		this.setSession(null);
	}

	public void setNameByUrl() {
		// Takes the name from objectPath's last segment; a null objectPath throws from new File.
		File file = new File(getObjectPath());
		this.name = file.getName();
	}

	public void setNameByPath() {
		File file = new File(path);
		this.name = file.getName();
	}

	public int getUploadType() {
		return uploadType;
	}

	public void setUploadType(int uploadType) {
		this.uploadType = uploadType;
	}

	public int getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(int showStatus) {
		this.showStatus = showStatus;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof Details){
			Details obj = (Details)o;
			// Example: "/A/b.txt" and "/a/B.TXT" with the same fileType are equal. A null path on
			// this object, or any mismatch, falls back to StandResult's equals.
			if(path != null && path.equalsIgnoreCase(obj.getPath()) && fileType == obj.getFileType()){
				return true;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Matches equals: the path ignoring case, together with fileType.
		if (path == null)
			return super.hashCode();
		int h = 0;
		for (int i = 0; i < path.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		// fileType is folded the same way Long.hashCode folds a long, combining its high and low
		// 32 bits.
		return 31 * h + (int) (fileType ^ (fileType >>> 32));
	}
}
