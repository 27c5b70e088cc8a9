/*
 * Holds the three onActivityResult arguments as given, for event subscribers; data may be null, so
 * readers check it before use.
 */
package com.bellazo.common.event;

import android.content.Intent;

/**
 * An activity's onActivityResult, reposted for the pages it hosts.
 */
public class ActivityResultOnPageEvent extends AbsEvent {
	private int requestCode;
	private int resultCode;
	private Intent data;

	public ActivityResultOnPageEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
