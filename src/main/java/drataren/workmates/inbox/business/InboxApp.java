/*
 * Client for an inbox and chat service that pairs one shared Socket.IO connection with
 * authenticated REST calls. connect stores the auth token and opens the socket. Its listeners turn
 * server pushes into UpdateUnReadAction, UpdateThreadAction, UpdateMessageAction and
 * RestartMessageAction runs. The thread and message methods emit named events on that socket and
 * report the server's acknowledgement through an Action1 callback, so connect has to run first.
 * delete, put and get send blocking HTTP requests with a Bearer header built from the stored
 * token, and the URL builders produce the addresses those requests use.
 */
package drataren.workmates.inbox.business;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.network.HttpResult;
import drataren.android.network.receiver.StringReceiver;
import drataren.android.network.request.DeleteRequest;
import drataren.android.network.request.GetRequest;
import drataren.android.network.request.PutRequest;
import drataren.workmates.inbox.action.RestartMessageAction;
import drataren.workmates.inbox.action.UpdateMessageAction;
import drataren.workmates.inbox.action.UpdateThreadAction;
import drataren.workmates.inbox.action.UpdateUnReadAction;
import drataren.workmates.inbox.model.InboxItem;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadModel;
import drataren.workmates.inbox.model.ThreadUnread;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * All state is static, so every caller shares the same socket and token.
 */
public class InboxApp {

    /**
     * The base address comes from the inbox.root system property when it is set, else from the
     * default. It has to end with a slash, because api and every URL builder append path segments
     * to it directly.
     */
    public static final String url = System.getProperty("inbox.root", "https://inbox-service.example/");
    public static final String api = url + "api/";

    /**
     * This is the one shared socket. Each connect replaces it and every emit method reads it.
     * Until the first connect, emits throw inside their try blocks and the callback receives the
     * failure value.
     */
    private static Socket socket;

    /**
     * Bearer token for REST calls, written by connect and read by getHeader.
     */
    public static String token;

    /**
     * Removes every listener before disconnecting, so no handler of the old socket fires once a
     * new one replaces it. The field keeps the old reference until connect assigns a new socket.
     */
    public static synchronized void disconnect() {
        if (socket != null) {
            socket.off();
            socket.disconnect();
        }
    }

    /**
     * Each call closes the stored socket, then builds a fresh one in its place (an open socket
     * left behind holds one of the few connections to the chat host, and later sockets wait for
     * it); the token is saved first so REST calls authenticate with it even if the socket setup fails.
     */
    public static synchronized void connect(String authToken, String mobileToken) {
        InboxApp.token = authToken;
        disconnect();

        try {
            IO.Options option = new IO.Options();
            // Both tokens travel as query parameters of the socket handshake, in the form
            // access_token=...&mobile_token=....
            option.query = String.format("access_token=%s&mobile_token=%s", authToken, mobileToken);
            // The client uses only the websocket transport, so it never falls back to polling.
            // Reconnection lets the client retry after drops. forceNew gives this socket its own
            // manager instead of reusing a cached one for the same host.
            option.transports = new String[] { "websocket" };
            option.reconnection = true;
            option.forceNew = true;

            // The socket host comes from the inbox.socket property and defaults to the REST base
            // url. A malformed address raises URISyntaxException, which is only printed. The field
            // then still holds the previous, already disconnected socket, or null on first use.
            socket = IO.socket(System.getProperty("inbox.socket", url), option);

            // On the server's connected event, the first argument, when there is one, carries the
            // unread totals. Any exception is printed and stops the remaining steps in this
            // listener.
            socket.on("connected", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        ThreadUnread threadUnread = null;

                        if (args.length >= 1)
                            threadUnread = JsonHelper.deSerialize(ThreadUnread.class, args[0].toString(), null);

                        if (threadUnread != null)
                            new UpdateUnReadAction(threadUnread.totalUnread).start();

                        // The message restart also runs when no payload arrived, so state reloads
                        // after every (re)connection.
                        new RestartMessageAction().start();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });

            socket.on("error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });

            socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });

            // A pushed message updates state in a fixed order: the thread first, then that
            // thread's messages, then the unread badge.
            socket.on("MSG_CREATED", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    InboxItem inboxItem = null;

                    try {
                        if (args != null && args.length >= 1)
                            inboxItem = JsonHelper.deSerialize(InboxItem.class, args[0].toString(), null);

                        if (inboxItem != null) {
                            new UpdateThreadAction(inboxItem.thread).start();

                            // The message update needs thread.id, so it is skipped when the
                            // payload has no thread. The thread and unread updates still run.
                            if (inboxItem.thread != null)
                                new UpdateMessageAction(inboxItem.thread.id, inboxItem.message).start();

                            new UpdateUnReadAction(inboxItem.totalUnread).start();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Listeners are registered before connecting, so the first connected event cannot slip
            // past them.
            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits NEW_THREAD with the member ids, the name and the first content. The first ack argument
     * is parsed as the new thread id, with 0 as the parse default when it is absent or unparsable.
     * The callback receives null when building or sending the request throws, or when handling the
     * ack throws. So null marks a failure, and 0 marks an answer without a usable id.
     */
    public static void createThread(final ThreadModel item, final Action1<Integer> callback) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject param = new JSONObject();

            for(String id : item.members)
                jsonArray.put(id);

            param.put("members", jsonArray);
            param.put("name", item.name);
            param.put("content", item.content);

            socket.emit("NEW_THREAD", new Object[] { param }, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        Integer threadId = 0;

                        if (args != null && args.length >= 1)
                            threadId = StringHelper.parseInteger(args[0], 0);

                        callback.call(threadId);
                    } catch (Throwable ex) {
                        callback.call(null);
                    }
                }
            });
        } catch (Throwable ex) {
            callback.call(null);
            ex.printStackTrace();
        }
    }

    /**
     * Emits NEW_MSG for thread id. The data key is added only when data is non-empty, so otherwise
     * the server sees no key rather than an empty value. The first ack argument is deserialized
     * into a MessageItem. The callback receives null when no argument came back or when any step
     * throws.
     */
    public static void createMessage(final int id, final MessageItem item, final Action1<MessageItem> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("threadId", id);
            param.put("content", item.content);

            if (!StringHelper.isEmpty(item.data))
                param.put("data", item.data);

            socket.emit("NEW_MSG", new Object[] { param }, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        MessageItem message = null;

                        if (args != null && args.length >= 1)
                            message = JsonHelper.deSerialize(MessageItem.class, args[0].toString(), null);

                        callback.call(message);
                    } catch (Throwable ex) {
                        callback.call(null);
                    }
                }
            });
        } catch (Throwable ex) {
            callback.call(null);
            ex.printStackTrace();
        }
    }

    /**
     * Success means only that the ack carried at least one argument; its value is not inspected.
     * Before connect, or if building the payload throws, the callback receives false.
     */
    public static void muteThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("MUTE_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * Same contract as muteThread, using the UNMUTE_THREAD event.
     */
    public static void unmuteThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("UNMUTE_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * Works like muteThread, but the first ack argument is also read as the new total unread
     * count. That count goes through _updateUnReadCount before the callback runs, so the badge is
     * already current when the caller reacts.
     */
    public static void readThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("READ_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    _updateUnReadCount(args);

                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * Same ack handling as readThread: the unread total is refreshed first, then success is
     * reported.
     */
    public static void deleteThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("DELETE_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    _updateUnReadCount(args);

                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * Same ack handling as readThread, for the ARCHIVE_THREAD event.
     */
    public static void archiveThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("ARCHIVE_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    _updateUnReadCount(args);

                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * Same ack handling as readThread, for the UNARCHIVE_THREAD event.
     */
    public static void unarchiveThread(int threadId, final Action1<Boolean> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);

            socket.emit("UNARCHIVE_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    _updateUnReadCount(args);

                    boolean success = args != null && args.length > 0;

                    callback.call(success);
                }
            });
        } catch (Throwable ex) {
            callback.call(false);
            ex.printStackTrace();
        }
    }

    /**
     * The callback receives the first ack argument as text. It receives null when there is no
     * argument or when building or sending the request throws.
     */
    public static void renameThread(int threadId, String name, final Action1<String> callback) {
        try {
            JSONObject param = new JSONObject();

            param.put("id", threadId);
            param.put("name", name);

            socket.emit("RENAME_THREAD", new Object[]{param}, new Ack() {
                @Override
                public void call(Object... args) {
                    String value = null;

                    if (args != null && args.length >= 1)
                        value = args[0].toString();

                    callback.call(value);
                }
            });
        } catch (Throwable ex) {
            callback.call(null);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the account ids as a JSON array under members. As with renameThread, the raw first ack
     * argument is passed back as a string.
     */
    public static void addThreadMember(int threadId, List<String> accounts, final Action1<String> callback) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject param = new JSONObject();

            for(String id : accounts)
                jsonArray.put(id);

            param.put("id", threadId);
            param.put("members", jsonArray);

            socket.emit("ADD_MEMBERS_THREAD", new Object[] { param }, new Ack() {
                @Override
                public void call(Object... args) {
                    String value = null;

                    if (args != null && args.length >= 1)
                        value = args[0].toString();

                    callback.call(value);
                }
            });
        } catch (Throwable ex) {
            callback.call(null);
            ex.printStackTrace();
        }
    }

    /**
     * Reads args[0] as the total unread count, with -1 as the default for a missing or unparsable
     * value. Any count of 0 or more, including 0, updates the badge, while bad input is ignored.
     * Example: "7" gives 7 and starts UpdateUnReadAction(7). A null args array throws on length,
     * and the error is only printed.
     */
    private static void _updateUnReadCount(Object... args) {
        try {
            String value = args.length < 1 ? null : args[0].toString();
            int totalUnRead = StringHelper.parseInteger(value, -1);

            if (totalUnRead > -1)
                new UpdateUnReadAction(totalUnRead).start();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The header is built fresh for each request, so it always carries the current token. Before
     * connect sets a token, String.format renders the null token as the text null.
     */
    private static Map<String, String> getHeader() {
        Map<String, String> map = new HashMap<>();

        map.put("Authorization", String.format("Bearer %s", token));

        return map;
    }

    /**
     * Blocking HTTP DELETE to a full URL. It returns true only when a result came back and reports
     * success. It returns false for a missing result or any exception.
     */
    public static boolean delete(String url) {
        try {
            DeleteRequest request = new DeleteRequest(url);
            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            return result != null && result.isSuccess();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as delete, but sends a PUT with no body set here.
     */
    public static boolean put(String url) {
        try {
            PutRequest request = new PutRequest(url);

            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            return result != null && result.isSuccess();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Blocking GET whose response text is deserialized into rType. returnValue is also passed to
     * deSerialize in its fallback slot. It comes back unchanged on a failed or missing response or
     * on an exception, so the caller chooses the default result.
     */
    public static <T> T get(String url, Type rType, T returnValue) {
        try {
            GetRequest request = new GetRequest(url);

            request.header(getHeader());

            HttpResult result = request.start(new StringReceiver());

            returnValue = result != null && result.isSuccess() ?
                          JsonHelper.deSerialize(rType, (String) result.data, returnValue) :
                          returnValue;

            return returnValue;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Address of one thread, always asking the server to include inactive members.
     */
    public static String getThreadUrl(String id) {
        return api + "threads/" + id + "?includeInactiveMembers=true";
    }

    /**
     * Example: id 42, reverse false, pageSize 20 gives api +
     * threads/42/messages?pageSize=20&reverse=false. The &begin= part, with the date in server
     * format including fractional seconds, is added only when begin is not null.
     */
    public static String getMessageUrl(int id, boolean reverse, Date begin, int pageSize) {
        StringBuilder builder = new StringBuilder(api);

        builder.append("threads").append("/").append(id).append("/")
               .append("messages").append("?")
               .append("pageSize").append("=")
               .append(pageSize).append("&reverse=").append(reverse);

        if (begin != null)
            builder.append("&begin=").append(DateTimeHelper.toServerFormatWithFraction(begin));

        return builder.toString();
    }

    /**
     * pageSize and reverse are always sent. The archived flag is added whenever a filter is given,
     * unread only when it is true, and text only when search is non-empty, URL-encoded by
     * encodeUTF8. Example: archived false, unread true, empty search, reverse true and pageSize 20
     * give
     * threads?pageSize=20&reverse=true&archived=false&unread=true&includeInactiveMembers=true.
     */
    public static String getThreadUrl(ThreadFilter filter, boolean reverse, Date begin, int pageSize) {
        StringBuilder builder = new StringBuilder(api);

        builder.append("threads").append("?")
                .append("pageSize").append("=").append(pageSize).append("&")
                .append("reverse").append("=").append(reverse);

        if (filter != null) {
            builder.append("&archived").append("=").append(filter.archived);

            if (filter.unread)
                builder.append("&unread").append("=").append(filter.unread);

            if (!StringHelper.isEmpty(filter.search))
                builder.append("&text").append("=").append(StringHelper.encodeUTF8(filter.search));
        }

        if (begin != null)
            builder.append("&begin=").append(DateTimeHelper.toServerFormatWithFraction(begin));

        builder.append("&includeInactiveMembers=true");

        return builder.toString();
    }

    /**
     * The settings addresses are fixed paths under api with no query.
     */
    public static String getEmailSettingUrl() {
        return api + "settings/email";
    }

    public static String getPushSettingUrl() {
        return api + "settings/push";
    }

    public static String getSettingUrl() {
        return api + "settings";
    }
}
