/*
 * Sends device messages off the caller's thread and tracks requests that await a reply. asyncSend
 * queues a SendMessageEvent on one daemon thread, so posts leave in call order. syncSend records
 * the request in nodes under its sync key, then sends it; matchSyncMsg removes it when the reply
 * comes, clear fails a device's pending ones and a daemon Timer runs checkTimeout every TICK ms.
 * Each path removes nodes under the nodes lock and calls callbacks after releasing it.
 */
package com.bellazo.common.io.utils;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.event.SendMessageEvent;
import com.bellazo.common.io.exception.InvalidConnectionException;
import com.bellazo.common.io.exception.SyncMsgExistedException;
import com.bellazo.common.io.exception.SyncTimeoutException;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.common.io.sync.collections.SimpleSyncKeyNode;
import com.bellazo.common.utils.EventUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 消息发送器<br>
 * 同步消息按 设备+消息ID 登记，由同 ID 的回应匹配，超时则以 SyncTimeoutException 失败。<br>
 * Messages are posted as SendMessageEvent from one worker thread, so no socket is written on the
 * main thread.
 */
public class SimpleSender {

	/** Period of the timeout check, in milliseconds. */
	static final int TICK = 100;

	private static SimpleSender instance = new SimpleSender();

	public static synchronized SimpleSender getInstance() {
		return instance;
	}

	/** Pending sync requests by sync key, in send order. */
	private final Map<String, SimpleSyncKeyNode> nodes = new LinkedHashMap<String, SimpleSyncKeyNode>();
	/**
	 * Milliseconds a sync request may wait; read by the timer thread on each check, hence
	 * volatile.
	 */
	private volatile long timeout = 3000;
	private final ExecutorService sendThread;

	private SimpleSender() {
		ThreadFactory factory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread th = new Thread(r, "SimpleSender SendThread");
				th.setDaemon(true);
				return th;
			}
		};
		sendThread = Executors.newSingleThreadExecutor(factory);
		// Daemon timer, so neither it nor the send thread keeps the process alive; the first check
		// runs one TICK after construction.
		new Timer("SimpleSender Timer", true).schedule(new TimerTask() {
			@Override
			public void run() {
				checkTimeout();
			}
		}, TICK, TICK);
	}

	/**
	 * 设置同步超时(毫秒)，对之后的检查生效
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * 同步发送：登记后发送，回应由 matchSyncMsg 匹配；同键的请求未完成时以 SyncMsgExistedException 失败
	 */
	public void syncSend(IKey device, IMsg msg, IMsgCallback callback) {
		SimpleSyncKeyNode node = new SimpleSyncKeyNode(device, msg, callback);
		String key = node.getSyncKey();
		synchronized (nodes) {
			// One pending request per key: a second one with the same key fails at once and is not
			// sent, while the first stays pending.
			if (nodes.containsKey(key)) {
				node = null;
			} else {
				// Stored before sending: a local reply can arrive before the post returns.
				nodes.put(key, node);
			}
		}
		if (node == null) {
			if (callback != null) {
				callback.onFailure(new SyncMsgExistedException(key));
			}
		} else {
			asyncSend(device, msg);
		}
	}

	/**
	 * 异步发送，不等待回应
	 */
	public void asyncSend(final IKey device, final IMsg msg) {
		sendThread.execute(new Runnable() {
			@Override
			public void run() {
				EventUtils.postEvent(new SendMessageEvent(device, msg));
			}
		});
	}

	/**
	 * 匹配同步消息
	 * 
	 * @return true if a pending request had the reply's key; its callback has then received msg
	 */
	public boolean matchSyncMsg(IKey device, IMsg msg) {
		SimpleSyncKeyNode node;
		synchronized (nodes) {
			node = nodes.remove(SimpleSyncKeyNode.createSyncKey(device, msg));
		}
		if (node == null) {
			return false;
		}
		if (node.getCallback() != null) {
			node.getCallback().onSuccess(msg);
		}
		return true;
	}

	/**
	 * 清除设备的同步消息；它们以 InvalidConnectionException 失败
	 */
	public void clear(IKey key) {
		List<SimpleSyncKeyNode> removed = new ArrayList<SimpleSyncKeyNode>();
		synchronized (nodes) {
			Iterator<SimpleSyncKeyNode> it = nodes.values().iterator();
			while (it.hasNext()) {
				SimpleSyncKeyNode node = it.next();
				// Devices are compared by reference, so the same IKey object used in syncSend must
				// be passed here.
				if (node.getDevice() == key) {
					it.remove();
					removed.add(node);
				}
			}
		}
		for (SimpleSyncKeyNode node : removed) {
			if (node.getCallback() != null) {
				node.getCallback().onFailure(new InvalidConnectionException());
			}
		}
	}

	private void checkTimeout() {
		List<SimpleSyncKeyNode> expired = new ArrayList<SimpleSyncKeyNode>();
		synchronized (nodes) {
			Iterator<SimpleSyncKeyNode> it = nodes.values().iterator();
			while (it.hasNext()) {
				SimpleSyncKeyNode node = it.next();
				// Each check passes TICK to updateTime and drops the node once the returned value
				// reaches timeout; a setTimeout applies from the next check.
				if (node.updateTime(TICK) >= timeout) {
					it.remove();
					expired.add(node);
				}
			}
		}
		for (SimpleSyncKeyNode node : expired) {
			if (node.getCallback() != null) {
				// Guarded so one throwing callback does not skip the rest or end the Timer thread.
				try {
					node.getCallback().onFailure(new SyncTimeoutException(node.getSyncKey()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
