/*
 * Stateless event with no payload, told apart from others only by its type.
 */
package com.bellazo.common.event;

public class AppInitCompletedEvent extends AbsEvent {

	public AppInitCompletedEvent() {
		super();
	}
}
