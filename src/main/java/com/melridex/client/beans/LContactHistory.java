package com.melridex.client.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录2 上传下载历史；按日期分组时 contents 为该日的条目。
 */
public class LContactHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<LContactHistory> contents;

	private String date;

	private String time;

	private Summary summary;

	private String device_name;

	private int rev;

	public List<LContactHistory> getContents() {
		return contents;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public Summary getSummary() {
		return summary;
	}

	public String getDevice_name() {
		return device_name;
	}

	public int getRev() {
		return rev;
	}

}
