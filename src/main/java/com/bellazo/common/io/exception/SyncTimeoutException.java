/*
 * Sync timeout exception; since it extends TimeoutException, a catch for standard timeouts also
 * catches it.
 */
package com.bellazo.common.io.exception;

import java.util.concurrent.TimeoutException;

/**
 * 同步超时异常
 * 
 * 
 */
public class SyncTimeoutException extends TimeoutException {

	public SyncTimeoutException() {
		super();
	}

	public SyncTimeoutException(String msg) {
		super(msg);
	}
}
