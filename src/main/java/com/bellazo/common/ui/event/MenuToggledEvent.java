/*
 * Event carrying a single shown flag, given at construction and read through isShown.
 */
package com.bellazo.common.ui.event;

public class MenuToggledEvent {

	boolean isShown;

	public MenuToggledEvent(boolean shown) {
		this.isShown = shown;
	}
	public boolean isShown()
	{
		return isShown;
	}
}
