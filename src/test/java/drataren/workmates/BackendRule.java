package drataren.workmates;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Runs the backend stand-in for a test class and points the app at it (before any app class loads). */
public class BackendRule extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start().pointAppHere();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
