/*
 * Pairs an IKey with an IChannel for a channel registration; the constructor sets both fields, and
 * the getters only read them.
 */
package com.bellazo.common.io.event;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.channel.IChannel;

/**
 * 注册通道事件
 * 
 */
public class RegistChannelEvent {
	
	private IKey key;
	private IChannel channel;

	public RegistChannelEvent(IKey key, IChannel channel) {
		this.key = key;
		this.channel = channel;
	}

	public IKey getKey() {
		return key;
	}

	public IChannel getChannel() {
		return channel;
	}

}
