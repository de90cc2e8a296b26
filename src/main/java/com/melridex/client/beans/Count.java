/*
 * Serializable bean of nine long counters. Each counter is a plain field whose getter and setter
 * store and return the value unchanged, and a counter that is never set stays 0.
 */
package com.melridex.client.beans;

import java.io.Serializable;

/**
 * 占用空间的json实体
 *
 */
public class Count implements Serializable{

	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible. Changing it makes those stored instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5529202689263508508L;
	
	private long contacts;

	private long images;
	
	private long videoes;

	private long smses;
	
	private long documents;
	
	private long files;
	
	private long extend;
	
	private long extend2;
	
	private long shares;

	public long getContacts() {
		return contacts;
	}

	public void setContacts(long contacts) {
		this.contacts = contacts;
	}
	
	public long getImages() {
		return images;
	}

	public void setImages(long images) {
		this.images = images;
	}
	
	public long getVideoes() {
		return videoes;
	}

	public void setVideoes(long videoes) {
		this.videoes = videoes;
	}

	public long getSmses() {
		return smses;
	}

	public void setSmses(long smses) {
		this.smses = smses;
	}
	
	public long getDocuments() {
		return documents;
	}

	public void setDocuments(long documents) {
		this.documents = documents;
	}

	public long getFiles() {
		return files;
	}

	public void setFiles(long files) {
		this.files = files;
	}
	
	public long getExtend() {
		return extend;
	}

	public void setExtend(long extend) {
		this.extend = extend;
	}
	
	public long getExtend2() {
		return extend2;
	}

	public void setExtend2(long extend2) {
		this.extend2 = extend2;
	}

	public long getShares() {
		return shares;
	}

	public void setShares(long shares) {
		this.shares = shares;
	}

}
