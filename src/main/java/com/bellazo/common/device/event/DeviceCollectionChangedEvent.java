/*
 * Carries a list of devices rather than one device, so it does not extend the base device event;
 * the list reference is kept and returned as given.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

import java.util.List;

/**
 * 设备集合变化事件
 * 
 * 
 */
public class DeviceCollectionChangedEvent {

	/** 设备集合 */
	private List<IDevice> collection;

	public DeviceCollectionChangedEvent(List<IDevice> collection) {
		this.collection = collection;
	}

	public List<IDevice> getCollection() {
		return collection;
	}
}
