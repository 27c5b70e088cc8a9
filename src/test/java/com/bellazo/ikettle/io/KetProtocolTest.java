/*
 * Feeds KetProtocol.decode the kettle's brace-delimited frames in awkward chunks. One decoder
 * holds the first read's partial frame and completes it with the next read, which also carries two
 * whole frames. The test then checks the key and fields parsed from each frame.
 */
package com.bellazo.ikettle.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellazo.common.io.msg.IMsg;
import com.bellazo.ikettle.io.msg.KetMsg;

import org.junit.Test;

import java.util.List;

/**
 * The kettle's TCP frames as the kettle sends them: split across reads, and two in one read.
 */
public class KetProtocolTest {

    @Test
    public void splitFrameAndTwoFramesInOneRead() {
        KetProtocol p = new KetProtocol();
        // An incomplete frame yields no message; its bytes stay in this decoder until the rest
        // arrives.
        assertTrue(p.decode("{CMD:R102,RC:".getBytes()).isEmpty());
        List<IMsg> msgs = p.decode("0}{CMD:Q400,TP:85,MS:11}{CMD:Q402,EC:1,HM:3}".getBytes());
        assertEquals(3, msgs.size());
        KetMsg auth = (KetMsg) msgs.get(0);
        // R102 gives key 102: the letter is dropped and the digits are kept.
        assertEquals(102, auth.getKetMsgKey());
        assertEquals(0, auth.getInt("RC"));
        KetMsg status = (KetMsg) msgs.get(1);
        assertEquals(400, status.getKetMsgKey());
        assertEquals(85, status.getInt("TP"));
        assertEquals(11, status.getInt("MS"));
        // The third frame's bytes are exactly its 20 characters, braces included.
        assertEquals("{CMD:Q402,EC:1,HM:3}".length(), msgs.get(2).getBytes().length);
    }
}
