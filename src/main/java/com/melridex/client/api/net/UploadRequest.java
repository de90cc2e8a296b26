/*
 * Sends a prepared upload request through RESTUtility with the session and a timeout value of
 * 180000. It then reads the response in one of three ways: as an Entry, as a bean of a type the
 * caller gives, or as a success flag. All three catch the same failure: an IO error on an aborted
 * request becomes a partial-file exception, and any other IO error propagates.
 */
package com.melridex.client.api.net;

import com.melridex.client.RESTUtility;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexPartialFileException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.Session;

import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传的请求调用类
 * 
 */
public final class UploadRequest {

	private final HttpUriRequest request;
	private final Session session;

	public UploadRequest(HttpUriRequest request, Session session) {
		this.request = request;
		this.session = session;
	}

	/**
	 * 中断上传请求
	 */
	public void abort() {
		// Aborting while an upload is running turns the resulting IO failure into
		// MelridexPartialFileException(-1).
		request.abort();
	}

	/**
	 * 上传文件并解析返回的Entry
	 * @return
	 * @throws MelridexException
	 */
	public Entry upload() throws MelridexException {

		HttpResponse hresp = null;
		try {
			hresp = RESTUtility.execute(session, request, 180000);
		} catch (MelridexIOException e) {
			if (request.isAborted()) {
				throw new MelridexPartialFileException(-1);
			}
			// An IO failure on a request that was not aborted is rethrown unchanged.
			throw e;
		}

		Entry entry = new Entry();

		// response
		int code = hresp.getStatusLine().getStatusCode();
		// Only statuses 200 and 449 are parsed as an Entry. Any other status aborts the request if
		// it is still live, then throws a MelridexServerException built from the response.
		if (code == 200 || code == 449) {
			entry = RESTUtility.parseAsBean(hresp, Entry.class);
		} else {
			if (!request.isAborted()) {
				request.abort();
			}
			throw new MelridexServerException(hresp);
		}
		return entry;
	}

	/**
	 * 文件上传,直接返回解析后的响应数据
	 * 
	 * @return
	 */
	public <T> T upload(Type type,boolean flag) throws MelridexException,
			IllegalStateException, IOException {

		HttpResponse hresp = null;
		try {
			hresp = RESTUtility.execute(session, request, 180000);
		} catch (MelridexIOException e) {
			if (request.isAborted()) {
				throw new MelridexPartialFileException(-1);
			}
			throw e;
		}

		T data = null;
		// The response is parsed whatever its status code. If execute returns null, the method
		// returns null instead of throwing.
		if (hresp != null) {
			data = RESTUtility.parseAsBean(hresp, type);
		}
		return data;
	}

	/**
	 * 文件上传
	 * 
	 * @return
	 */
	public boolean upload(String parseType, String okCode)
			throws MelridexException, IllegalStateException, IOException {

		HttpResponse hresp = null;
		try {
			hresp = RESTUtility.execute(session, request, 180000);
		} catch (MelridexIOException e) {
			if (request.isAborted()) {
				throw new MelridexPartialFileException(-1);
			}
			throw e;
		}

		boolean result = false;
		// Judged on status alone: okCode "200" accepts only 200, and any other okCode accepts 200
		// or 201. This branch aborts the request once the status has been read.
		if ("code".equals(parseType)) {
			if ("200".equals(okCode)) {
				if (hresp.getStatusLine().getStatusCode() == 200) {
					result = true;
				}
			} else {
				if ((hresp.getStatusLine().getStatusCode() == 200)
						|| (hresp.getStatusLine().getStatusCode() == 201)) {
					result = true;
				}
			}
			if (!request.isAborted()) {
				request.abort();
			}
		} else {
			// The xml branch opens the body stream but parses nothing, so result stays false.
			if ("xml".equals(parseType)) {
				hresp.getEntity().getContent();
			} else {
				JSONObject json = RESTUtility.parseAsJSON(hresp);
				try {
					String ok = "1";
					// Success means the JSON status field equals the string "1". A missing or
					// non-string field is printed and leaves result false.
					result = ok.equals(json.getString("status"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both parsing branches abort the request after reading, as the code branch does.
			if (!request.isAborted()) {
				request.abort();
			}
		}
		return result;
	}

}
