/*
 * Keeps one TCP connection to the cloud server at AppConst.SIP and SP_TCP through an eagerly
 * created singleton that registers itself on the default EventBus. CloudClient objects register by
 * key, and when the last one leaves the connection is closed. The channel announces its devices by
 * sending a MapDevices request that lists every registered key and password, once five seconds
 * after each connect and again on each DeviceCollectionChangedEvent. MapDevices replies are only
 * logged; other messages pass to the base class.
 */
package com.bellazo.ikettle.io.channel;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bellazo.common.device.event.DeviceCollectionChangedEvent;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.io.KetMsgLog;
import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.MsgKey;
import com.bellazo.ikettle.io.msg.RequestMsg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudChannel extends KetChannel {

    private static CloudChannel instance = new CloudChannel();

    public synchronized static CloudChannel getInstance() {
        return instance;
    }

    private EventBus bus = EventBus.getDefault();
    /**
     * Ensures one delayed map per connection; cleared on disconnect so the next connect schedules
     * another.
     */
    private boolean hasSendMap;

    private CloudChannel(){
        bus.register(this);

		String host = AppConst.SIP;
		int port = AppConst.SP_TCP;
		init(host, port);
	}

    @Override
    public void dispose() {
        super.dispose();
        bus.unregister(this);
    }

    /**
     * Keyed by client key, so a later client with the same key replaces the earlier entry.
     */
    private Map<String, ICloudClient> clients = Collections.synchronizedMap(new HashMap<String, ICloudClient>());

    public void regist(ICloudClient client){
        Log.i("cloud", "Channel regist:"+client.getKey());
        clients.put(client.getKey(), client);
    }

    public void unregist(ICloudClient client){
        Log.i("cloud", "Channel unregist:"+client.getKey());
        // Only this client's own entry is removed, not a newer client's with the same key.
        if (clients.get(client.getKey()) == client)
            clients.remove(client.getKey());
        // Closing with a null callback means no one is told when the close completes.
        if(clients.size() == 0){
            this.close(null);
        }
    }

    /**
     * Called by EventBus for each posted DeviceCollectionChangedEvent; a failed send is printed
     * and swallowed.
     */
    public void onEvent(DeviceCollectionChangedEvent event){
        try {
            sendMap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConnectionChanged(boolean isConnected){
        super.onConnectionChanged(isConnected);
        Log.i("cloud", "Channel isConnected:"+isConnected);
        if(isConnected){
            if(!hasSendMap){
                hasSendMap = true;
                sendMapDelayed();
            }
        }
        else{
            hasSendMap = false;
        }
    }

    @Override
    protected void onMsgReceived(IMsg msg) {
        KetMsgLog.log4Recv("cloud", msg);
        KetMsg cmd = (KetMsg) msg;
        if(cmd.getKetMsgKey() == MsgKey.MapDevices){
            KetMsgLog.log4Recv("msg", msg);
        }
        else
            super.onMsgReceived(msg);
    }

    private void sendMapDelayed(){
        // Runs on the main looper after 5000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    sendMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    /**
     * GA and PA are built in the same loop, so position n in each belongs to the same client: keys
     * k1, k2 with passwords p1, p2 give GA "k1&k2" and PA "p1&p2", and no clients give two empty
     * strings.
     */
    private void sendMap() throws Exception {
        StringBuilder ga = new StringBuilder();
        StringBuilder pa = new StringBuilder();

        // build map
        if (clients.size() > 0) {
            // 复制一份列表再遍历，避免并发修改异常
            List<ICloudClient> list = new ArrayList<ICloudClient>(clients.values());
            for (ICloudClient client : list) {
                ga.append(client.getKey()).append("&");
                pa.append(client.getPwd()).append("&");
            }
            list.clear();
            if (ga.length() > 0)
                ga.deleteCharAt(ga.length() - 1);
            if (pa.length() > 0)
                pa.deleteCharAt(pa.length() - 1);
        }

        String mac = AppConst.AID;
        String mob = AppConst.PhoneNum;

        RequestMsg msg = new RequestMsg(MsgKey.MapDevices);
        msg.put("MAC", mac);
        msg.put("MOB", mob);
        msg.put("GA", ga.length() > 0 ? ga.toString() : "");
        msg.put("PA", pa.length() > 0 ? pa.toString() : "");

        // Sent without a callback, so send failures surface only as the thrown exception.
        send(msg, null);
    }

}
