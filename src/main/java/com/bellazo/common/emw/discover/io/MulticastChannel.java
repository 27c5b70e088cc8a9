/*
 * Same as the broadcast channel but with an OioMulticast bus; it also builds its own
 * DiscoverProtocol, whose buffer is not shared.
 */
package com.bellazo.common.emw.discover.io;

import com.bellazo.common.io.bus.IBus;
import com.bellazo.common.io.bus.collections.OioMulticast;
import com.bellazo.common.io.channel.AbsChannel;
import com.bellazo.common.io.protocol.IProtocol;

public class MulticastChannel extends AbsChannel {

	@Override
	protected IBus createBus() {
		return new OioMulticast();
	}

	@Override
	protected IProtocol createProtocol() {
		return new DiscoverProtocol();
	}

}
