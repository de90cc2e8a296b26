package com.melridex.client;

import com.melridex.client.beans.Services;

import java.util.List;

/**
 * 集群服务地址缓存(由 serviceCluster 的结果填写)。
 */
public final class ServiceCache {

	private static final ServiceCache INSTANCE = new ServiceCache();

	private volatile String apiService;
	private volatile boolean hasSuccessCluster = true;
	private volatile Integer errorRequestCount = 0;

	private ServiceCache() {
	}

	public static ServiceCache getInstance() {
		return INSTANCE;
	}

	/**
	 * @return 集群中 api 服务的地址，未知时为 null
	 */
	public String getApiService() {
		return apiService;
	}

	/**
	 * 取名为 "api" 的服务地址，没有时取第一个有地址的服务。
	 */
	public void setServiceList(List<Services> services) {
		String url = null;
		for (Services s : services) {
			if (s.getUrl() == null) {
				continue;
			}
			if ("api".equals(s.getName())) {
				url = s.getUrl();
				break;
			}
			if (url == null) {
				url = s.getUrl();
			}
		}
		apiService = url;
	}

	public boolean isHasSuccessCluster() {
		return hasSuccessCluster;
	}

	public void setHasSuccessCluster(boolean hasSuccessCluster) {
		this.hasSuccessCluster = hasSuccessCluster;
	}

	public Integer getErrorRequestCount() {
		return errorRequestCount;
	}

	public void setErrorRequestCount(int errorRequestCount) {
		this.errorRequestCount = errorRequestCount;
	}
}
