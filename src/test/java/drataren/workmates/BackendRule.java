package drataren.workmates;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Runs the backend stand-in for a test class and points the app at it (before any app class
 *  loads). One server serves the whole JVM, also when a class runs in two sandboxes, as the
 *  server of a device's two app starts would stay the same. */
public class BackendRule extends ExternalResource {
    private static final String RUNNING = "test.backendRunning";
    private static BackendServer server;

    /** The running stand-in, to read what it now holds. */
    public static BackendServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        if (System.getProperty(RUNNING) == null) {
            server = new BackendServer().start().pointAppHere();
            System.setProperty(RUNNING, "true");
        }
    }
}
