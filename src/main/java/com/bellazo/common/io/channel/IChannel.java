/*
 * Message-level connection: open, close and send report through callbacks, send may also throw,
 * and watchers receive connection changes and incoming messages.
 */
package com.bellazo.common.io.channel;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.IOComponent;
import com.bellazo.common.io.msg.IMsg;

public interface IChannel extends IOComponent {
	boolean isConnected();
	void open(IOCallback callback);
	void close(IOCallback callback);
	void send(IMsg msg, IOCallback callback) throws Exception;
	void registWatcher(IChannelWatcher watcher);
	void unregistWatcher(IChannelWatcher watcher);
}
