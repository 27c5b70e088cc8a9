/*
 * Requests unregistration of one device, given directly or by key.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.DeviceManager;
import com.bellazo.common.device.IDevice;

/**
 * 设备注销请求
 * 
 * 
 */
public class UnregistDeviceEvent extends AbsDeviceEvent {

	public UnregistDeviceEvent(Object devKey) {
		// Resolves the key to a device through the DeviceManager singleton while the event is
		// being built, before it is posted.
		this(DeviceManager.getInstance().getDevice(devKey));
	}

	public UnregistDeviceEvent(IDevice device) {
		super(device);
		this.device = device;
	}

}
