/*
 * Requests registration of several devices at once, keeping the given list as is rather than
 * extending the single-device base event.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.IDevice;

import java.util.List;

/**
 * 设备注册请求
 * 
 * 
 */
public class RegistDevicesEvent {
	/** 此次注册的设备列表 */
	private List<IDevice> devices;

	/**
	 * 构造器
	 * 
	 * @param devices
	 */
	public RegistDevicesEvent(List<IDevice> devices) {

		this.devices = devices;
	}

	public List<IDevice> getDevices() {

		return devices;
	}
}
