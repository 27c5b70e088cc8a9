package com.bellazo.common.emw.discover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bellazo.common.Const;
import com.bellazo.common.api.PreferenceApi;
import com.bellazo.common.emw.EasyLinkService2;
import com.bellazo.common.emw.discover.event.DiscoverCompletedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Discovery over the broadcast leg (OioBoradcast) on 127.0.0.1: a responder on the broadcast port answers the
 * probe as the kettle does; the Wi-Fi frame of EasyLink reaches the same port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscoverSenderTest {

    /**
     * Its receives time out after 5 s, so a packet that never comes fails the test instead of
     * hanging it.
     */
    DatagramSocket kettle;
    /**
     * Each entry is one completed round's device list, written by the listener and polled by the
     * test with a timeout.
     */
    final BlockingQueue<List<DeviceInfo>> rounds = new LinkedBlockingQueue<List<DeviceInfo>>();

    public class Listener {
        public void onEvent(DiscoverCompletedEvent e) {
            // The list is copied, so later changes to the event's own list cannot alter what the
            // test checks.
            rounds.add(new ArrayList<DeviceInfo>(e.getDeviceInfoList()));
        }
    }

    final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        Const.AppContext = RuntimeEnvironment.getApplication();
        // Binding to port 0 lets the system pick a free port; the socket is closed at once so that
        // the port number can be stored in the preference.
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = probe.getLocalPort();
        probe.close();
        PreferenceApi.setString("BoradcastHost", "127.0.0.1");
        PreferenceApi.setString("MulticastHost", "127.0.0.1");
        PreferenceApi.setInt("BoradcastPort", port);
        // DiscoverSender reads its port once, when its class loads: listen where it sends.
        Field f = DiscoverSender.class.getDeclaredField("BoradcastPort");
        f.setAccessible(true);
        // Reading the static field initializes DiscoverSender if it has not been, so on the first
        // test it takes the port just stored; in later tests it keeps its earlier port, and the
        // preference is set back to that value.
        port = f.getInt(null);
        PreferenceApi.setInt("BoradcastPort", port);
        kettle = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        kettle.setSoTimeout(5000);
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        EasyLinkService2.getInstance().stop();
        // Both singletons are stopped whether or not the test started them, so the next test
        // begins with both services stopped.
        DiscoverSender.getInstance().stop();
        kettle.close();
    }

    @Test
    public void broadcastProbeIsAnsweredAndParsed() throws Exception {
        DiscoverSender.getInstance().start();
        DatagramPacket p = new DatagramPacket(new byte[64], 64);
        kettle.receive(p);
        // Only p.getLength() bytes are compared, because the 64-byte buffer is larger than the
        // 8-byte probe.
        assertArrayEquals(new byte[] { (byte) 0xBB, 0, 10, 0, 0, 0, 0, 0 }, Arrays.copyOf(p.getData(), p.getLength()));

        byte[] head = { (byte) 0xBB, 0, 10, (byte) 0x80, 0, 0, 55, 0 };
        // Each %-Ns pads its field to a fixed width: 15+5+8+4+5+12+6 = 55 ASCII characters, which
        // follow the 8-byte head in a 63-byte frame.
        String body = String.format("%-15s%-5s%-8s%-4s%-5s%-12s%-6s", "127.0.0.1", "10000", "12", "BLZ1", "KETTL",
                "001122334455", "123456");
        byte[] frame = new byte[63];
        System.arraycopy(head, 0, frame, 0, 8);
        System.arraycopy(body.getBytes("US-ASCII"), 0, frame, 8, 55);
        // The reply goes to the probe's source address, which is the socket DiscoverSender sent
        // from.
        kettle.send(new DatagramPacket(frame, frame.length, p.getSocketAddress()));

        // Waits up to 6 s for a round; null here means no DiscoverCompletedEvent arrived.
        List<DeviceInfo> found = rounds.poll(6, TimeUnit.SECONDS);
        assertNotNull(found);
        assertEquals(1, found.size());
        DeviceInfo di = found.get(0);
        // The GUID joins the fourth, fifth and sixth fields: BLZ1 + KETTL + 001122334455.
        assertEquals("BLZ1KETTL001122334455", di.getGuid());
        // The 15-wide IP field comes back without its trailing spaces.
        assertEquals("127.0.0.1", di.getString(DeviceInfo.Param_IP));
        assertEquals(10000, di.getInt(DeviceInfo.Param_Port));
        assertEquals("123456", di.getString(DeviceInfo.Param_DevPwd));
    }

    @Test
    public void easyLinkSendsTheWifiFrameUntilStopped() throws Exception {
        EasyLinkService2.getInstance().start("HomeNet", "secret88", "0.0.0.0");
        DatagramPacket p = new DatagramPacket(new byte[128], 128);
        kettle.receive(p);
        assertEquals("{CMD:Q306,WS:HomeNet,WP:secret88}", new String(p.getData(), 0, p.getLength(), "US-ASCII"));
        // A second frame shows the frame is resent, not sent only once.
        kettle.receive(p);
        EasyLinkService2.getInstance().stop();
        Thread.sleep(700);
        // After stop, a 1200 ms window with no packet is the pass condition; any packet received
        // raises the AssertionError.
        kettle.setSoTimeout(1200);
        try {
            kettle.receive(p);
            throw new AssertionError("still sending after stop");
        } catch (java.net.SocketTimeoutException expected) {
        }
    }
}
