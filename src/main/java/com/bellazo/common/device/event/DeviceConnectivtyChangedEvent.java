/*
 * Carries a device and a flag telling whether it is now connected, set once at construction and
 * read through isConnected.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

/**
 * 设备连接状态变更事件
 * 
 * 
 */
public class DeviceConnectivtyChangedEvent extends AbsDeviceEvent {
	/** 是否已经连接 */
	private boolean isConnected;

	public DeviceConnectivtyChangedEvent(IDevice device, boolean isConnected) {
		super(device);
		this.isConnected = isConnected;
	}

	public boolean isConnected() {
		return isConnected;
	}
}
