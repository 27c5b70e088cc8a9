/*
 * Pairs an IKey with an IMsg to be sent; both are set in the constructor and read through getters.
 */
package com.bellazo.common.io.event;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.msg.IMsg;

/**
 * Message sending event
 * 
 * 
 */
public class SendMessageEvent {

	private IKey key;
	private IMsg msg;

	public SendMessageEvent(IKey key, IMsg msg) {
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
