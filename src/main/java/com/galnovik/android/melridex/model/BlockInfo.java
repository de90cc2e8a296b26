package com.galnovik.android.melridex.model;

/**
 * 
 * 数据块信息：块在文件中的起始位置及长度
 *
 */
public class BlockInfo {

	private long offset;

	private long count;

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
