package com.melridex.client.api.beans;

/**
 * 联系人网址。
 */
public class Url extends ContactValues {

	private static final long serialVersionUID = 1L;

}
