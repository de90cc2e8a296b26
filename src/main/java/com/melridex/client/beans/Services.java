package com.melridex.client.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 集群服务地址列表及其中的条目。
 */
public class Services implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Services> services;

	private String name;

	private String url;

	public List<Services> getServices() {
		return services;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
