/*
 * Holds a pending synchronous exchange: the device key, the sent IMsg, the callback, and a running
 * total of time waited. The sync key is rebuilt from the device and message keys on each call.
 */
package com.bellazo.common.io.sync.collections;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.io.sync.ISyncKey;

/**
 * 简单的标识同步键，设备+消息ID
 * 
 *
 */
public class SimpleSyncKeyNode implements ISyncKey {

	private IKey device;
	private IMsg msg;
	private IMsgCallback callback;
	private long waitTime = 0;

	public SimpleSyncKeyNode(IKey device, IMsg msg, IMsgCallback callback) {
		this.device = device;
		this.msg = msg;
		this.callback = callback;
	}

	@Override
	public String getSyncKey() {
		return createSyncKey(device, msg);
	}

	public IKey getDevice() {
		return device;
	}

	public IMsg getMsg() {
		return msg;
	}

	public IMsgCallback getCallback() {
		return callback;
	}

	/**
	 * Adds timeMills to the running total and returns the new sum; for example, three calls with
	 * 100 give 300.
	 */
	public long updateTime(int timeMills) {
		return (waitTime += timeMills);
	}

	/**
	 * 创建标识键，反馈使用标识，内部使用
	 * 
	 * @param device
	 * @param msg
	 * @return
	 */
	public static String createSyncKey(IKey device, IMsg msg) {
		// Example: device key "A" and message key 7 give "A->7".
		return String.format("%s->%s", device.getKey(), msg.getKey());
	}
}
