/*
 * Requests unregistration of a batch of devices, keeping the given list as is rather than
 * extending the single-device base event.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

import java.util.List;

/**
 * 批量设备注销请求
 * 
 * 
 */
public class UnregistDevicesEvent {
	/** 此次注销的设备列表 */
	private List<IDevice> devices;

	/**
	 * 构造器
	 * 
	 * @param devices
	 */
	public UnregistDevicesEvent(List<IDevice> devices) {

		this.devices = devices;
	}

	public List<IDevice> getDevices() {

		return devices;
	}
}
