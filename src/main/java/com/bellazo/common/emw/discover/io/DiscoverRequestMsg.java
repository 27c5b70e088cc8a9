/*
 * Fixed 8-byte discovery request. getBytes returns the shared static array itself, so callers must
 * not modify it.
 */
package com.bellazo.common.emw.discover.io;

import com.bellazo.common.io.msg.AbsMsg;
import com.bellazo.common.io.msg.MsgDirection;

public class DiscoverRequestMsg extends AbsMsg {
    private static final byte[] Request_Data = new byte[] {-69, 0, 10, 0, 0, 0, 0, 0};

    @Override
    public MsgDirection getMsgDirection() {
        return MsgDirection.Request;
    }

    @Override
    public byte[] getBytes() {
        return Request_Data;
    }
}
