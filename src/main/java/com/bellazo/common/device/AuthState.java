/*
 * Auth result of a device; Unknown is the initial state and the state after a disconnect.
 */
package com.bellazo.common.device;

public enum AuthState {
	Succes,
	Failure,
	Unknown,
}
