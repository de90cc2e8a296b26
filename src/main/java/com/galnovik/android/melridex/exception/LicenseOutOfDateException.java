/*
 * Checked exception signalling an out-of-date license; each constructor only forwards its message
 * and cause to Exception.
 */
package com.galnovik.android.melridex.exception;

public class LicenseOutOfDateException extends Exception{

	private static final long serialVersionUID = 4903182434460823027L;

	public LicenseOutOfDateException() {
		super();
	}
	
	public LicenseOutOfDateException(String detailMessage){
		super(detailMessage);
	}
	
	public LicenseOutOfDateException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public LicenseOutOfDateException(Throwable throwable){
		super(throwable);
	}
}
