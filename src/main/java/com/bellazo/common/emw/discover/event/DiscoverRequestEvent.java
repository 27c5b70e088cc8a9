/*
 * Requests discovery, optionally for one IDevice; the no-argument constructor leaves the device
 * null.
 */
package com.bellazo.common.emw.discover.event;

import com.bellazo.common.device.IDevice;

public class DiscoverRequestEvent {
	private IDevice device;

	public DiscoverRequestEvent() {
		this(null);
	}

	public DiscoverRequestEvent(IDevice device) {
		this.device = device;
	}

	public IDevice getDevice() {
		return device;
	}
}
