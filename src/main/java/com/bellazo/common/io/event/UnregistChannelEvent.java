/*
 * Holds only the IKey whose channel registration is removed, set once in the constructor.
 */
package com.bellazo.common.io.event;

import com.bellazo.common.interfaces.IKey;

/**
 * 接触通道注册事件
 * 
 */
public class UnregistChannelEvent {
	
	private IKey key;

	public UnregistChannelEvent(IKey key) {
		this.key = key;
	}

	public IKey getKey() {
		return key;
	}

}
