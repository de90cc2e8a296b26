package com.melridex.client.exception;


import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 服务器返回非2xx状态时抛出，error 为 HTTP 状态码。
 * 错误体形如 {"error":"<msg>","code":<status>}。
 */
public class MelridexServerException extends MelridexException {

	private static final long serialVersionUID = 1L;

	/** HTTP 状态码(或调用者给定的代码) */
	public int error;

	/** 服务器返回的错误说明，没有时为 null */
	private String reason;

	public MelridexServerException(int error) {
		super("server error " + error);
		this.error = error;
	}

	public MelridexServerException(HttpResponse response) {
		this(response.getStatusLine().getStatusCode());
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				String body = EntityUtils.toString(entity, "UTF-8");
				JSONObject json = new JSONObject(body);
				reason = json.optString("error", null);
			} catch (Exception e) {
				// 错误体不是 JSON 时只保留状态码
			}
		}
	}

	@Override
	public String getMessage() {
		return reason == null ? super.getMessage() : "server error " + error + ": " + reason;
	}
}
