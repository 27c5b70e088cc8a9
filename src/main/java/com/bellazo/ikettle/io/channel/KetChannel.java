/*
 * Base for kettle channels: plugs an OioTcpClient bus and KetProtocol framing into AbsChannel, and
 * logs each message through KetMsgLog under the msg tag after the base class has sent or received
 * it.
 */
package com.bellazo.ikettle.io.channel;

import com.bellazo.common.io.IOCallback;
import com.bellazo.common.io.bus.IBus;
import com.bellazo.common.io.bus.collections.OioTcpClient;
import com.bellazo.common.io.channel.AbsChannel;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.protocol.IProtocol;
import com.bellazo.ikettle.io.KetMsgLog;
import com.bellazo.ikettle.io.KetProtocol;

public abstract class KetChannel extends AbsChannel {

    @Override
    protected IBus createBus() {
        return new OioTcpClient();
    }

    @Override
    protected IProtocol createProtocol() {
        return new KetProtocol();
    }

    @Override
    public void send(IMsg msg, IOCallback callback) throws Exception {
        // Logging follows the base send, so a send that throws is never logged.
        super.send(msg, callback);
        KetMsgLog.log4Send("msg", msg);
    }

    @Override
    protected void onMsgReceived(IMsg msg) {
        super.onMsgReceived(msg);
        KetMsgLog.log4Recv("msg", msg);
    }
}
