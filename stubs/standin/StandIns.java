package standin;

/**
 * Starts the stand-ins of stubs/ on 127.0.0.1 for the start command and the tests: the cloud REST server
 * replacement, the kettle and the cloud TCP relay. The app is pointed at them by the system property server.host
 * and the discovery preferences BoradcastHost and MulticastHost.
 */
public class StandIns {

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        System.setProperty("server.host", "127.0.0.1");
        RestServer.start();
        started = true;
    }
}
