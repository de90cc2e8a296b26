package com.galnovik.android.melridex.operate.contact.bean;

/**
 * 待上传的本地联系人：contact id、raw id、版本、云端 id 和状态（0 新增，1 修改）（旧版同步用）。
 */
public class ContactSnapBean {
	private int localId;
	private int rawId;
	private int version;
	private int status;
	private int remoteId;

	public int getLocalId() {
		return localId;
	}

	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public int getRawId() {
		return rawId;
	}

	public void setRawId(int rawId) {
		this.rawId = rawId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}
}
