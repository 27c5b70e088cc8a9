/*
 * Carries a device with its new permission state; the constructor always replaces the Unknown
 * default on the field, even with null.
 */
package com.bellazo.common.device.event;

import com.bellazo.common.device.AuthState;
import com.bellazo.common.device.IDevice;

/**
 * 设备权限状态变更事件
 * 
 * 
 */
public class DeviceAuthStateChangedEvent extends AbsDeviceEvent {

	/** 权限状态 */
	private AuthState authState = AuthState.Unknown;

	public DeviceAuthStateChangedEvent(IDevice device, AuthState authState) {
		super(device);
		this.authState = authState;
	}

	public AuthState getAuthState() {
		return authState;
	}
}
