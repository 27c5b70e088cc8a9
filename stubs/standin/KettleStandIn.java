package standin;

import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.RequestMsg;
import com.bellazo.ikettle.io.msg.ResponseMsg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Wi-Fi kettle, a device, on 127.0.0.1 only. It answers the discovery probe on the broadcast port
 * (UDP) with its 63-byte reply frame, speaks the kettle's text frames over TCP (102, 201, 202, 300, 301, 302, 303,
 * 306, 500), pushes 400 and 402 while its simulated water heats, boils, cools or keeps warm, and takes the Wi-Fi
 * frame 306 by TCP or by UDP on the discovery port. In setup mode it is not on the home network: it does not answer
 * discovery, and the cloud relay does not reach it, until a 306 frame arrives.
 */
public class KettleStandIn {

    /** The app's defaults: the discovery broadcast port (pref BoradcastPort) and the kettle's TCP port. */
    public static final int DISCOVERY_PORT = 8090;
    public static final int TCP_PORT = 10000;

    public static final String VENDOR = "ABCD";
    public static final String TYPE = "KETTL";
    public static final String NUMBER = "A0B1C2D3E4F5";
    public static final String PASSWORD = "123456";
    public static final int VERSION = 100;

    static final int ROOM_TEMP = 26;
    /** A subscribed mode starts this many simulated seconds before its time, as VirtualKettle does. */
    static final int LEAD = 5 * 60;
    static final String NO_TIME = "-----";
    static final byte[] PROBE = {-69, 0, 10, 0, 0, 0, 0, 0};
    static final byte[] REPLY_HEAD = {-69, 0, 10, -128, 0, 0, 55, 0};
    static final byte[] OTA_HEAD = "{CMD:Q500,".getBytes(StandardCharsets.US_ASCII);

    // work states (MS)
    static final int FREE = 10, HEATING = 11, PURIFYING = 12, COOLING = 13, WARM = 14, TIMING = 15;

    private final InetAddress host;
    private int udpPort, tcpPort;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private volatile boolean running;
    private Thread[] threads;
    private volatile long tickMillis = 1000;
    private volatile boolean setupMode, silent;
    private volatile String wifiSsid, wifiPwd;
    private volatile byte[] firmware;
    private final Map<Integer, KetMsg> lastRequests = new ConcurrentHashMap<Integer, KetMsg>();
    /** Pushes go out in order, outside the lock, so a slow link never holds up the water. */
    private final ExecutorService pusher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "kettle-push");
        t.setDaemon(true);
        return t;
    });
    /** Pushes that follow the reply being made. */
    private final List<KetMsg> afterReply = new ArrayList<KetMsg>();

    // device settings
    private String password = PASSWORD;
    private int version = VERSION;
    private int dm = 11, dTT = 100, dDT = 0, dIB = 1, dIKW = 0;

    // water and work state, one simulated second a tick
    private int ct = ROOM_TEMP, ft = 20, as = 10;
    private int cm = 10, ms = FREE, tt, dt, ib, ikw;
    private String oat = NO_TIME;
    private int untilTime = -1, purify, ticks;
    private boolean boiled;
    private long lastPush;

    public KettleStandIn() {
        this(DISCOVERY_PORT, TCP_PORT);
    }

    /** A port of 0 takes a free one at the first start; see discoveryPort() and tcpPort(). */
    public KettleStandIn(int udpPort, int tcpPort) {
        this.host = InetAddress.getLoopbackAddress();
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
    }

    /** Starts on the home network, or in setup mode waiting for a Wi-Fi frame. The TCP side is up first. */
    public synchronized void start(boolean setupMode) throws IOException {
        if (running)
            return;
        this.setupMode = setupMode;
        if (setupMode) {
            wifiSsid = null;
            wifiPwd = null;
        }
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, tcpPort));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, udpPort));
        // a free port once taken stays the kettle's port across restarts
        tcpPort = tcp.getLocalPort();
        udpPort = udp.getLocalPort();
        running = true;
        threads = new Thread[] {thread("kettle-tcp", this::acceptLoop), thread("kettle-udp", this::udpLoop),
                thread("kettle-water", this::waterLoop)};
    }

    /** Stops and waits until its ports are free again. */
    public void stop() {
        Thread[] ts;
        synchronized (this) {
            if (!running)
                return;
            running = false;
            close(tcp);
            udp.close();
            dropConnections();
            ts = threads;
        }
        for (Thread t : ts) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Power-cycles the kettle: its links drop; in setup mode it forgets its Wi-Fi and waits for a new one. */
    public void restart(boolean setupMode) throws IOException {
        stop();
        start(setupMode);
    }

    /** Closes every TCP link, as when the kettle drops off the network for a moment. */
    public void dropConnections() {
        for (Conn c : conns)
            c.close();
    }

    public String guid() {
        return VENDOR + TYPE + NUMBER;
    }

    public int tcpPort() {
        return tcpPort;
    }

    public int discoveryPort() {
        return udpPort;
    }

    /** On the home network and running: found by discovery and reachable by the relay. */
    public boolean isOnline() {
        return running && !setupMode;
    }

    public boolean isSetupMode() {
        return setupMode;
    }

    /** The SSID and password of the last Wi-Fi frame (306), or null. */
    public String wifiSsid() {
        return wifiSsid;
    }

    public String wifiPassword() {
        return wifiPwd;
    }

    /** The bytes of the last firmware frame (500), or null. */
    public byte[] firmware() {
        return firmware;
    }

    /** The last request received with that key, or null. */
    public KetMsg lastRequest(int key) {
        return lastRequests.get(key);
    }

    public synchronized String password() {
        return password;
    }

    public synchronized void setPassword(String pwd) {
        password = pwd;
    }

    public synchronized void setVersion(int ver) {
        version = ver;
    }

    /** A hung kettle: it keeps its links but answers and pushes nothing, so the app's requests time out. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Milliseconds a simulated second lasts (1000 by default). */
    public void setTickMillis(long ms) {
        tickMillis = Math.max(1, ms);
    }

    public synchronized int temperature() {
        return ct;
    }

    public synchronized int mode() {
        return cm;
    }

    public synchronized int state() {
        return ms;
    }

    public synchronized void setTemperature(int t) {
        ct = t;
        pushActuality(true);
    }

    /** Raises or clears a warning (AS; 10 is none), reported with 401 and 400. */
    public synchronized void setWarning(int code) {
        as = code;
        KetMsg warm = new RequestMsg(401);
        warm.put("CT", ct);
        warm.put("FT", ft);
        warm.put("AS", as);
        push(warm);
        pushActuality(true);
    }

    // ---- discovery and Wi-Fi frames by UDP

    private void udpLoop() {
        DatagramSocket s = udp;
        byte[] buf = new byte[1024];
        while (running && !s.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                if (data.length > 0 && data[0] == '{') {
                    KetMsg msg = KetMsg.fromString(new String(data, StandardCharsets.US_ASCII).trim());
                    if (msg != null && msg.getKetMsgKey() == 306)
                        takeWifi(msg);
                } else if (data.length >= PROBE.length && Arrays.equals(Arrays.copyOf(data, PROBE.length), PROBE)
                        && isOnline()) {
                    byte[] reply = discoveryReply();
                    s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or a bad datagram
            }
        }
    }

    private synchronized byte[] discoveryReply() {
        String body = String.format("%-15.15s%-5.5s%-8.8s%-4.4s%-5.5s%-12.12s%-6.6s", host.getHostAddress(),
                tcpPort(), version, VENDOR, TYPE, NUMBER, password);
        byte[] b = body.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = Arrays.copyOf(REPLY_HEAD, REPLY_HEAD.length + b.length);
        System.arraycopy(b, 0, frame, REPLY_HEAD.length, b.length);
        return frame;
    }

    private void takeWifi(KetMsg msg) {
        wifiSsid = msg.getString("WS");
        wifiPwd = msg.getString("WP");
        setupMode = false;
    }

    // ---- TCP

    private void acceptLoop() {
        ServerSocket ss = tcp;
        while (running && !ss.isClosed()) {
            try {
                Conn c = new Conn(ss.accept());
                conns.add(c);
                thread("kettle-conn", c);
            } catch (IOException e) {
                // closed
            }
        }
    }

    class Conn implements Runnable {
        final Socket socket;

        Conn(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                byte[] frame;
                while ((frame = readFrame(socket, in)) != null)
                    onFrame(this, frame);
            } catch (IOException e) {
                // link lost
            } finally {
                close();
            }
        }

        synchronized void send(KetMsg msg) {
            if (silent)
                return;
            try {
                OutputStream out = socket.getOutputStream();
                out.write(msg.getBytes());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            KettleStandIn.close(socket);
        }
    }

    /**
     * Reads one frame from "{" to "}"; a later "{" opens a new frame, as in the app's decoder. The firmware frame
     * ends the same way: the firmware that the REST stand-in serves holds no brace. Null at the end of the stream.
     */
    static byte[] readFrame(Socket socket, InputStream in) throws IOException {
        int b;
        do {
            if ((b = in.read()) < 0)
                return null;
        } while (b != '{');
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(b);
        while ((b = in.read()) >= 0) {
            if (b == '{') {
                buf.reset();
            }
            buf.write(b);
            if (b == '}')
                return buf.toByteArray();
        }
        return null;
    }

    private void onFrame(Conn conn, byte[] frame) {
        if (frame.length >= OTA_HEAD.length && Arrays.equals(Arrays.copyOf(frame, OTA_HEAD.length), OTA_HEAD)) {
            String text = new String(frame, 0, Math.min(frame.length, 20), StandardCharsets.ISO_8859_1);
            int start = text.indexOf("CPC:") + 4;
            boolean ok = start > 3 && frame[frame.length - 1] == '}' && frame.length - 1 > start;
            if (ok)
                firmware = Arrays.copyOfRange(frame, start, frame.length - 1);
            conn.send(reply(500, ok ? 0 : 1));
            return;
        }
        KetMsg msg = KetMsg.fromString(new String(frame, StandardCharsets.US_ASCII));
        if (msg == null || !(msg instanceof RequestMsg))
            return;
        int key = msg.getKetMsgKey();
        lastRequests.put(key, msg);
        KetMsg res;
        List<KetMsg> then;
        synchronized (this) {
            res = answer(key, msg);
            then = new ArrayList<KetMsg>(afterReply);
            afterReply.clear();
        }
        conn.send(res);
        for (KetMsg m : then)
            push(m);
    }

    private synchronized KetMsg answer(int key, KetMsg req) {
        // a frame that carries a password (as the relay passes them) must carry the right one
        String rpw = req.getString("RPW");
        if (key != 102 && key != 306 && rpw != null && !rpw.equals(password))
            return reply(key, -1);
        switch (key) {
        case 102:
            return reply(key, password.equals(rpw) ? 0 : 1);
        case 201:
            return actuality(new ResponseMsg(201));
        case 202:
            KetMsg r = new ResponseMsg(202);
            r.put("DM", dm);
            r.put("TT", dTT);
            r.put("DT", dDT);
            r.put("IB", dIB);
            r.put("IKW", dIKW);
            return r;
        case 300:
            String npw = req.getString("NPW");
            if (!password.equals(req.getString("OPW")))
                return reply(key, 2);
            if (npw == null || npw.length() != 6)
                return reply(key, 1);
            password = npw;
            return reply(key, 0);
        case 301:
            return reply(key, startMode(req));
        case 302:
            return reply(key, stopMode());
        case 303:
            int mode = req.getInt("DM"), t = req.getInt("TT");
            if (mode == Integer.MIN_VALUE || t < 0 || t > 100)
                return reply(key, 1);
            dm = mode;
            dTT = t;
            dDT = num(req, "DT");
            dIB = num(req, "IB");
            dIKW = num(req, "IKW");
            return reply(key, 0);
        case 306:
            takeWifi(req);
            return reply(key, 0);
        default:
            return reply(key, 1);
        }
    }

    private static KetMsg reply(int key, int rc) {
        KetMsg r = new ResponseMsg(key);
        r.put("RC", rc);
        return r;
    }

    private static int num(KetMsg m, String key) {
        int v = m.getInt(key);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    // ---- the water: modes and states

    /** RC 0 started, 1 busy, 2 refused. */
    private int startMode(KetMsg req) {
        if (cm != 10)
            return 1;
        int mode = req.getInt("CM"), t = req.getInt("TT");
        if (mode == Integer.MIN_VALUE || mode == 10 || t < 0 || t > 100)
            return 2;
        cm = mode;
        afterReply.add(notice(13, cm));
        tt = t;
        dt = num(req, "DT");
        ib = num(req, "IB");
        ikw = num(req, "IKW");
        int ort = num(req, "ORT");
        String at = req.getString("OAT");
        oat = ort > 0 && at != null ? at : NO_TIME;
        untilTime = ort > 0 ? ort * 60 : -1;
        if (untilTime > LEAD)
            ms = TIMING;
        else
            startWork();
        afterReply.add(actuality(new RequestMsg(400)));
        return 0;
    }

    /** RC 0 stopped, 1 already free. */
    private int stopMode() {
        if (cm == 10)
            return 1;
        int was = cm;
        toFree();
        afterReply.add(notice(11, was));
        afterReply.add(actuality(new RequestMsg(400)));
        return 0;
    }

    private void startWork() {
        boiled = false;
        ms = ib == 1 || tt >= ct ? HEATING : COOLING;
    }

    private void waterLoop() {
        while (running) {
            try {
                Thread.sleep(tickMillis);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                tick();
            }
        }
    }

    /** One simulated second. */
    private void tick() {
        int oldCt = ct, oldMs = ms;
        ticks++;
        if (untilTime > 0)
            untilTime--;
        switch (ms) {
        case FREE:
        case TIMING:
            if (ticks % 3 == 0 && ct > ROOM_TEMP)
                ct--;
            if (ms == TIMING && untilTime <= LEAD)
                startWork();
            break;
        case HEATING:
            int target = ib == 1 && !boiled ? 100 : tt;
            if (ct < target)
                ct++;
            if (ct >= target) {
                if (ib == 1 && !boiled) {
                    boiled = true;
                    purify = dt;
                    if (dt > 0)
                        ms = PURIFYING;
                    else
                        afterBoil();
                } else {
                    reached();
                }
            }
            break;
        case PURIFYING:
            if (--purify <= 0)
                afterBoil();
            break;
        case COOLING:
            if (ticks % 3 == 0 && ct > tt)
                ct--;
            if (ct <= tt)
                reached();
            break;
        case WARM:
            if (ct < tt)
                ct++;
            else if (ticks % 3 == 0 && ct > tt)
                ct--;
            if (untilTime == 0)
                complete();
            break;
        }
        if (ms != oldMs)
            pushActuality(true);
        else if (ct != oldCt)
            pushActuality(false);
    }

    private void afterBoil() {
        if (tt < ct)
            ms = COOLING;
        else
            reached();
    }

    /** At the target temperature: wait warm for a set time, or finish. */
    private void reached() {
        if (untilTime > 0)
            ms = WARM;
        else
            complete();
    }

    private void complete() {
        int was = cm;
        untilTime = -1;
        oat = NO_TIME;
        if (ikw == 1 && tt < 100)
            ms = WARM;
        else
            toFree();
        push(notice(10, was));
    }

    private void toFree() {
        cm = 10;
        ms = FREE;
        tt = dt = ib = ikw = 0;
        oat = NO_TIME;
        untilTime = -1;
    }

    private KetMsg actuality(KetMsg m) {
        m.put("CT", ct);
        m.put("FT", ft);
        m.put("CM", cm);
        m.put("MS", ms);
        m.put("AS", as);
        m.put("TT", tt);
        m.put("DT", dt);
        m.put("IB", ib);
        m.put("IKW", ikw);
        m.put("OAT", oat);
        m.put("ORT", untilTime > 0 ? (untilTime + 59) / 60 : 0);
        return m;
    }

    private static KetMsg notice(int code, int mode) {
        KetMsg m = new RequestMsg(402);
        m.put("EC", code);
        m.put("HM", mode);
        return m;
    }

    /** Pushes 400 on a state change, and on a temperature change at most once a second. Holds the lock. */
    private void pushActuality(boolean always) {
        long now = System.currentTimeMillis();
        if (!always && now - lastPush < 1000)
            return;
        lastPush = now;
        push(actuality(new RequestMsg(400)));
    }

    private void push(final KetMsg msg) {
        pusher.execute(() -> {
            for (Conn c : conns)
                c.send(msg);
        });
    }

    static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void close(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
