package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

/**
 * /paramsdata 返回的存储地址信息(文件需先上传到 uri)。
 */
public class Source implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;

	private Map<String, Object> request;

	private Map<String, String> header;

	@SerializedName("is_breakpoint")
	private int isBreakpoint;

	private String style;

	@SerializedName("success_code")
	private String successCode;

	public String getUri() {
		return uri;
	}

	public Map<String, Object> getRequest() {
		return request;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public int getIsBreakpoint() {
		return isBreakpoint;
	}

	public String getStyle() {
		return style;
	}

	public String getSuccessCode() {
		return successCode;
	}

}
