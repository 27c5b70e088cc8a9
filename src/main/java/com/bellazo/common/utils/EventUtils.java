package com.bellazo.common.utils;

import de.greenrobot.event.EventBus;

/**
 * Posts events on the default EventBus.
 */
public class EventUtils {

	public static void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}

	/**
	 * Posts the event after delayMillis, from the main thread.
	 */
	public static void postEvent(final Object event, long delayMillis) {
		AsyncUtils.postTaskOnMainThread(new Runnable() {
			@Override
			public void run() {
				postEvent(event);
			}
		}, delayMillis);
	}
}
