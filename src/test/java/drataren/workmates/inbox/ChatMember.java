/*
 * A second chat member for the inbox tests. The constructor makes two HTTP calls in order: a login
 * with email, password and a fixed device id to get a session token, then a request that trades
 * that token for a chat access token. get reads the chat service's REST api with that token as a
 * Bearer header. emit opens a socket of its own for each call. Both go through call, which sends
 * optional JSON and always parses the reply body as JSON, error replies included.
 */
package drataren.workmates.inbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Another member of the chat, on another device: signs in to the backend stand-in over HTTP,
 *  reads the chat service's REST api with its chat token, and emits on its own socket. */
final class ChatMember {
    final String token;

    ChatMember(String email, String password) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        login.addProperty("androidAppId", "test-device");
        // The session token only serves to fetch the chat token below; the object keeps just the
        // chat token.
        String session = call("POST", System.getProperty("api.root") + "Account/Login", null, login.toString())
                .getAsJsonObject().get("token").getAsString();
        token = call("GET", System.getProperty("api.root") + "inbox/accessToken", "Mobile_AuthToken:" + session, null)
                .getAsJsonObject().get("accessToken").getAsString();
    }

    /** GET {inbox.root}api/{path} with the chat token. */
    JsonElement get(String path) throws Exception {
        return call("GET", System.getProperty("inbox.root") + "api/" + path, "Authorization:Bearer " + token, null);
    }

    /** Emits the event on a socket of this member and returns the acknowledgement's first argument. */
    Object emit(String event, org.json.JSONObject body) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives every emit its own connection rather than a shared one, and the websocket
        // transport skips polling.
        options.query = "access_token=" + token;
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        Socket socket = IO.socket(System.getProperty("inbox.socket"), options);
        CompletableFuture<Object> ack = new CompletableFuture<>();
        // The event is sent only after the connection is up. The acknowledgement completes the
        // future with its first argument, or with null when the server acknowledges with none.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit(event, new Object[]{body}, reply -> ack.complete(reply.length > 0 ? reply[0] : null)));
        socket.connect();
        try {
            // If no acknowledgement arrives within 10 s, get throws a TimeoutException; the socket
            // is closed either way.
            return ack.get(10, TimeUnit.SECONDS);
        } finally {
            socket.close();
        }
    }

    private static JsonElement call(String method, String url, String header, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (header != null)
            connection.setRequestProperty(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // For status 400 and above the error stream is read, so error bodies are parsed instead of
        // getInputStream throwing. A null stream is allowed here, because try-with-resources skips
        // closing null.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null)
                in.transferTo(bytes);
        }
        // An empty body parses as JSON null, so callers get a JsonNull rather than a parse
        // failure.
        return JsonParser.parseString(bytes.size() == 0 ? "null" : bytes.toString("UTF-8"));
    }
}
