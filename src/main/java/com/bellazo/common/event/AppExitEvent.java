/*
 * Stateless event; its constructor only calls the empty AbsEvent constructor.
 */
package com.bellazo.common.event;

public class AppExitEvent extends AbsEvent {

	public AppExitEvent() {
		super();
	}
}
