/*
 * Event carrying a single visibility flag that is fixed at construction.
 */
package com.bellazo.common.event;

public class AppVisibleEvent extends AbsEvent {
	private boolean isVisible;

	public AppVisibleEvent(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return isVisible;
	}
}
