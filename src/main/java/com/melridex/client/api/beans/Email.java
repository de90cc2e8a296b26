package com.melridex.client.api.beans;

/**
 * 联系人邮箱。
 */
public class Email extends ContactValues {

	private static final long serialVersionUID = 1L;

}
