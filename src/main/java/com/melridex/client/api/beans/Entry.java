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

	public void setPath(String path) {
		this.path = path;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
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

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getRev() {
		return rev;
	}

	public void setRev(long rev) {
		this.rev = rev;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public Long getModified() {
		return modified;
	}

	public void setModified(Long modified) {
		this.modified = modified;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isThumbExists() {
		return thumbExists;
	}

	public void setThumbExists(boolean thumbExists) {
		this.thumbExists = thumbExists;
	}

	public boolean isThumbUpload() {
		return thumbUpload;
	}

	public void setThumbUpload(boolean thumbUpload) {
		this.thumbUpload = thumbUpload;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getBlockLength() {
		return blockLength;
	}

	public void setBlockLength(long blockLength) {
		this.blockLength = blockLength;
	}

	public List<Entry> getContents() {
		return contents;
	}

	public void setContents(List<Entry> contents) {
		this.contents = contents;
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
