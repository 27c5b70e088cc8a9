/*
 * Pairs an IKey with a received IMsg; both fields are set only in the constructor and read through
 * getters.
 */
package com.bellazo.common.io.event;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.msg.IMsg;

/**
 * Message received event
 * 
 */
public class MessageReceivedEvent {

	private IKey key;
	private IMsg msg;

	public MessageReceivedEvent(IKey key, IMsg msg) {
		this.key = key;
		this.msg = msg;
	}

	public IKey getKey() {
		return key;
	}

	public IMsg getMsg() {
		return msg;
	}

}
