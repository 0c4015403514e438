package drataren.workmates.people;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Runs the stand-in, as BackendRule does, on its data with the tenant marked as a test tenant. */
public class TestTenantRule extends ExternalResource {
    private static BackendServer server;
    private final String from, to;

    /** The stand-in this rule runs, to arrange what it holds. */
    public static BackendServer server() {
        return server;
    }

    public TestTenantRule() {
        this("\"isTestTenant\": false", "\"isTestTenant\": true");
    }

    /** On a copy of the data with that setting changed instead. */
    public TestTenantRule(String from, String to) {
        this.from = from;
        this.to = to;
    }

    @Override
    protected void before() throws Throwable {
        if (System.getProperty("test.backendRunning") != null)
            return;
        String json = new String(Files.readAllBytes(Paths.get(BackendServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("test-tenant", ".json");
        Files.write(file, json.replace(from, to).getBytes(StandardCharsets.UTF_8));
        server = new BackendServer().start(file.toString()).pointAppHere();
        System.setProperty("test.backendRunning", "true");
    }
}
