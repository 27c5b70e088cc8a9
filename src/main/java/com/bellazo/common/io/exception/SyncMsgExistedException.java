/*
 * Checked exception about sync messages, built with or without a detail message.
 */
package com.bellazo.common.io.exception;

/**
 * 同步消息异常
 * 
 */
public class SyncMsgExistedException extends Exception {

	public SyncMsgExistedException() {
		super();
	}

	public SyncMsgExistedException(String msg) {
		super(msg);
	}

}
