package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * 文件/目录的元数据，也是上传、列表等接口的返回。JSON 键见各字段；modified 为毫秒时间戳。
 */
public class Entry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	private String root;

	private String hash;

	private long bytes;

	private String size;

	private long type;

	private long rev;

	private long sort;

	private long offset;

	private Long modified;

	@SerializedName("mime_type")
	private String mimeType;

	private String remark;

	private String summary;

	private String description;

	@SerializedName("is_dir")
	private boolean dir;

	@SerializedName("is_deleted")
	private boolean deleted;

	@SerializedName("thumb_exists")
	private boolean thumbExists;

	@SerializedName("thumb_upload")
	private boolean thumbUpload;

	private boolean success = true;

	@SerializedName("block_length")
	private long blockLength;

	private List<Entry> contents;

	public String getPath() {
		return path;
	}

	public String getRoot() {
		return root;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public long getBytes() {
		return bytes;
	}

	public String getSize() {
		return size;
	}

	public long getType() {
		return type;
	}

	public long getRev() {
		return rev;
	}

	public long getSort() {
		return sort;
	}

	public long getOffset() {
		return offset;
	}

	public Long getModified() {
		return modified;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getRemark() {
		return remark;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDir() {
		return dir;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isThumbExists() {
		return thumbExists;
	}

	public boolean isThumbUpload() {
		return thumbUpload;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}

	public List<Entry> getContents() {
		return contents;
	}

	/**
	 * 路径的最后一段(文件名)。
	 */
	public String fileName() {
		if (path == null) {
			return null;
		}
		int idx = path.lastIndexOf('/');
		return idx < 0 ? path : path.substring(idx + 1);
	}

}
