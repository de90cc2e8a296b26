package com.melridex.client;

import com.google.gson.JsonParseException;
import com.melridex.client.api.Context;
import com.melridex.client.api.net.RequestAndResponse;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexParseException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.Session;


import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送 REST 请求的工具。
 * <ul>
 * <li>URL：host + "/api.php/" + 版本 + 路径(各段 UTF-8 编码) + "?" + 参数；会话已登录时参数后附 access_token。</li>
 * <li>GET 的参数在 URL 上；POST 的参数以 application/x-www-form-urlencoded(UTF-8) 放在请求体中。值为 null 的参数不发送。</li>
 * <li>request / requestJson / streamRequest 遇到非 2xx 状态抛出 MelridexServerException(error = 状态码)；
 * 网络错误抛出 MelridexIOException。execute 本身不检查状态码。</li>
 * </ul>
 */
public class RESTUtility {

	public enum RequestMethod {
		GET, POST
	}

	private RESTUtility() {
	}

	/**
	 * 发送请求并把返回的 JSON 解析为 cls。
	 */
	public static <T> T request(RequestMethod method, String host, String path, int apiVersion,
			String[] params, Session session, Class<T> cls) throws MelridexException {
		return parseAsBean(streamRequest(method, host, path, apiVersion, params, session).response, cls);
	}

	/**
	 * 发送请求并把返回的 JSON 解析为 type(如 TypeToken 给出的泛型类型)。
	 */
	public static <T> T request(RequestMethod method, String host, String path, int apiVersion,
			String[] params, Session session, Type type) throws MelridexException {
		return parseAsBean(streamRequest(method, host, path, apiVersion, params, session).response, type);
	}

	/**
	 * 发送请求并返回 JSON 对象；返回体为空时为 null。
	 */
	public static JSONObject requestJson(RequestMethod method, String host, String path, int apiVersion,
			String[] params, Session session) throws MelridexException {
		return parseAsJSON(streamRequest(method, host, path, apiVersion, params, session).response);
	}

	/**
	 * 发送请求，返回未读取的响应(调用者负责读取并关闭)。
	 */
	public static RequestAndResponse streamRequest(RequestMethod method, String host, String path,
			int apiVersion, String[] params, Session session) throws MelridexException {
		HttpRequestBase req;
		if (method == RequestMethod.GET) {
			req = new HttpGet(buildURL(host, apiVersion, path, params, session));
		} else {
			HttpPost post = new HttpPost(buildURL(host, apiVersion, path, null, session));
			if (params != null && params.length >= 2) {
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				for (int i = 0; i + 1 < params.length; i += 2) {
					if (params[i + 1] != null) {
						form.add(new BasicNameValuePair(params[i], params[i + 1]));
					}
				}
				post.setEntity(new UrlEncodedFormEntity(form, org.apache.http.Consts.UTF_8));
			}
			req = post;
		}
		session.sign(req);
		HttpResponse response = execute(session, req);
		int code = response.getStatusLine().getStatusCode();
		if (code < 200 || code >= 300) {
			MelridexServerException e = new MelridexServerException(response);
			req.abort();
			throw e;
		}
		return new RequestAndResponse(req, response);
	}

	/**
	 * 组装接口地址。host 为 http://host:port，path 以 "/" 开头，params 名值交替(可为 null)。
	 */
	public static String buildURL(String host, int apiVersion, String path, String[] params, Session session) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		StringBuilder url = new StringBuilder();
		url.append(host).append("/api.php/").append(apiVersion);
		for (String seg : path.substring(1).split("/", -1)) {
			url.append('/').append(encode(seg));
		}
		String query = urlencode(params);
		AccessTokenPair pair = session == null ? null : session.getAccessTokenPair();
		if (pair != null && pair.key != null) {
			String token = "access_token=" + encode(pair.key);
			query = query.length() == 0 ? token : query + "&" + token;
		}
		if (query.length() > 0) {
			url.append('?').append(query);
		}
		return url.toString();
	}

	/**
	 * 在存储地址后附加参数。
	 */
	public static String buildS3Url(String url, String[] params) {
		String query = urlencode(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * 用会话的默认超时执行请求。
	 */
	public static HttpResponse execute(Session session, HttpUriRequest req) throws MelridexException {
		return execute(session, req, -1);
	}

	/**
	 * 执行请求，不检查状态码。
	 * 
	 * @param socketTimeoutMs 读取超时(毫秒)，小于 0 时用会话的超时
	 */
	public static HttpResponse execute(Session session, HttpUriRequest req, int socketTimeoutMs)
			throws MelridexException {
		if (socketTimeoutMs >= 0 && req instanceof HttpRequestBase) {
			int timeOut = session.getTimeOut();
			((HttpRequestBase) req).setConfig(RequestConfig.custom()
					.setConnectTimeout(timeOut)
					.setSocketTimeout(socketTimeoutMs)
					.build());
		}
		try {
			return session.getHttpClient().execute(req);
		} catch (IOException e) {
			throw new MelridexIOException(e);
		}
	}

	/**
	 * 读取响应体并按 JSON 解析为 cls(不检查状态码)。
	 */
	public static <T> T parseAsBean(HttpResponse response, Class<T> cls) throws MelridexException {
		return parseAsBean(response, (Type) cls);
	}

	/**
	 * 读取响应体并按 JSON 解析为 type(不检查状态码)。响应体为空时返回 null。
	 */
	public static <T> T parseAsBean(HttpResponse response, Type type) throws MelridexException {
		String body = readBody(response);
		if (body == null || body.trim().length() == 0) {
			return null;
		}
		try {
			return Context.GSON_INSTANCE.fromJson(body, type);
		} catch (JsonParseException e) {
			throw new MelridexParseException("bad JSON reply: " + e.getMessage());
		}
	}

	/**
	 * 读取响应体并解析为 JSON 对象(不检查状态码)。响应体为空时返回 null。
	 */
	public static JSONObject parseAsJSON(HttpResponse response) throws MelridexException {
		String body = readBody(response);
		if (body == null || body.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new MelridexParseException("bad JSON reply: " + e.getMessage());
		}
	}

	private static String readBody(HttpResponse response) throws MelridexException {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			throw new MelridexIOException(e);
		}
	}

	private static String urlencode(String[] params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("Params must have an even number of elements.");
		}
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(params[i])).append('=').append(encode(params[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
