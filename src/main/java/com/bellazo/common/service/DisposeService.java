/*
 * Base for services that register on the default EventBus when constructed and unregister when an
 * AppExitEvent arrives or dispose is called.
 */
package com.bellazo.common.service;

import com.bellazo.common.event.AppExitEvent;
import com.bellazo.common.interfaces.IDispose;

import de.greenrobot.event.EventBus;

public abstract class DisposeService implements IDispose {

	private EventBus bus;

	public DisposeService() {
		bus = EventBus.getDefault();
		bus.register(this);
	}

	public void dispose() {
		bus.unregister(this);
	}

	public void onEvent(AppExitEvent event) {
		dispose();
	}
}
