/*
 * Exercises the request builders and receivers of the network package, and the framework's Kotlin
 * request classes, against a real HttpServer on a free local port. startServer creates the server
 * and _root before each test, and stopServer stops it after. The echo handler answers with method,
 * X-Test, Content-Type and body joined by "|". That lets each assertion check in one string what
 * the client really sent.
 */
package drataren.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import drataren.android.network.receiver.FileReceiver;
import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.DeleteRequest;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.MultiPartRequest;
import drataren.android.network.request.PostRequest;
import drataren.android.network.request.PutRequest;

/**
 * Requests against a local server that echoes method, header, content type and body; /missing
 * answers 404 with an error body, /unchanged 304 with none.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer _server;
    private String _root;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port; the real port is read back after start to
        // build _root.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[1024];
            // Reads the whole request body before replying; a request without a body gives an
            // empty last field.
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            // An absent header shows as "null" in the reply, because getFirst returns null and
            // string concatenation prints it.
            String reply = missing ? "no such thing" : exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test")
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Passing the exact byte count sends a fixed-length response, so the client reads
            // exactly the reply.
            exchange.sendResponseHeaders(missing ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // HttpServer matches the longest context path, so /unchanged goes here rather than to "/".
        // A length of -1 means the 304 carries no body at all.
        _server.createContext("/unchanged", exchange -> {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        });
        _server.start();
        _root = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        _server.stop(0);
    }

    @Test
    public void requestsSendTheirMethodHeadersAndBody() throws Throwable {
        HttpResult<String> get = new GetRequest(_root + "items").header("X-Test", "1").start(new StringReceiver());
        assertEquals(200, get.responseCode);
        assertTrue(get.isSuccess());
        // The Content-Type the client sends by default is not fixed by the test, so only the
        // prefix is checked.
        assertTrue(get.data.startsWith("GET|1|"));

        assertTrue(new PostRequest(_root).header(Collections.singletonMap("Content-Type", "application/json"))
                .body("{\"a\":1}").start(new StringReceiver()).data.endsWith("POST|null|application/json|{\"a\":1}"));
        assertTrue(new PutRequest(_root).body("x").start(new StringReceiver()).data.startsWith("PUT|"));
        // The pattern needs "gone" as the last field, which shows that the DELETE request carried
        // its body.
        assertTrue(new DeleteRequest(_root).body("gone").start(new StringReceiver()).data.matches("DELETE\\|.*\\|gone"));
    }

    @Test
    public void multipartSendsEachPartBetweenBoundaries() throws Throwable {
        List<MultiPartItem> parts = new ArrayList<>();
        parts.add(stream -> stream.write("Content-Disposition: form-data; name=\"file\"\r\n\r\nhello".getBytes()));
        String reply = new MultiPartRequest(_root + "upload").body(parts).start(new StringReceiver()).data;

        // Takes the boundary from the echoed Content-Type field, up to the next "|". The body must
        // then open with --boundary and CRLF and end the part with CRLF. It must close with
        // --boundary-- and CRLF.
        String boundary = reply.split("boundary=")[1].split("\\|")[0];
        assertTrue(reply.contains("|--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"\r\n\r\nhello\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void errorStatusReachesTheResultWithItsBody() throws Throwable {
        HttpResult<String> result = new GetRequest(_root + "missing").start(new StringReceiver());
        assertFalse(result.isSuccess());
        // A 404 is expected to count as not found, and StringReceiver still hands over the error
        // body.
        assertTrue(result.isNotFound());
        assertEquals("no such thing", result.data);

        // With a FileReceiver, the same 404 is expected to give no file in data.
        assertNull(new GetRequest(_root + "missing").start(new FileReceiver(folder.getRoot().getPath(), "f", null, null)).data);
    }

    @Test
    public void fileReceiverSavesTheBodyAndReportsProgress() throws Throwable {
        List<Integer> progress = new ArrayList<>();
        HttpResult<File> result = new GetRequest(_root + "file").header("X-Test", "2")
                .start(new FileReceiver(folder.getRoot().getPath(), "file.txt", progress::add, null));
        assertEquals("GET|2|null|", new String(Files.readAllBytes(result.data.toPath()), StandardCharsets.UTF_8));
        // The echoed body "GET|2|null|" is 11 bytes. A last progress value of 11 means progress
        // reports the running total of bytes, not each chunk.
        assertEquals(11, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void kotlinRequestsReachTheServer() {
        drataren.android.framework.network.receiver.HttpResult<String> post =
                new drataren.android.framework.network.request.PostRequest(_root, Collections.singletonMap("X-Test", "3"), "body")
                        .execute(new drataren.android.framework.network.receiver.StringReceiver());
        assertEquals(200, post.getCode());
        assertTrue(post.getData().startsWith("POST|3|"));
        assertTrue(post.getData().endsWith("|body"));
        // The headers are null here, and the 404 is still expected to come back as a code rather
        // than an exception.
        assertEquals(404, new drataren.android.framework.network.request.GetRequest(_root + "missing", null)
                .execute(new drataren.android.framework.network.receiver.StringReceiver()).getCode());
    }

    @Test
    public void kotlinReceiverGivesTheCodeOfAnAnswerWithoutBody() {
        drataren.android.framework.network.receiver.HttpResult<String> result =
                new drataren.android.framework.network.request.GetRequest(_root + "unchanged", null)
                        .execute(new drataren.android.framework.network.receiver.StringReceiver());
        assertEquals(304, result.getCode());
        // The 304 answer has no body, so data is expected to be null while the code is still
        // reported.
        assertNull(result.getData());
    }
}
