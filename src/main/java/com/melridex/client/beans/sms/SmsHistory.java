package com.melridex.client.beans.sms;

import java.io.Serializable;
import java.util.List;

/**
 * 短信备份历史及其条目。
 */
public class SmsHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SmsHistory> contents;

	private String updatetime;

	private String signature;

	public List<SmsHistory> getContents() {
		return contents;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getSignature() {
		return signature;
	}

}
