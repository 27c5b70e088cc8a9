/*
 * Carries an IKey and whether its connection is now up; both are set only in the constructor and
 * read through getters.
 */
package com.bellazo.common.io.event;

import com.bellazo.common.interfaces.IKey;

/**
 * 通道链接建立情况改变事件
 * 
 */
public class ConnectorChangedEvent {

	private IKey key;
	private boolean isConnected;

	public ConnectorChangedEvent(IKey key, boolean isConnected) {
		this.key = key;
		this.isConnected = isConnected;
	}

	public IKey getKey() {
		return key;
	}

	public boolean isConnected() {
		return isConnected;
	}

}
