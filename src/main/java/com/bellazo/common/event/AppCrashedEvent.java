/*
 * Event carrying a crash log string exactly as given, which may be null.
 */
package com.bellazo.common.event;

public class AppCrashedEvent extends AbsEvent {
	private String crashLog;

	public AppCrashedEvent(String crashLog) {
		this.crashLog = crashLog;
	}

	public String getCrashLog() {
		return crashLog;
	}
}
