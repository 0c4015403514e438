// Stand-in backend: each employee's in-app notifications (the drawer of the home screen), newest
// first and paged around a notification, with their seen and read state.
package backend;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.noContent;
import static backend.ApiRoutes.ok;
import static backend.BackendData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NotificationRoutes implements ApiRoutes.Area {
    private static final Pattern READ = Pattern.compile("notification/([^/]+)/read");

    private final BackendData data;

    NotificationRoutes(BackendData data) {
        this.data = data;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        String me = str(request.employee, "id");
        synchronized (data) {
            List<JsonObject> mine = mine(me);
            switch (request.method + " " + request.path) {
                case "GET notification":
                    return ok(page(mine, request.param("order"), request.param("referentid"), request.param("page"), request.param("includeIds")));
                case "GET notification/report":
                    int unseen = 0;
                    for (JsonObject item : mine)
                        unseen += item.get("isSeen").getAsBoolean() ? 0 : 1;
                    JsonObject report = new JsonObject();
                    report.addProperty("unseenCount", unseen);
                    return ok(report);
                case "POST notification/mark-seen":
                    mine.forEach(item -> item.addProperty("isSeen", true));
                    return noContent();
                case "POST notification/mark-read":
                    mine.forEach(item -> item.addProperty("isRead", true));
                    return noContent();
                default:
                    break;
            }
            Matcher matcher = READ.matcher(request.path);
            if (!matcher.matches() || !request.method.equals("POST"))
                return null;
            for (JsonObject item : mine)
                if (matcher.group(1).equals(str(item, "id"))) {
                    item.addProperty("isRead", true);
                    return noContent();
                }
            return error(404, "NotificationNotFound");
        }
    }

    /** The employee's notifications, newest first. */
    private List<JsonObject> mine(String me) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : data.node("notifications").getAsJsonArray())
            if (me.equals(str(item.getAsJsonObject(), "recipientId")))
                result.add(item.getAsJsonObject());
        result.sort((a, b) -> BackendData.parseDate(str(b, "createdOn")).compareTo(BackendData.parseDate(str(a, "createdOn"))));
        return result;
    }

    /**
     * order=newer: those newer than the referent (all of the newest without one), older: those
     * older than it; page is how many ("all" or none: every one); includeIds are added whatever
     * their place. itemsLeft tells whether older ones remain after the page.
     */
    private static JsonObject page(List<JsonObject> all, String order, String referentId, String page, String includeIds) {
        int referent = -1;
        for (int i = 0; i < all.size(); i++)
            if (str(all.get(i), "id").equals(referentId))
                referent = i;
        boolean older = "older".equals(order);
        int size = page == null || page.equals("all") ? all.size() : Integer.parseInt(page);
        List<String> include = includeIds == null ? List.of() : Arrays.asList(includeIds.split(","));
        int from, to;
        if (older) {
            from = referent + 1;
            to = Math.min(all.size(), from + size);
        } else {
            to = referent < 0 ? all.size() : referent;
            from = referent < 0 ? 0 : Math.max(0, to - size);
            to = referent < 0 ? Math.min(all.size(), size) : to;
        }
        JsonArray items = new JsonArray();
        int last = to - 1;
        for (int i = 0; i < all.size(); i++) {
            if ((i >= from && i < to) || include.contains(str(all.get(i), "id"))) {
                JsonObject view = all.get(i).deepCopy();
                view.remove("recipientId");
                items.add(view);
                last = Math.max(last, i);
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("itemsLeft", last + 1 < all.size());
        result.addProperty("totalCount", all.size());
        return result;
    }
}
