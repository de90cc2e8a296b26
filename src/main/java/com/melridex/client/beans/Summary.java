/*
 * Serializable bean with three int fields and plain accessors.
 */
package com.melridex.client.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 更新所需要的version和数目返回
 *
 */
public class Summary implements Serializable{

	private static final long serialVersionUID = -4881140031318579444L;
	
	/**
	 * Gson fills addCount from the JSON key add_count, while count and rev match keys of their own
	 * names.
	 */
	@SerializedName("add_count")
	private int addCount;
	
	private int count;

	private int rev;

	public int getAddCount() {
		return addCount;
	}

	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRev() {
		return rev;
	}

	public void setRev(int rev) {
		this.rev = rev;
	}
	
}
