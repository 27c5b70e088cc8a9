/*
 * Event object carrying one count of new tips, stored as given.
 */
package com.bellazo.ikettle.event;

public class NewTipsEvent {

	int count;
	public NewTipsEvent(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}

}
