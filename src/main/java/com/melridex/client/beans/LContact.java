package com.melridex.client.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录2 的数据包及其中的联系人条目。action 1 表示远端已删除。
 */
public class LContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<LContact> contents;

	private int rev;

	private int cid;

	private int rid;

	private int action;

	private int ignore;

	private String vcard;

	private String vhash;

	public List<LContact> getContents() {
		return contents;
	}

	public int getRev() {
		return rev;
	}

	public void setRev(int rev) {
		this.rev = rev;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public int getAction() {
		return action;
	}

	public int getIgnore() {
		return ignore;
	}

	public String getVcard() {
		return vcard;
	}

	public void setVcard(String vcard) {
		this.vcard = vcard;
	}

	public String getVhash() {
		return vhash;
	}

	public void setVhash(String vhash) {
		this.vhash = vhash;
	}

}
