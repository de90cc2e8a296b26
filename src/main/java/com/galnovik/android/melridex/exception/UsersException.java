/*
 * Checked exception for user errors; its constructors pass message and cause unchanged to
 * Exception.
 */
package com.galnovik.android.melridex.exception;

public class UsersException extends Exception{

	private static final long serialVersionUID = -1578466089169334162L;

	public UsersException() {
		super();
	}
	
	public UsersException(String detailMessage){
		super(detailMessage);
	}
	
	public UsersException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public UsersException(Throwable throwable){
		super(throwable);
	}
}
