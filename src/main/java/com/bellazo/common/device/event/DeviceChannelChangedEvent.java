/*
 * Carries a device, the channel type it changed to, and any extra arguments as an array. getDevice
 * is overridden but returns the same inherited field.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.ChannelType;
import com.bellazo.common.device.IDevice;

/**
 * 设备通道变更事件
 * 
 * 
 */
public class DeviceChannelChangedEvent extends AbsDeviceEvent {

	/** 通道类型 */
	private ChannelType channelType = ChannelType.None;

	/** 参数 */
	private Object[] params;

	public DeviceChannelChangedEvent(IDevice device, ChannelType channelType, Object... params) {
		super(device);
		this.channelType = channelType;
		// With no trailing arguments the varargs call yields an empty array, not null.
		this.params = params;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public Object[] getParams() {
		return params;
	}
}
