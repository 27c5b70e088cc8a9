/*
 * Receives connection changes and decoded messages, each tagged with its source channel.
 */
package com.bellazo.common.io.channel;

import com.bellazo.common.io.msg.IMsg;

public interface IChannelWatcher {
	void onConnectionChanged(IChannel channel, boolean isConnected);
	void onMsgReceived(IChannel channel, IMsg msg);
}
