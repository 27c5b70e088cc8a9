/*
 * Marks a device as selected and adds nothing beyond the base device.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

/**
 * 设备选中事件
 * 
 * 
 */
public class DeviceSelectedEvent extends AbsDeviceEvent {

	public DeviceSelectedEvent(IDevice device) {
		super(device);
	}

}
