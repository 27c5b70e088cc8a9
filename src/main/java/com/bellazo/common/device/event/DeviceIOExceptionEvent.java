/*
 * Pairs a device with the exception raised during its input or output, which getException returns
 * unchanged.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

/**
 * 设备IO异常事件
 * 
 * 
 */
public class DeviceIOExceptionEvent extends AbsDeviceEvent {

	/** 异常 */
	private Exception ex;

	public DeviceIOExceptionEvent(IDevice device, Exception ex) {
		super(device);
		this.ex = ex;
	}

	public Exception getException() {
		return ex;
	}
}
