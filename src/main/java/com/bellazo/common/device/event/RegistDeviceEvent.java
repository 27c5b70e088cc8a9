/*
 * Requests registration of one device, optionally with its parameters.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;
import com.bellazo.common.device.IDeviceParams;

/**
 * 设备注册请求
 * 
 * 
 */
public class RegistDeviceEvent extends AbsDeviceEvent {

	private IDeviceParams devParams;

	public RegistDeviceEvent(IDevice device) {
		// Delegates with null parameters, so getDeviceParams returns null for events built this
		// way.
		this(device, null);
	}

	public RegistDeviceEvent(IDevice device, IDeviceParams devParams) {
		super(device);
		this.devParams = devParams;
	}

	public IDeviceParams getDeviceParams() {
		return this.devParams;
	}
}
