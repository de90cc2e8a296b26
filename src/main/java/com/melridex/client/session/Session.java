package com.melridex.client.session;

import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 会话：服务器地址、访问类型、令牌，以及发请求用的 HttpClient。
 * 已登录(有 access token)时，sign 给请求加上 "Authorization: Bearer &lt;token&gt;"，
 * RESTUtility.buildURL 还会在 URL 上附加 access_token 参数。
 */
public abstract class Session {

	/**
	 * 访问类型，toString() 是接口路径中的根目录名。
	 */
	public enum AccessType {
		APP_FOLDER("app_folder");

		private final String urlPart;

		AccessType(String urlPart) {
			this.urlPart = urlPart;
		}

		@Override
		public String toString() {
			return urlPart;
		}
	}

	/**
	 * HTTP 代理。
	 */
	public static final class ProxyInfo {
		public final String host;
		public final int port;

		public ProxyInfo(String host, int port) {
			this.host = host;
			this.port = port;
		}
	}

	private static final int DEFAULT_TIMEOUT_MS = 30000;

	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	private volatile AccessTokenPair accessTokenPair;
	private volatile String apiServer;
	private ProxyInfo proxyInfo;
	private int timeOut = DEFAULT_TIMEOUT_MS;
	private HttpClient client;

	protected Session(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		if (appKeyPair == null) {
			throw new IllegalArgumentException("'appKeyPair' must be non-null");
		}
		if (type == null) {
			throw new IllegalArgumentException("'type' must be non-null");
		}
		this.appKeyPair = appKeyPair;
		this.accessType = type;
		this.accessTokenPair = accessTokenPair;
	}

	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	/**
	 * 有 access token 即为已登录。
	 */
	public boolean isLinked() {
		AccessTokenPair pair = accessTokenPair;
		return pair != null && pair.key != null;
	}

	/**
	 * 清除本地令牌。
	 */
	public void unlink() {
		accessTokenPair = null;
	}

	/**
	 * API 服务器地址，形如 http://host:port。
	 */
	public String getAPIServer() {
		return apiServer;
	}

	/**
	 * 集群入口服务器地址(与 API 服务器相同)。
	 */
	public String getAPIEntryServer() {
		return apiServer;
	}

	public void setAPISERVER(String apiServer) {
		this.apiServer = apiServer;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public synchronized void setProxyInfo(ProxyInfo proxyInfo) {
		this.proxyInfo = proxyInfo;
		client = null;
	}

	/**
	 * @param timeOut 连接及读取超时(毫秒)
	 */
	public synchronized void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
		client = null;
	}

	public synchronized int getTimeOut() {
		return timeOut;
	}

	/**
	 * 给发往 API 服务器的请求签名。
	 */
	public void sign(HttpUriRequest request) {
		AccessTokenPair pair = accessTokenPair;
		if (pair != null && pair.key != null) {
			request.setHeader("Authorization", "Bearer " + pair.key);
		}
	}

	/**
	 * 发往存储地址(Source.uri)的请求只带服务器给出的头。
	 */
	public void signSource(HttpPut request, Map<String, String> header) {
		if (header == null) {
			return;
		}
		for (Map.Entry<String, String> e : header.entrySet()) {
			request.setHeader(e.getKey(), e.getValue());
		}
	}

	/**
	 * 共用的 HttpClient(连接池)，代理或超时改变后重建。
	 * 只注册 http：HttpClient 的 SSL 工厂与 Android 自带的旧 org.apache.http.conn.ssl 类冲突。
	 */
	public synchronized HttpClient getHttpClient() {
		if (client == null) {
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.build());
			cm.setMaxTotal(100);
			cm.setDefaultMaxPerRoute(50);
			HttpClientBuilder builder = HttpClientBuilder.create()
					.setConnectionManager(cm)
					.setDefaultRequestConfig(RequestConfig.custom()
							.setConnectTimeout(timeOut)
							.setSocketTimeout(timeOut)
							.build());
			if (proxyInfo != null && proxyInfo.host != null && proxyInfo.host.length() > 0) {
				builder.setProxy(new HttpHost(proxyInfo.host, proxyInfo.port));
			}
			client = builder.build();
		}
		return client;
	}
}
