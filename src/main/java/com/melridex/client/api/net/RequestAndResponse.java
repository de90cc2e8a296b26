/*
 * Pairs an HTTP request with the response it produced, both fixed at construction in public final
 * fields.
 */
package com.melridex.client.api.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/*
 * 请求和响应封装
 */
public final class RequestAndResponse {
	
	public final HttpUriRequest 	request;
	public final HttpResponse 		response;
	
	public RequestAndResponse(HttpUriRequest request, HttpResponse response) {
		this.request = request;
		this.response = response;
	}
}
