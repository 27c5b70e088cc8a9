package standin;

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 for the start command and the tests: the cloud REST server
 * replacement, the kettle and the cloud TCP relay. The app is pointed at them by the system property server.host
 * and the discovery preferences BoradcastHost and MulticastHost.
 */
public class StandIns {

    private static boolean started;

    /** The kettle (on the home network at start) and the cloud relay that reaches it. */
    public static KettleStandIn kettle;
    public static CloudRelayStandIn relay;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        System.setProperty("server.host", "127.0.0.1");
        RestServer.start();
        kettle = new KettleStandIn(Integer.getInteger("kettle.discoveryPort", KettleStandIn.DISCOVERY_PORT),
                Integer.getInteger("kettle.tcpPort", KettleStandIn.TCP_PORT));
        kettle.start(false);
        relay = new CloudRelayStandIn(Integer.getInteger("relay.port", CloudRelayStandIn.PORT));
        relay.addKettle(kettle);
        relay.start();
        started = true;
    }

    /** Frees the ports, so that a test in another Robolectric sandbox can start them anew. */
    public static synchronized void stop() {
        if (!started)
            return;
        relay.stop();
        kettle.stop();
        RestServer.stop();
        started = false;
    }
}
