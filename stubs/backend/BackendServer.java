// Stand-in for the app's REST backend and the REST part of its chat service: a small JDK HTTP
// server on 127.0.0.1 that answers the paths of WebApiUrl, kotlin UrlHelper and InboxApp from the
// data it loads out of a JSON file (stubs/backend/data.json) and keeps in memory.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in. The app is pointed at it by the system properties that
 * {@link #pointAppHere()} sets; they must be set before WebApiUrl, UrlHelper and InboxApp load.
 */
public class BackendServer {
    public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";
    public static final String API_PATH = "/api/v6.3/";
    public static final String INBOX_PATH = "/inbox/";

    private HttpServer server;
    private ExecutorService executor;
    private BackendData data;
    private InboxRoutes inbox;
    private final pubnub.PubNubServer pubnub = new pubnub.PubNubServer();

    /**
     * Loads the data file (relative paths are read from the working directory, the project dir
     * under Maven) and listens on a free port of 127.0.0.1.
     */
    public synchronized BackendServer start(String dataFile) throws IOException {
        if (server != null)
            return this;
        data = BackendData.load(Paths.get(dataFile == null ? DEFAULT_DATA_FILE : dataFile));
        inbox = new InboxRoutes(data).start();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new ApiRoutes(data, this));
        executor = Executors.newFixedThreadPool(8, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        pubnub.start();
        return this;
    }

    public BackendServer start() throws IOException {
        return start(DEFAULT_DATA_FILE);
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        inbox.stop();
        pubnub.stop();
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getApiRoot() {
        return getUrl() + API_PATH;
    }

    public String getResourceRoot() {
        return getApiRoot() + "resource/";
    }

    public String getInboxRoot() {
        return getUrl() + INBOX_PATH;
    }

    InboxRoutes inbox() {
        return inbox;
    }

    public BackendData getData() {
        return data;
    }

    /** The PubNub stand-in that the app's live updates and presence go through. */
    public pubnub.PubNubServer pubnub() {
        return pubnub;
    }

    /**
     * Sets api.root, api.resource, api.kotlin, inbox.root and giphy.root to this server, inbox.socket
     * to its socket.io server, pubnub.origin to its PubNub stand-in.
     */
    public BackendServer pointAppHere() {
        System.setProperty("api.root", getApiRoot());
        System.setProperty("api.resource", getResourceRoot());
        System.setProperty("api.kotlin", getApiRoot());
        System.setProperty("inbox.root", getInboxRoot());
        System.setProperty("inbox.socket", inbox.getSocketUrl());
        System.setProperty("pubnub.origin", pubnub.getOrigin());
        System.setProperty("giphy.root", getUrl() + "/giphy/v1/gifs");
        return this;
    }

    /**
     * Runs the stand-in until the process is ended: java backend.BackendServer [data file].
     */
    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer().start(args.length > 0 ? args[0] : DEFAULT_DATA_FILE);
        System.out.println("api.root=" + backend.getApiRoot());
        System.out.println("api.resource=" + backend.getResourceRoot());
        System.out.println("api.kotlin=" + backend.getApiRoot());
        System.out.println("inbox.root=" + backend.getInboxRoot());
        System.out.println("inbox.socket=" + backend.inbox().getSocketUrl());
        System.out.println("pubnub.origin=" + backend.pubnub().getOrigin());
        System.out.println("giphy.root=" + backend.getUrl() + "/giphy/v1/gifs");
        Thread.currentThread().join();
    }
}
