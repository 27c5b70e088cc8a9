/*
 * Base for device events: subclasses hand the device to this constructor and read it back through
 * getDevice.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

/**
 * 设备事件
 * 
 * 
 */
public abstract class AbsDeviceEvent {
	/** 设备 */
	protected IDevice device;

	public AbsDeviceEvent(IDevice device) {
		this.device = device;
	}

	public IDevice getDevice() {
		return device;
	}
}
