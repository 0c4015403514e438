// Stand-in for the chat service (InboxApp): its REST calls under /inbox/api/ (threads, one thread,
// its messages), answered through ApiRoutes, and its socket.io server, the served netty-socketio
// on its own free port of 127.0.0.1, which answers the events the app emits with their acks and
// sends MSG_CREATED with the unread counts to the members. Its threads start from the data file's
// "inboxThreads" and are kept in memory.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.ApiRoutes.Request;
import backend.ApiRoutes.Response;

class InboxRoutes {
    private static final Pattern THREAD = Pattern.compile("threads/(\\d+)");
    private static final Pattern MESSAGES = Pattern.compile("threads/(\\d+)/messages");

    private final BackendData data;
    private final JsonArray threads;
    private final ObjectMapper mapper = new ObjectMapper();
    private SocketIOServer socket;
    private int port;
    private int lastMessageId;

    InboxRoutes(BackendData data) {
        this.data = data;
        JsonElement start = data.get("inboxThreads");
        threads = start == null ? new JsonArray() : start.getAsJsonArray();
        for (JsonElement thread : threads)
            for (JsonElement message : thread.getAsJsonObject().getAsJsonArray("messages"))
                lastMessageId = Math.max(lastMessageId, Integer.parseInt(BackendData.str(message.getAsJsonObject(), "id").replace("msg-", "")));
    }

    // region socket.io

    InboxRoutes start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // InboxApp.connect sends the chat token as the access_token query parameter
        config.setAuthorizationListener(handshake -> member(handshake) != null);
        socket = new SocketIOServer(config);
        socket.addConnectListener(client -> {
            JsonObject me = member(client.getHandshakeData());
            if (me == null) {
                client.disconnect();
                return;
            }
            client.joinRoom(BackendData.str(me, "id"));
            JsonObject unread = new JsonObject();
            synchronized (data) {
                unread.addProperty("totalUnread", totalUnread(me));
            }
            client.sendEvent("connected", node(unread));
        });
        on("NEW_THREAD", this::newThread);
        on("NEW_MSG", (me, body) -> {
            JsonObject thread = thread(me, body.get("threadId"));
            if (thread == null || BackendData.isEmpty(BackendData.str(body, "content")) && BackendData.isEmpty(BackendData.str(body, "data")))
                return new Object[0];
            return new Object[]{node(post(thread, me, BackendData.str(body, "content"), BackendData.str(body, "data")))};
        });
        on("READ_THREAD", (me, body) -> change(me, body, "readAt", true));
        on("MUTE_THREAD", (me, body) -> change(me, body, "mutedBy", true).length == 0 ? new Object[0] : new Object[]{true});
        on("UNMUTE_THREAD", (me, body) -> change(me, body, "mutedBy", false).length == 0 ? new Object[0] : new Object[]{true});
        on("ARCHIVE_THREAD", (me, body) -> change(me, body, "archivedBy", true));
        on("UNARCHIVE_THREAD", (me, body) -> change(me, body, "archivedBy", false));
        on("DELETE_THREAD", (me, body) -> change(me, body, "deletedBy", true));
        on("RENAME_THREAD", (me, body) -> {
            JsonObject thread = thread(me, body.get("id"));
            if (thread == null)
                return new Object[0];
            String name = BackendData.str(body, "name");
            thread.addProperty("name", name == null ? "" : name.trim());
            return new Object[]{node(post(thread, me, null, info("rename", BackendData.str(thread, "name"))))};
        });
        on("ADD_MEMBERS_THREAD", (me, body) -> {
            JsonObject thread = thread(me, body.get("id"));
            List<String> joined = new ArrayList<>();
            for (JsonElement id : body.has("members") ? body.getAsJsonArray("members") : new JsonArray())
                if (thread != null && data.findEmployee(id.getAsString()) != null && !contains(thread.getAsJsonArray("members"), id.getAsString())) {
                    thread.getAsJsonArray("members").add(id.getAsString());
                    joined.add(id.getAsString());
                }
            if (joined.isEmpty())
                return new Object[0];
            return new Object[]{node(post(thread, me, null, info("join", String.join(",", joined))))};
        });
        socket.start();
        return this;
    }

    void stop() {
        if (socket != null)
            socket.stop();
        socket = null;
    }

    /** Where the app's socket connects (InboxApp reads it as the inbox.socket setting). */
    String getSocketUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Answers an event of a signed-in member with the acknowledgement's arguments (none on failure). */
    private void on(String event, BiFunction<JsonObject, JsonObject, Object[]> handler) {
        socket.addEventListener(event, JsonNode.class, (client, body, ack) -> {
            JsonObject me = member(client.getHandshakeData());
            JsonElement json = body == null ? null : JsonParser.parseString(body.toString());
            Object[] answer;
            synchronized (data) {
                answer = me == null || json == null || !json.isJsonObject() ? new Object[0] : handler.apply(me, json.getAsJsonObject());
            }
            if (ack.isAckRequested())
                ack.sendAckData(answer);
        });
    }

    private JsonObject member(HandshakeData handshake) {
        return data.employeeForInboxToken(handshake.getSingleUrlParam("access_token"));
    }

    /** NEW_THREAD {members, name, content}: the creator and at least one other employee; acks the new id. */
    private Object[] newThread(JsonObject me, JsonObject body) {
        JsonArray members = new JsonArray();
        members.add(BackendData.str(me, "id"));
        for (JsonElement id : body.has("members") ? body.getAsJsonArray("members") : new JsonArray())
            if (data.findEmployee(id.getAsString()) != null && !contains(members, id.getAsString()))
                members.add(id.getAsString());
        String name = BackendData.str(body, "name"), content = BackendData.str(body, "content");
        if (members.size() < 2 || BackendData.isEmpty(name) && BackendData.isEmpty(content))
            return new Object[0];
        int id = 0;
        for (JsonElement thread : threads)
            id = Math.max(id, thread.getAsJsonObject().get("id").getAsInt());
        JsonObject thread = new JsonObject();
        thread.addProperty("id", id + 1);
        thread.addProperty("name", name == null ? "" : name.trim());
        thread.add("members", members);
        thread.addProperty("createdAt", BackendData.formatDate(new Date()));
        thread.add("messages", new JsonArray());
        threads.add(thread);
        if (!BackendData.isEmpty(content))
            post(thread, me, content, null);
        return new Object[]{id + 1};
    }

    /** Adds a message from me (I have read it) and sends MSG_CREATED to each member who sees the thread. */
    private JsonObject post(JsonObject thread, JsonObject me, String content, String info) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "msg-" + (++lastMessageId));
        message.addProperty("sentBy", BackendData.str(me, "id"));
        message.addProperty("sentAt", BackendData.formatDate(new Date()));
        message.addProperty("content", content);
        message.addProperty("data", info);
        thread.getAsJsonArray("messages").add(message);
        readAt(thread).addProperty(BackendData.str(me, "id"), BackendData.str(message, "sentAt"));
        for (JsonElement id : thread.getAsJsonArray("members")) {
            JsonObject member = data.findEmployee(id.getAsString());
            if (!visible(thread, member))
                continue;
            JsonObject event = new JsonObject();
            event.add("thread", threadView(thread, member, true));
            event.add("message", messageView(message));
            event.addProperty("totalUnread", totalUnread(member));
            socket.getRoomOperations(id.getAsString()).sendEvent("MSG_CREATED", node(event));
        }
        return messageView(message);
    }

    /** Marks (or unmarks) the thread for me under key; acks my new unread total. */
    private Object[] change(JsonObject me, JsonObject body, String key, boolean on) {
        JsonObject thread = thread(me, body.get("id"));
        if (thread == null)
            return new Object[0];
        String id = BackendData.str(me, "id");
        if (key.equals("readAt")) {
            readAt(thread).addProperty(id, BackendData.formatDate(new Date()));
        } else {
            if (!thread.has(key))
                thread.add(key, new JsonArray());
            JsonArray marked = thread.getAsJsonArray(key);
            for (int i = marked.size() - 1; i >= 0; i--)
                if (marked.get(i).getAsString().equals(id))
                    marked.remove(i);
            if (on)
                marked.add(id);
        }
        return new Object[]{totalUnread(me)};
    }

    private static String info(String type, String value) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("data", value);
        return info.toString();
    }

    private JsonNode node(JsonElement json) {
        try {
            return mapper.readTree(json.toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region REST

    /** GET threads, threads/{id} and threads/{id}/messages for the chat token's member; null for other paths. */
    Response api(Request request) {
        if (!request.method.equals("GET"))
            return null;
        Matcher matcher;
        boolean withInactive = "true".equals(request.param("includeInactiveMembers"));
        synchronized (data) {
            if (request.path.equals("threads"))
                return threads(request, withInactive);
            if ((matcher = THREAD.matcher(request.path)).matches()) {
                JsonObject thread = thread(request.employee, new com.google.gson.JsonPrimitive(matcher.group(1)));
                return thread == null ? ApiRoutes.error(404, "NotFound") : ApiRoutes.ok(threadView(thread, request.employee, withInactive));
            }
            if ((matcher = MESSAGES.matcher(request.path)).matches()) {
                JsonObject thread = thread(request.employee, new com.google.gson.JsonPrimitive(matcher.group(1)));
                if (thread == null)
                    return ApiRoutes.error(404, "NotFound");
                List<JsonObject> messages = new ArrayList<>();
                for (JsonElement message : thread.getAsJsonArray("messages"))
                    messages.add(message.getAsJsonObject());
                messages.sort((a, b) -> BackendData.parseDate(BackendData.str(a, "sentAt")).compareTo(BackendData.parseDate(BackendData.str(b, "sentAt"))));
                JsonArray page = new JsonArray();
                // oldest first: the newest page, or the page just before begin
                for (JsonObject message : page(messages, request, m -> BackendData.parseDate(BackendData.str(m, "sentAt"))))
                    page.add(messageView(message));
                return ApiRoutes.ok(page);
            }
        }
        return null;
    }

    /** threads?pageSize&reverse&archived&unread&text&begin: reverse answers {threads, totalUnread}, else the bare list. */
    private Response threads(Request request, boolean withInactive) {
        JsonObject me = request.employee;
        String text = request.param("text") == null ? "" : request.param("text").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : threads) {
            JsonObject thread = item.getAsJsonObject();
            if (!visible(thread, me)
                    || request.param("archived") != null && Boolean.parseBoolean(request.param("archived")) != marked(thread, "archivedBy", me)
                    || "true".equals(request.param("unread")) && unread(thread, me) == 0
                    || !text.isEmpty() && !matches(thread, text))
                continue;
            found.add(thread);
        }
        found.sort((a, b) -> activity(a).compareTo(activity(b)));
        JsonArray list = new JsonArray();
        List<JsonObject> page = page(found, request, this::activity);
        for (int i = page.size() - 1; i >= 0; i--)
            list.add(threadView(page.get(i), me, withInactive));
        if (!"true".equals(request.param("reverse")))
            return ApiRoutes.ok(list);
        JsonObject result = new JsonObject();
        result.add("threads", list);
        result.addProperty("totalUnread", totalUnread(me));
        return ApiRoutes.ok(result);
    }

    /** From items sorted oldest first: reverse gives the newest pageSize (at or after begin when
     *  given), otherwise the pageSize just before begin; oldest first. */
    private static List<JsonObject> page(List<JsonObject> sorted, Request request, java.util.function.Function<JsonObject, Date> date) {
        Date begin = BackendData.parseDate(request.param("begin"));
        boolean reverse = "true".equals(request.param("reverse"));
        int size;
        try {
            size = Integer.parseInt(request.param("pageSize"));
        } catch (RuntimeException e) {
            size = 20;
        }
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject item : sorted)
            if (begin == null || (reverse ? !date.apply(item).before(begin) : date.apply(item).before(begin)))
                kept.add(item);
        return kept.subList(Math.max(0, kept.size() - size), kept.size());
    }

    // endregion

    // region threads as a member sees them

    private JsonObject thread(JsonObject me, JsonElement id) {
        for (JsonElement item : threads)
            if (id != null && item.getAsJsonObject().get("id").getAsString().equals(id.getAsString()) && visible(item.getAsJsonObject(), me))
                return item.getAsJsonObject();
        return null;
    }

    private static boolean visible(JsonObject thread, JsonObject member) {
        return member != null && contains(thread.getAsJsonArray("members"), BackendData.str(member, "id")) && !marked(thread, "deletedBy", member);
    }

    private static boolean marked(JsonObject thread, String key, JsonObject member) {
        return thread.has(key) && contains(thread.getAsJsonArray(key), BackendData.str(member, "id"));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement item : array)
            if (item.getAsString().equals(value))
                return true;
        return false;
    }

    private static JsonObject readAt(JsonObject thread) {
        if (!thread.has("readAt"))
            thread.add("readAt", new JsonObject());
        return thread.getAsJsonObject("readAt");
    }

    /** Messages from others since the member last read the thread. */
    private static int unread(JsonObject thread, JsonObject member) {
        String id = BackendData.str(member, "id");
        Date read = BackendData.parseDate(BackendData.str(readAt(thread), id));
        int count = 0;
        for (JsonElement item : thread.getAsJsonArray("messages")) {
            JsonObject message = item.getAsJsonObject();
            if (!id.equals(BackendData.str(message, "sentBy")) && (read == null || BackendData.parseDate(BackendData.str(message, "sentAt")).after(read)))
                count++;
        }
        return count;
    }

    /** The member's threads in the inbox (not archived) with unread messages. */
    private int totalUnread(JsonObject member) {
        int total = 0;
        for (JsonElement item : threads)
            if (visible(item.getAsJsonObject(), member) && !marked(item.getAsJsonObject(), "archivedBy", member) && unread(item.getAsJsonObject(), member) > 0)
                total++;
        return total;
    }

    private Date activity(JsonObject thread) {
        JsonArray messages = thread.getAsJsonArray("messages");
        return BackendData.parseDate(messages.size() == 0 ? BackendData.str(thread, "createdAt")
                : BackendData.str(messages.get(messages.size() - 1).getAsJsonObject(), "sentAt"));
    }

    /** The name, or a member's full name, holds the text. */
    private boolean matches(JsonObject thread, String text) {
        if (BackendData.str(thread, "name").toLowerCase().contains(text))
            return true;
        for (JsonElement id : thread.getAsJsonArray("members"))
            if (BackendData.str(memberView(id.getAsString()), "name").toLowerCase().contains(text))
                return true;
        return false;
    }

    private JsonObject threadView(JsonObject thread, JsonObject me, boolean withInactive) {
        JsonObject view = new JsonObject();
        view.add("id", thread.get("id"));
        view.add("name", thread.get("name"));
        view.addProperty("unreadCount", unread(thread, me));
        view.addProperty("archived", marked(thread, "archivedBy", me));
        view.addProperty("muted", marked(thread, "mutedBy", me));
        JsonArray members = new JsonArray();
        for (JsonElement id : thread.getAsJsonArray("members")) {
            JsonObject member = memberView(id.getAsString());
            if (withInactive || member.get("active").getAsBoolean())
                members.add(member);
        }
        view.add("members", members);
        JsonArray messages = thread.getAsJsonArray("messages");
        if (messages.size() > 0)
            view.add("lastMessage", messageView(messages.get(messages.size() - 1).getAsJsonObject()));
        view.addProperty("updatedAt", BackendData.formatDate(activity(thread)));
        return view;
    }

    private JsonObject messageView(JsonObject message) {
        JsonObject view = message.deepCopy();
        view.add("sentBy", memberView(BackendData.str(message, "sentBy")));
        return view;
    }

    private JsonObject memberView(String id) {
        JsonObject employee = data.findEmployee(id);
        JsonObject member = new JsonObject();
        member.addProperty("id", id);
        member.addProperty("name", employee == null ? id : BackendData.str(employee, "firstName") + " " + BackendData.str(employee, "lastName"));
        member.addProperty("active", employee != null && employee.get("isActive").getAsBoolean());
        return member;
    }

    // endregion

    /** The backend's file store, where a photo sent in chat is uploaded first: POST resource
     *  (multipart, its file part; resource/original-picture for a channel's picture) answers {resourceId};
     *  GET resource/{id} gives the file back. */
    static class Uploads implements ApiRoutes.Area {
        private final Map<String, byte[]> files = new HashMap<>();

        @Override
        public Response api(Request request) {
            if (!request.method.equals("POST") || !request.path.equals("resource") && !request.path.equals("resource/original-picture"))
                return null;
            String type = request.headers.getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            byte[] file = at < 0 ? null : filePart(request.raw, ("--" + type.substring(at + 9)).getBytes(StandardCharsets.UTF_8));
            if (file == null || file.length == 0)
                return ApiRoutes.error(400, "NoFile");
            String id = "res-" + UUID.randomUUID();
            synchronized (files) {
                files.put(id, file);
            }
            JsonObject result = new JsonObject();
            result.addProperty("resourceId", id);
            return ApiRoutes.ok(result);
        }

        @Override
        public Response open(Request request) {
            if (!request.method.equals("GET") || !request.path.startsWith("resource/"))
                return null;
            byte[] file;
            synchronized (files) {
                file = files.get(request.path.substring("resource/".length()));
            }
            if (file == null)
                return null;
            boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
            return new Response(200, file, png ? "image/png" : "image/jpeg");
        }

        /** The content of the first part that carries a file name. */
        private static byte[] filePart(byte[] body, byte[] boundary) {
            for (int start = indexOf(body, boundary, 0); start >= 0; ) {
                int next = indexOf(body, boundary, start + boundary.length);
                int headers = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                if (next < 0 || headers < 0 || headers > next)
                    return null;
                if (new String(body, start, headers - start, StandardCharsets.UTF_8).contains("filename="))
                    return Arrays.copyOfRange(body, headers + 4, Math.max(headers + 4, next - 2));
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = from; i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++)
                    if (data[i + j] != part[j])
                        continue outer;
                return i;
            }
            return -1;
        }
    }
}
