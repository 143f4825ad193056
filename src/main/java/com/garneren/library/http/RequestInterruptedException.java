/*
 * Checked exception that carries a message describing why request handling stopped.
 */
package com.garneren.library.http;

public class RequestInterruptedException extends Exception{

	private static final long serialVersionUID = 1L;
	String msg;
	public RequestInterruptedException(){
		super();
	}
	
	public RequestInterruptedException(String msg){
		this.msg = msg;
	}
	
	/**
	 * Returns the stored msg rather than Throwable's own message, so it is null after the no-arg
	 * constructor.
	 */
	@Override
	public String getMessage() {
		return msg;
	}
}
