/*
 * Exercises the SimpleSender singleton's sync requests for the device key KETTLE01. syncSend posts
 * a SendMessageEvent that Wire records, and matchSyncMsg hands a decoded reply to the pending
 * request's callback. The callback puts each result into a queue the tests poll. The second test
 * shows that a duplicate pending key is refused with SyncMsgExistedException while the first
 * request ends in SyncTimeoutException. Because the sender is shared, tearDown clears the device's
 * pending state.
 */
package com.bellazo.common.io.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bellazo.common.interfaces.IKey;
import com.bellazo.common.io.event.SendMessageEvent;
import com.bellazo.common.io.exception.SyncMsgExistedException;
import com.bellazo.common.io.exception.SyncTimeoutException;
import com.bellazo.common.io.msg.IMsg;
import com.bellazo.common.io.msg.IMsgCallback;
import com.bellazo.ikettle.io.KetProtocol;
import com.bellazo.ikettle.io.msg.RequestMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * A sync request as Kettle sends it: posted off the caller's thread, matched by the reply with its key, failed on
 * timeout or when the same key is already pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleSenderTest {

    /**
     * A process-wide instance: each test sets its own timeout, and tearDown clears the pending
     * request.
     */
    final SimpleSender sender = SimpleSender.getInstance();
    final IKey device = new IKey() {
        public Object getKey() {
            return "KETTLE01";
        }
    };
    final BlockingQueue<Object> sent = new LinkedBlockingQueue<Object>();
    final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /**
     * Both outcomes go into one queue, so a test polls once and checks whether it got the reply or
     * which exception class it got.
     */
    final IMsgCallback callback = new IMsgCallback() {
        public void onSuccess(IMsg msg) {
            results.add(msg);
        }

        public void onFailure(Exception e) {
            results.add(e);
        }
    };

    public class Wire {
        public void onEvent(SendMessageEvent e) {
            // Each send adds two entries, first the delivering thread, then the message, so the
            // queue's size counts sends twice.
            sent.add(Thread.currentThread());
            sent.add(e.getMsg());
        }
    }

    final Wire wire = new Wire();

    @Before
    public void setUp() {
        EventBus.getDefault().register(wire);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(wire);
        sender.clear(device);
    }

    @Test
    public void replyWithTheSameKeyMatchesTheRequest() throws Exception {
        sender.setTimeout(3000L);
        RequestMsg req = new RequestMsg(301);
        sender.syncSend(device, req, callback);
        // The first entry is the thread the event was delivered on, which must differ from the
        // test thread: the send happens off the caller's thread.
        assertNotSame(Thread.currentThread(), sent.poll(2, TimeUnit.SECONDS));
        assertSame(req, sent.poll(2, TimeUnit.SECONDS));

        // R302 carries key 302, not the pending 301, so it matches nothing and reaches no
        // callback; R301 below does match.
        IMsg other = new KetProtocol().decode("{CMD:R302,RC:0}".getBytes()).get(0);
        assertTrue(!sender.matchSyncMsg(device, other));
        IMsg reply = new KetProtocol().decode("{CMD:R301,RC:0}".getBytes()).get(0);
        assertTrue(sender.matchSyncMsg(device, reply));
        // The callback receives the very reply object that matched.
        assertSame(reply, results.poll(1, TimeUnit.SECONDS));
        // Once matched, the same reply is no longer a sync reply.
        assertTrue(!sender.matchSyncMsg(device, reply));
    }

    @Test
    public void pendingKeyRefusesASecondRequestAndTimesOut() throws Exception {
        sender.setTimeout(300L);
        // Both requests use key 102: the second fails at once through the callback, while the
        // first stays pending until the 300 ms timeout.
        sender.syncSend(device, new RequestMsg(102), callback);
        sender.syncSend(device, new RequestMsg(102), callback);
        // The refusal comes first, within 1 s; the timeout follows within 2 s.
        assertEquals(SyncMsgExistedException.class, results.poll(1, TimeUnit.SECONDS).getClass());
        assertEquals(SyncTimeoutException.class, results.poll(2, TimeUnit.SECONDS).getClass());
        // Timed out, the key is free again and a late reply matches nothing.
        IMsg late = new KetProtocol().decode("{CMD:R102,RC:0}".getBytes()).get(0);
        assertTrue(!sender.matchSyncMsg(device, late));
        // Two entries, a thread and a message, mean exactly one SendMessageEvent: the refused
        // request was never posted.
        assertEquals("only the first request is sent", 2, sent.size());
    }
}
