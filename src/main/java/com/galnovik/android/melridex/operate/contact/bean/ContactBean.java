package com.galnovik.android.melridex.operate.contact.bean;

/**
 * 联系人快照记录：本地 contact id、raw id、云端 id、姓名、版本和头像（旧版同步用）。
 */
public class ContactBean {
	private long localId;
	private long rawID;
	private long remoteID;
	private String firstName;
	private String lastName;
	private int version;
	private String photoPath;
	private String photoHash;

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getRawID() {
		return rawID;
	}

	public void setRawID(long rawID) {
		this.rawID = rawID;
	}

	public long getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(long remoteID) {
		this.remoteID = remoteID;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoHash() {
		return photoHash;
	}

	public void setPhotoHash(String photoHash) {
		this.photoHash = photoHash;
	}
}
