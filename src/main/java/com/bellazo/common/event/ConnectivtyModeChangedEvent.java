/*
 * Event carrying the new ConnectivtyMode value; the mode is stored without checks, so it may be
 * null.
 */
package com.bellazo.common.event;

import com.bellazo.common.service.ConnectivtyMode;

public class ConnectivtyModeChangedEvent extends AbsEvent {
	private ConnectivtyMode mode;

	public ConnectivtyModeChangedEvent(ConnectivtyMode mode) {
		this.mode = mode;
	}

	public ConnectivtyMode getMode() {
		return mode;
	}
}
