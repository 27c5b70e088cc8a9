package standin;

import com.bellazo.ikettle.io.msg.KetMsg;
import com.bellazo.ikettle.io.msg.ResponseMsg;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the cloud TCP relay, a server that commands other machines, on 127.0.0.1. The app's shared cloud
 * channel sends its map (101: GA guids and PA passwords, joined by "&") and requests stamped with GUID, MAC and RPW.
 * The relay passes each request to the kettle of that GUID over the kettle's own TCP port, and every frame the kettle
 * sends back (replies and pushes) to the app with GUID added. A request for a kettle it does not know, or that is
 * not on its network, gets RC -2.
 */
public class CloudRelayStandIn {

    /** The app's Const.SP_TCP. */
    public static final int PORT = 10004;

    private final int port;
    private final List<KettleStandIn> kettles = new CopyOnWriteArrayList<KettleStandIn>();
    private final List<Phone> phones = new CopyOnWriteArrayList<Phone>();
    private ServerSocket server;
    private volatile boolean running;
    private volatile String[] lastMap;

    public CloudRelayStandIn() {
        this(PORT);
    }

    /** A port of 0 takes a free one; see port(). */
    public CloudRelayStandIn(int port) {
        this.port = port;
    }

    /** Makes a kettle known to the relay, as a kettle that has signed up with the cloud. */
    public void addKettle(KettleStandIn kettle) {
        kettles.add(kettle);
    }

    public synchronized void start() throws IOException {
        if (running)
            return;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        KettleStandIn.thread("relay-accept", this::acceptLoop);
    }

    public synchronized void stop() {
        running = false;
        KettleStandIn.close(server);
        for (Phone p : phones)
            p.close();
    }

    public int port() {
        return server != null ? server.getLocalPort() : port;
    }

    /** The guids of the last map any phone sent, or null. */
    public String[] lastMap() {
        return lastMap;
    }

    private void acceptLoop() {
        ServerSocket ss = server;
        while (running && !ss.isClosed()) {
            try {
                Phone p = new Phone(ss.accept());
                phones.add(p);
                KettleStandIn.thread("relay-phone", p);
            } catch (IOException e) {
                // closed
            }
        }
    }

    private KettleStandIn find(String guid) {
        for (KettleStandIn k : kettles) {
            if (k.guid().equals(guid) && k.isOnline())
                return k;
        }
        return null;
    }

    /** One app connection, with a link to each kettle it has mapped or spoken to. */
    class Phone implements Runnable {
        final Socket socket;
        final Map<String, Socket> links = new ConcurrentHashMap<String, Socket>();

        Phone(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                byte[] frame;
                while ((frame = KettleStandIn.readFrame(socket, in)) != null)
                    onFrame(frame);
            } catch (IOException e) {
                // link lost
            } finally {
                close();
            }
        }

        private void onFrame(byte[] frame) {
            KetMsg msg = KetMsg.fromString(new String(frame, StandardCharsets.US_ASCII));
            if (msg == null)
                return;
            if (msg.getKetMsgKey() == 101) {
                String ga = msg.getString("GA");
                lastMap = ga == null || ga.isEmpty() ? new String[0] : ga.split("&");
                for (String guid : lastMap)
                    link(guid);
                KetMsg res = new ResponseMsg(101);
                res.put("RC", 0);
                send(res.getBytes());
                return;
            }
            String guid = msg.getString("GUID");
            if (guid == null)
                return;
            Socket link = link(guid);
            try {
                if (link == null)
                    throw new IOException("offline");
                OutputStream out = link.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                links.remove(guid);
                KetMsg res = new ResponseMsg(msg.getKetMsgKey());
                res.put("GUID", guid);
                res.put("RC", -2);
                send(res.getBytes());
            }
        }

        /** The open link to that kettle, opened now if it is online; null if it is not. */
        private synchronized Socket link(final String guid) {
            Socket s = links.get(guid);
            if (s != null && !s.isClosed())
                return s;
            KettleStandIn k = find(guid);
            if (k == null)
                return null;
            try {
                final Socket ks = new Socket(InetAddress.getLoopbackAddress(), k.tcpPort());
                links.put(guid, ks);
                KettleStandIn.thread("relay-kettle", () -> fromKettle(guid, ks));
                return ks;
            } catch (IOException e) {
                return null;
            }
        }

        private void fromKettle(String guid, Socket ks) {
            try {
                InputStream in = new BufferedInputStream(ks.getInputStream());
                byte[] frame;
                while ((frame = KettleStandIn.readFrame(ks, in)) != null) {
                    KetMsg msg = KetMsg.fromString(new String(frame, StandardCharsets.US_ASCII));
                    if (msg != null) {
                        msg.put("GUID", guid);
                        send(msg.getBytes());
                    }
                }
            } catch (IOException e) {
                // kettle gone
            } finally {
                links.remove(guid, ks);
                KettleStandIn.close(ks);
            }
        }

        private synchronized void send(byte[] b) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            phones.remove(this);
            KettleStandIn.close(socket);
            for (Socket s : links.values())
                KettleStandIn.close(s);
            links.clear();
        }
    }
}
