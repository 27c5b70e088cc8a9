/*
 * Channel whose factory methods supply an OioBoradcast bus and a new DiscoverProtocol, so each
 * channel decodes with its own frame buffer.
 */
package com.bellazo.common.emw.discover.io;

import com.bellazo.common.io.bus.IBus;
import com.bellazo.common.io.bus.collections.OioBoradcast;
import com.bellazo.common.io.channel.AbsChannel;
import com.bellazo.common.io.protocol.IProtocol;

public class BoradcastChannel extends AbsChannel {

	@Override
	protected IBus createBus() {
		return new OioBoradcast();
	}

	@Override
	protected IProtocol createProtocol() {
		return new DiscoverProtocol();
	}

}
