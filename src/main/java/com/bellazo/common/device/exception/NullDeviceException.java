/*
 * Checked exception, with an optional message, raised for a device that is missing.
 */
package com.bellazo.common.device.exception;

public class NullDeviceException extends Exception {
	public NullDeviceException() {
	}

	public NullDeviceException(String msg) {
		super(msg);
	}
}
