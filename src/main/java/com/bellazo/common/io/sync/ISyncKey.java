/*
 * Supplies a string key that identifies a pending synchronous message.
 */
package com.bellazo.common.io.sync;

/**
 * 标识同步键，设备+消息ID
 * 
 *
 */
public interface ISyncKey {

	String getSyncKey();
}
