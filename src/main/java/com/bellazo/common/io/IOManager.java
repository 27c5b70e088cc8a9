/*
 * Keeps one process-wide registry from keys to channels and drives it through events. A register
 * event replaces any channel under the key, wires in the shared watcher and opens the channel. An
 * unregister event disposes the channel, and a send event hands a message to the keyed channel.
 * Channel callbacks come back through the watcher, which looks up the channel's key and reposts
 * them as connection or message events. dispose shuts down every registered channel.
 */
package com.bellazo.common.io;

import com.bellazo.common.interfaces.IInitialize;
import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.event.ConnectorChangedEvent;
import com.bellazo.common.io.event.MessageReceivedEvent;
import com.bellazo.common.io.event.RegistChannelEvent;
import com.bellazo.common.io.event.SendMessageEvent;
import com.bellazo.common.io.event.UnregistChannelEvent;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.utils.SimpleSender;
import com.bellazo.common.service.DisposeService;
import com.bellazo.common.utils.EventUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * io管理器<br>
 * channel注册/移除/开关/监听/回调<br>
 * 所有channel的回调事件都将通过EventUtils发送
 *
 */
public class IOManager extends DisposeService implements IInitialize {
	private static IOManager instance;

	/**
	 * Creates the singleton lazily; synchronized so two first callers cannot each build a manager.
	 */
	public static synchronized IOManager getInstance() {
		if (instance == null) {
			instance = new IOManager();
		}
		return instance;
	}

	private Map<IKey, IChannel> map;

	private IOManager() {
		this.map = Collections.synchronizedMap(new HashMap<IKey, IChannel>());
	}

	@Override
	public void init(Object... params) {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Disposes from a copy of the values rather than iterating the live synchronized map.
		List<IChannel> list = new ArrayList<IChannel>(map.values());
		for (IChannel channel : list) {
			if (channel != null) {
				channel.dispose();
			}
		}
		list.clear();
		map.clear();
	}

	/**
	 * One watcher instance is shared by every channel and finds the source by reverse lookup, so
	 * callbacks from a channel no longer in the map post nothing.
	 */
	private IChannelWatcher watcher = new IChannelWatcher() {
		@Override
		public void onConnectionChanged(IChannel channel, boolean isConnected) {
			IKey key = getKey(channel);
			if (key != null) {
				EventUtils.postEvent(new ConnectorChangedEvent(key, isConnected));
			}
		}

		@Override
		public void onMsgReceived(IChannel channel, IMsg msg) {
			IKey key = getKey(channel);
			if (key != null) {
				EventUtils.postEvent(new MessageReceivedEvent(key, msg));
			}
		}
	};

	public void onEvent(RegistChannelEvent event) {
		IKey key = event.getKey();
		IChannel channel = event.getChannel();
		if (key == null || channel == null) {
			// ignore.
		} else {
			// Replacing a key disposes the previous channel, so one key never holds two channels.
			removeChannel(key); // remove first.

			map.put(key, channel);
			channel.registWatcher(watcher);
			// The open is not awaited and gets no callback: for an AbsChannel, success shows up
			// only as a ConnectorChangedEvent through the watcher, and a failure posts nothing.
			channel.open(null);

			LogHelper.i(String.format("regist:%s count:%s", key.getKey(), map.size()));
		}
	}

	public void onEvent(UnregistChannelEvent event) {
		IKey key = event.getKey();
		if (key != null) {
			removeChannel(event.getKey());
		}
	}

	public void onEvent(SendMessageEvent event) {
		IChannel channel = map.get(event.getKey());
		if (channel != null) {
			try {
				// Send failures are only printed; nothing reports them back to whoever posted the
				// event.
				channel.send(event.getMsg(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void removeChannel(IKey key) {
		// The entry is removed before dispose, so if dispose reports a disconnect through the
		// watcher, getKey no longer finds the key and no event is posted.
		IChannel channel = map.remove(key);
		if (channel != null) {
			channel.dispose();
			channel.unregistWatcher(watcher);
			SimpleSender.getInstance().clear(key);

			LogHelper.i(String.format("unregist:%s count:%s", key, map.size()));
		}
	}

	private IKey getKey(IChannel channel) {
		IKey res = null;
		List<IKey> list = new ArrayList<IKey>(map.keySet());
		for (IKey key : list) {
			// Matches by reference rather than equals, and returns the first key that holds this
			// channel.
			if (map.get(key) == channel) {
				res = key;
				break;
			}
		}
		list.clear();
		return res;
	}
}
