// Stand-in for the PubNub network that the served PubNub client (3.x) talks to: a small JDK HTTP
// server on 127.0.0.1 with the REST calls the client makes: time, publish, v2 subscribe (long-poll
// from a timetoken), presence (join / leave / timeout events on "<channel>-pnpres"), heartbeat,
// leave, here-now and per-user state. Channels, messages and who is present are kept in memory.
// The backend stand-in starts it and publishes through it; any other code may publish too.
package pubnub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PubNubServer {
    /** How long a subscribe waits for a message before it answers with none. */
    private static final long LONG_POLL_MILLIS = 10000;
    /** Presence timeout when the client names no heartbeat, in seconds. */
    private static final int DEFAULT_HEARTBEAT = 300;

    private HttpServer server;
    private ExecutorService executor;
    private long lastTimetoken;
    /** Messages in timetoken order, each {timetoken, channel, message}. */
    private final List<Object[]> messages = new ArrayList<>();
    /** channel -> uuid -> {last seen millis, heartbeat seconds}. */
    private final Map<String, Map<String, long[]>> present = new HashMap<>();
    /** channel -> uuid -> state. */
    private final Map<String, Map<String, JsonElement>> states = new HashMap<>();

    public synchronized PubNubServer start() throws IOException {
        if (server != null)
            return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "pubnub-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** host:port, what the app's pubnub.origin setting takes. */
    public String getOrigin() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends the message to everyone subscribed to the channel; answers its timetoken. */
    public synchronized long publish(String channel, JsonElement message) {
        long timetoken = nextTimetoken();
        // Messages are never dropped, so a subscribe from an old timetoken gets every later
        // message. The PubNub service keeps only a limited recent backlog.
        messages.add(new Object[]{timetoken, channel, message});
        notifyAll();
        return timetoken;
    }

    /** Who is on the channel now. */
    public synchronized List<String> hereNow(String channel) {
        expire(channel);
        return new ArrayList<>(present.getOrDefault(channel, new LinkedHashMap<>()).keySet());
    }

    private long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000);
        return lastTimetoken;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < parts.length; i++)
            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        JsonElement answer;
        try {
            answer = answer(parts, query);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            answer = null;
        } catch (RuntimeException e) {
            answer = null;
        }
        // Every failed request gets this same 400 body whatever went wrong. The PubNub service
        // answers with error messages specific to the failure.
        byte[] bytes = (answer == null ? "{\"status\":400,\"error\":true,\"message\":\"Invalid\"}" : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private JsonElement answer(String[] parts, Map<String, String> query) throws InterruptedException {
        String uuid = query.get("uuid");
        switch (parts[0]) {
            case "time": {
                JsonArray result = new JsonArray();
                synchronized (this) {
                    result.add(nextTimetoken());
                }
                return result;
            }
            // The publish key, subscribe key and signature are not checked, so any keys are
            // accepted. The PubNub service rejects keys it does not know.
            case "publish": {
                // publish/<pub key>/<sub key>/<signature>/<channel>/<callback>/<message>
                long timetoken = publish(parts[4], JsonParser.parseString(parts[6]));
                JsonArray result = new JsonArray();
                result.add(1);
                result.add("Sent");
                result.add(String.valueOf(timetoken));
                return result;
            }
            case "v2":
                // v2/subscribe/<sub key>/<channels>/<callback>?tt=<timetoken>
                if (parts[1].equals("subscribe"))
                    return subscribe(parts[2], channels(parts[3]), query.getOrDefault("tt", "0"), uuid, heartbeat(query));
                return presence(parts, query, uuid);
            default:
                return null;
        }
    }

    /**
     * Timetoken 0 joins and answers the current timetoken at once; a later one waits until a
     * message newer than it arrives on one of the channels (or the long-poll runs out).
     */
    private synchronized JsonElement subscribe(String subscribeKey, List<String> channels, String since, String uuid, int heartbeat)
            throws InterruptedException {
        for (String channel : channels)
            if (!channel.endsWith("-pnpres"))
                touch(channel, uuid, heartbeat);
        long from = Long.parseLong(since);
        JsonArray found = new JsonArray();
        // The wait ends after ten seconds, far sooner than the PubNub service, which holds a
        // subscribe open for minutes.
        long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
        while (from != 0) {
            for (Object[] message : messages)
                if ((Long) message[0] > from && channels.contains((String) message[1])) {
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("c", (String) message[1]);
                    envelope.addProperty("b", (String) message[1]);
                    envelope.addProperty("k", subscribeKey);
                    envelope.add("p", timetoken((Long) message[0]));
                    envelope.add("d", (JsonElement) message[2]);
                    found.add(envelope);
                }
            long left = end - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0)
                break;
            wait(left);
        }
        JsonObject result = new JsonObject();
        result.add("t", timetoken(from == 0 || found.size() > 0 ? lastTimetoken(from) : from));
        result.add("m", found);
        return result;
    }

    private static JsonObject timetoken(long value) {
        JsonObject timetoken = new JsonObject();
        timetoken.addProperty("t", String.valueOf(value));
        timetoken.addProperty("r", 1);
        return timetoken;
    }

    private long lastTimetoken(long from) {
        return Math.max(from, lastTimetoken == 0 ? nextTimetoken() : lastTimetoken);
    }

    /** v2/presence/sub[-_]key/<sub key>/channel/<channels>[/leave | /heartbeat | /uuid/<uuid>[/data]] */
    private synchronized JsonElement presence(String[] parts, Map<String, String> query, String uuid) {
        JsonObject result = new JsonObject();
        result.addProperty("status", 200);
        result.addProperty("message", "OK");
        result.addProperty("service", "Presence");
        List<String> channels = parts.length > 5 ? channels(parts[5]) : new ArrayList<>();
        String action = parts.length > 6 ? parts[6] : "";
        if (action.equals("leave")) {
            for (String channel : channels)
                leave(channel, uuid, "leave");
            result.addProperty("action", "leave");
        } else if (action.equals("heartbeat")) {
            for (String channel : channels)
                touch(channel, uuid, heartbeat(query));
        } else if (action.equals("uuid")) {
            String who = parts[7];
            if (parts.length > 8 && query.containsKey("state"))
                for (String channel : channels)
                    states.computeIfAbsent(channel, c -> new HashMap<>()).put(who, JsonParser.parseString(query.get("state")));
            // With several channels, only the first channel's state is answered. The PubNub
            // service answers the state of each channel named.
            JsonElement state = channels.isEmpty() ? null : states.getOrDefault(channels.get(0), new HashMap<>()).get(who);
            result.add("payload", state == null ? new JsonObject() : state);
            result.addProperty("uuid", who);
        } else {
            // Only the first channel's occupants are listed. The PubNub service answers here-now
            // for several channels, or for all of them, with each channel's occupants.
            List<String> here = hereNow(channels.get(0));
            JsonArray uuids = new JsonArray();
            for (String who : here)
                uuids.add(new JsonPrimitive(who));
            result.add("uuids", uuids);
            result.addProperty("occupancy", here.size());
        }
        return result;
    }

    /** Marks the uuid present; a newcomer is announced with a join event. */
    private void touch(String channel, String uuid, int heartbeat) {
        if (uuid == null)
            return;
        expire(channel);
        Map<String, long[]> here = present.computeIfAbsent(channel, c -> new LinkedHashMap<>());
        boolean joined = !here.containsKey(uuid);
        here.put(uuid, new long[]{System.currentTimeMillis(), heartbeat});
        if (joined)
            announce(channel, "join", uuid);
    }

    private void leave(String channel, String uuid, String action) {
        Map<String, long[]> here = present.get(channel);
        if (here != null && uuid != null && here.remove(uuid) != null)
            announce(channel, action, uuid);
    }

    /** Those not seen within their heartbeat time out. */
    private void expire(String channel) {
        Map<String, long[]> here = present.get(channel);
        if (here == null)
            return;
        long now = System.currentTimeMillis();
        for (String uuid : new ArrayList<>(here.keySet()))
            if (now - here.get(uuid)[0] > here.get(uuid)[1] * 1000)
                leave(channel, uuid, "timeout");
    }

    private void announce(String channel, String action, String uuid) {
        JsonObject event = new JsonObject();
        event.addProperty("action", action);
        event.addProperty("uuid", uuid);
        event.addProperty("timestamp", System.currentTimeMillis() / 1000);
        event.addProperty("occupancy", present.getOrDefault(channel, new LinkedHashMap<>()).size());
        publish(channel + "-pnpres", event);
    }

    private static List<String> channels(String csv) {
        List<String> result = new ArrayList<>();
        for (String channel : csv.split(","))
            if (!channel.isEmpty() && !channel.equals(","))
                result.add(channel);
        return result;
    }

    private static int heartbeat(Map<String, String> query) {
        try {
            return Integer.parseInt(query.get("heartbeat"));
        } catch (RuntimeException e) {
            return DEFAULT_HEARTBEAT;
        }
    }
}
