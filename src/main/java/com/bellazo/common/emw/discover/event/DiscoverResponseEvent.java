/*
 * Event carrying one DeviceInfo; unlike the request and completed events beside it, this one
 * extends AbsEvent.
 */
package com.bellazo.common.emw.discover.event;

import com.bellazo.common.emw.discover.DeviceInfo;
import com.bellazo.common.event.AbsEvent;

public class DiscoverResponseEvent extends AbsEvent {
	private DeviceInfo devInfo;

	public DiscoverResponseEvent(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return devInfo;
	}

}
