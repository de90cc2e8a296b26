/*
 * Checked exception for device errors whose four constructors pass message and cause straight to
 * Exception.
 */
package com.galnovik.android.melridex.exception;

public class DevicesException extends Exception{

	private static final long serialVersionUID = -4182067192788046834L;

	public DevicesException() {
		super();
	}
	
	public DevicesException(String detailMessage){
		super(detailMessage);
	}
	
	public DevicesException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public DevicesException(Throwable throwable){
		super(throwable);
	}
}
