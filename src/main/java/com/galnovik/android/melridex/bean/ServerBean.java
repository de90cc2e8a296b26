/*
 * A serializable server or device entry with id, name, pc, ip, a port defaulting to 80 and a
 * status defaulting to 0. Identity rests on pc alone: equals and hashCode both use only that
 * field, so a HashSet holds one bean per pc.
 */
package com.galnovik.android.melridex.bean;

import java.io.Serializable;

public class ServerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String pc;
	private String ip;
	private int port = 80;
	private int status = 0;

	public ServerBean() {

	}

	/**
	 * Builds the placeholder entry with id "add_devices". Name and ip stay null.
	 */
	public ServerBean(String info) {
		this.id = "add_devices";
		this.pc = info;
	}

	public ServerBean(String id, String info) {
		this.id = id;
		this.pc = info;
		this.name = info;
		this.ip = info;
	}

	public ServerBean(String id, final String name, final String ip,
			String pc, int port, int status) {
		this.id = id;
		this.name = name;
		if (ip.startsWith("http://") || ip.startsWith("https://")) {
			this.ip = ip;
		} else {
			this.ip = "http://" + ip;
		}
		this.pc = pc;
		this.port = port;
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		if (ip != null && !"".equals(ip)) {
			if (ip.startsWith("http://") || ip.startsWith("https://")) {
				this.ip = ip;
			} else {
				this.ip = "http://" + ip;
			}
		} else {
			this.ip = ip;
		}

	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public boolean equals(Object bean) {
		if (bean instanceof ServerBean) {
			ServerBean serverBean = (ServerBean) bean;
			// Equality needs a non-null pc on the argument that matches this pc.
			if (serverBean.getPc() != null
					&& serverBean.getPc().equals(this.pc)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return pc == null ? 0 : pc.hashCode();
	}
}
