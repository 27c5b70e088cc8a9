/*
 * Checked exception for an invalid connection, with an optional detail message.
 */
package com.bellazo.common.io.exception;

/**
 * 无效链接异常
 * 
 */
public class InvalidConnectionException extends Exception {

	public InvalidConnectionException() {
		super();
	}

	public InvalidConnectionException(String msg) {
		super(msg);
	}

}
