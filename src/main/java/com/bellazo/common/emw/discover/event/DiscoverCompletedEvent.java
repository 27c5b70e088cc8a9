/*
 * Carries a set of DeviceInfo entries; the getter returns the very Set given to the constructor,
 * not a copy.
 */
package com.bellazo.common.emw.discover.event;

import com.bellazo.common.emw.discover.DeviceInfo;

import java.util.Set;

public class DiscoverCompletedEvent {
	private Set<DeviceInfo> devNodes;

	public DiscoverCompletedEvent(Set<DeviceInfo> devNodes) {
		this.devNodes = devNodes;
	}

	public Set<DeviceInfo> getDeviceInfoList() {
		return devNodes;
	}
}
