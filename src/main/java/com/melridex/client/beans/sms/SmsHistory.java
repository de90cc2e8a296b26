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

	public void setContents(List<SmsHistory> contents) {
		this.contents = contents;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
