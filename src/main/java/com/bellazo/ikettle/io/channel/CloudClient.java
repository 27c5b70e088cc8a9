/*
 * Presents one device, identified by key and password, as its own IChannel over the shared
 * CloudChannel. On creation it registers with that channel as a client and, through an inner
 * watcher, as a listener; dispose undoes both. Incoming messages reach this client's watchers only
 * when their GUID equals the key. Outgoing RequestMsgs are stamped with GUID, MAC and RPW before
 * going to the shared channel.
 */
package com.bellazo.ikettle.io.channel;

import com.bellazo.common.io.AbsComponent;
import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.channel.IChannel;
import com.bellazo.common.io.channel.IChannelWatcher;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.RequestMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudClient extends AbsComponent implements IChannel, ICloudClient {

    protected CloudChannel channel;
	protected String key, pwd;
    protected Set<IChannelWatcher> watchers;
    /**
     * This client's own view of the connection, set by onConnectionChanged rather than read from
     * the shared channel.
     */
    protected boolean isConnected;

    public CloudClient(String key, String pwd){
        this.channel = CloudChannel.getInstance();
        this.watchers = Collections.synchronizedSet(new HashSet<IChannelWatcher>());
        this.key = key;
        this.pwd = pwd;

		// The watcher field initializer runs before this constructor body, so it is already set
		// here.
		channel.registWatcher(watcher);
		channel.regist(this);
	}

    @Override
    public String getKey() {
        return key;
    }
    @Override
    public String getPwd() {
        return pwd;
    }

	@Override
	public void dispose() {
		super.dispose();
		channel.unregist(this);
		channel.unregistWatcher(watcher);
	}

	@Override
	public boolean isConnected() {
		return this.isConnected;
	}

	@Override
	public void open(IOCallback callback) {
		// If the shared channel is already up, the client reports connected at once; otherwise the
		// channel opens and the change arrives later through the watcher.
		if(channel.isConnected()){
			onConnectionChanged(true);
			this.onSuccess(callback);
		}
		else{
			channel.open(callback);
		}
	}

	@Override
	public void close(IOCallback callback) {
		// Only this client is marked disconnected; the shared connection stays open.
		onConnectionChanged(false);
		this.onSuccess(callback);
	}

	@Override
	public void send(IMsg msg, IOCallback callback) throws Exception {
		if(msg instanceof RequestMsg){
			RequestMsg cmd = (RequestMsg) msg;
			cmd.put("GUID", key);
			cmd.put("MAC", AppConst.AID);
			cmd.put("RPW", pwd);
		}
		channel.send(msg, callback);
	}

	@Override
	public void registWatcher(IChannelWatcher watcher) {
		watchers.add(watcher);
	}

	@Override
	public void unregistWatcher(IChannelWatcher watcher) {
		watchers.remove(watcher);
	}

    protected void onConnectionChanged(boolean isConnected){
        this.isConnected = isConnected;
		// Watchers are copied so callbacks can register or unregister without disturbing the loop.
		List<IChannelWatcher> list = new ArrayList<>(watchers);
        for (IChannelWatcher watcher : list) {
			if(watcher != null){
				watcher.onConnectionChanged(this, isConnected);
			}
        }
		list.clear();
    }

    protected void onMsgReceived(IMsg msg){
		List<IChannelWatcher> list = new ArrayList<>(watchers);
		for (IChannelWatcher watcher : list) {
			if(watcher != null){
				watcher.onMsgReceived(this, msg);
			}
		}
		list.clear();
    }

	protected IChannelWatcher watcher = new IChannelWatcher() {

		@Override
		public void onConnectionChanged(IChannel channel, boolean isConnected) {
			CloudClient.this.onConnectionChanged(isConnected);
		}

		@Override
		public void onMsgReceived(IChannel channel, IMsg msg) {
			// A message that is not a KetMsg throws here; a null message is ignored.
			KetMsg cmd = (KetMsg) msg;
			if(cmd == null)
				return;
			String guid = cmd.getString("GUID");
			if(guid == null || !guid.equals(getKey()))
				return;

			CloudClient.this.onMsgReceived(msg);
			//RC为-2时断开连接
			if(cmd.getInt("RC") == -2){
				CloudClient.this.onConnectionChanged(false);
			}
		}
	};
}
