/*
 * Event object carrying one flag telling whether new chat messages exist.
 */
package com.bellazo.ikettle.event;

public class ChatNewMsgEvent {

	boolean hasNew;
	public ChatNewMsgEvent(boolean hasNew) {
		this.hasNew = hasNew;
	}
	public boolean hasNew() {
		return hasNew;
	}

}
