// Stand-in backend: kudos. The badges (data key "kudos"), giving kudos as a post of "posts" whose
// points move from the giver's wallet to each receiver's, editing it, the kudos a person received
// and gave, and the leaderboard of kudos received this month or of all time.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KudosRoutes implements ApiRoutes.Area {
    private static final Pattern UPDATE = Pattern.compile("workmates-post/([^/]+)/update");
    private static final Pattern SUMMARY = Pattern.compile("kudos/(received|given)-summary/([^/]+)");
    private static final Pattern IMAGE = Pattern.compile("kudos/badge/([^/]+)/image");
    private static final Pattern RECEIVER = Pattern.compile("kudos/receiver/([^/]+)");

    private final BackendData data;
    private final WalletRoutes wallet;

    KudosRoutes(BackendData data, WalletRoutes wallet) {
        this.data = data;
        this.wallet = wallet;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        synchronized (data) {
            return route(request);
        }
    }

    private ApiRoutes.Response route(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        Matcher matcher;
        switch (request.method + " " + request.path) {
            case "GET kudos/badge":
                JsonArray badges = new JsonArray();
                for (JsonElement badge : badges())
                    if ("true".equals(request.param("includeInactive")) || badge.getAsJsonObject().get("isActive").getAsBoolean())
                        badges.add(badge);
                return ApiRoutes.ok(badges);
            case "GET kudos/points-limit":
                JsonObject receiver = data.findEmployee(request.param("receivingEmployeeId"));
                if (receiver == null || !receiver.get("isActive").getAsBoolean())
                    return ApiRoutes.error(404, "NotFound");
                JsonObject limit = new JsonObject();
                limit.addProperty("points", String.valueOf(wallet.points(BackendData.str(me, "id"))));
                return ApiRoutes.ok(limit);
            case "POST workmates-post":
                JsonObject body = request.json();
                return body.has("badgeId") ? give(me, body) : null;
            case "GET kudos/leaderboard":
                return ApiRoutes.ok(leaderboard("ThisMonth".equals(request.param("type")),
                        parse(request.param("pageIndex"), 0), parse(request.param("pageSize"), 20)));
            default:
                break;
        }
        if ((matcher = UPDATE.matcher(request.path)).matches() && request.method.equals("PUT")) {
            JsonObject post = BackendData.find(data.array("posts"), matcher.group(1));
            if (post == null || !"KudosPost".equals(BackendData.str(post, "contentType")))
                return null;
            if (!BackendData.str(me, "id").equals(BackendData.str(post, "givenByEmployeeId")))
                return ApiRoutes.error(403, "Forbidden");
            JsonObject body = request.json();
            if (body.has("content"))
                post.add("content", body.get("content"));
            if (body.has("articleDetails"))
                post.add("articleDetails", body.get("articleDetails"));
            if (body.has("badgeId") && BackendData.find(badges(), BackendData.str(body, "badgeId")) != null)
                post.add("badge", BackendData.find(badges(), BackendData.str(body, "badgeId")).deepCopy());
            post.addProperty("updatedOn", BackendData.formatDate(new Date()));
            return ApiRoutes.ok(FeedRoutes.view(data, post, me));
        }
        if ((matcher = IMAGE.matcher(request.path)).matches() && request.method.equals("GET")) {
            // each badge's picture is a small PNG beside the employees' pictures
            java.nio.file.Path file = java.nio.file.Paths.get(PeopleRoutes.PICTURES, matcher.group(1) + ".png");
            try {
                return BackendData.find(badges(), matcher.group(1)) == null || !java.nio.file.Files.exists(file) ? ApiRoutes.error(404, "NotFound")
                        : new ApiRoutes.Response(200, java.nio.file.Files.readAllBytes(file), "image/png");
            } catch (java.io.IOException e) {
                return ApiRoutes.error(500, "InternalError");
            }
        }
        // the kudos strip of a profile: the kudos posts given to that employee
        if ((matcher = RECEIVER.matcher(request.path)).matches() && request.method.equals("GET"))
            return data.findEmployee(matcher.group(1)) == null ? ApiRoutes.error(404, "NotFound")
                    : ApiRoutes.ok(summary(true, matcher.group(1), null, false));
        if ((matcher = SUMMARY.matcher(request.path)).matches() && request.method.equals("GET"))
            return ApiRoutes.ok(summary(matcher.group(1).equals("received"), matcher.group(2),
                    request.param("referentid"), "older".equals(request.param("order"))));
        return null;
    }

    private JsonArray badges() {
        return data.node("kudos").getAsJsonObject().getAsJsonArray("badges");
    }

    /** A kudos post to one or more co-workers; its points, per receiver, come out of the giver's wallet. */
    private ApiRoutes.Response give(JsonObject me, JsonObject body) {
        String giverId = BackendData.str(me, "id");
        JsonObject badge = BackendData.find(badges(), BackendData.str(body, "badgeId"));
        JsonArray receivers = body.has("givenToEmployeeIds") && body.get("givenToEmployeeIds").isJsonArray()
                ? body.getAsJsonArray("givenToEmployeeIds") : new JsonArray();
        if (badge == null || !badge.get("isActive").getAsBoolean() || receivers.size() == 0)
            return ApiRoutes.error(400, "InvalidKudos");
        for (JsonElement id : receivers) {
            JsonObject receiver = data.findEmployee(id.getAsString());
            if (receiver == null || id.getAsString().equals(giverId) || !receiver.get("isActive").getAsBoolean())
                return ApiRoutes.error(400, "InvalidKudos");
        }
        int points = body.has("points") ? body.get("points").getAsInt() : 0;
        if (points < 0 || points * receivers.size() > wallet.points(giverId)) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "NotEnoughPoints");
            error.addProperty("errorMessage", "You don't have enough points.");
            return new ApiRoutes.Response(400, error);
        }
        JsonObject post = new JsonObject();
        String postId = "post-" + UUID.randomUUID();
        post.addProperty("id", postId);
        post.addProperty("authorId", giverId);
        post.addProperty("contentType", "KudosPost");
        post.addProperty("givenByEmployeeId", giverId);
        post.add("givenToEmployeeIds", receivers.deepCopy());
        post.addProperty("points", points);
        post.addProperty("content", BackendData.str(body, "content"));
        post.add("badge", badge.deepCopy());
        if (body.has("articleDetails") && body.get("articleDetails").isJsonObject())
            post.add("articleDetails", body.get("articleDetails"));
        JsonObject shared = BackendData.find(data.array("posts"), BackendData.str(body, "sharedPostId"));
        if (shared != null)
            post.add("sharedPost", shared.deepCopy());
        if (!BackendData.isEmpty(BackendData.str(body, "groupId")))
            post.addProperty("groupId", BackendData.str(body, "groupId"));
        String now = BackendData.formatDate(new Date());
        post.addProperty("publishedDate", now);
        post.addProperty("createdOn", now);
        post.addProperty("areCommentsEnabled", true);
        post.addProperty("commentCount", 0);
        data.array("posts").add(post);
        if (points > 0) {
            JsonObject detail = new JsonObject();
            JsonObject kudos = new JsonObject();
            kudos.addProperty("postId", postId);
            kudos.addProperty("groupId", BackendData.str(post, "groupId"));
            kudos.addProperty("message", BackendData.str(body, "content"));
            kudos.add("badge", badge.deepCopy());
            detail.add("kudos", kudos);
            detail.addProperty("message", BackendData.str(body, "content"));
            for (JsonElement id : receivers) {
                wallet.move(giverId, -points, "Kudos", null, id.getAsString(), detail);
                wallet.move(id.getAsString(), points, "Kudos", null, giverId, detail);
            }
        }
        return ApiRoutes.ok(FeedRoutes.view(data, post, me));
    }

    /** The kudos posts an employee received (or gave), newest first, 20 a page after the referent. */
    private JsonObject summary(boolean received, String employeeId, String referentId, boolean older) {
        List<JsonObject> kudos = new ArrayList<>();
        for (JsonElement element : data.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (!"KudosPost".equals(BackendData.str(post, "contentType")))
                continue;
            boolean mine = received ? post.has("givenToEmployeeIds") && post.getAsJsonArray("givenToEmployeeIds").contains(new com.google.gson.JsonPrimitive(employeeId))
                    : employeeId.equals(BackendData.str(post, "givenByEmployeeId"));
            if (mine)
                kudos.add(post);
        }
        kudos.sort((a, b) -> BackendData.parseDate(BackendData.str(b, "publishedDate")).compareTo(BackendData.parseDate(BackendData.str(a, "publishedDate"))));
        int from = 0;
        if (older && referentId != null)
            for (int i = 0; i < kudos.size(); i++)
                if (referentId.equals(BackendData.str(kudos.get(i), "id")))
                    from = i + 1;
        JsonArray items = new JsonArray();
        for (int i = from; i < Math.min(from + 20, kudos.size()); i++) {
            JsonObject post = kudos.get(i), item = new JsonObject();
            item.addProperty("id", BackendData.str(post, "id"));
            item.addProperty("postId", BackendData.str(post, "id"));
            item.addProperty("groupId", BackendData.str(post, "groupId"));
            item.add("badge", post.get("badge"));
            item.addProperty("badgeId", BackendData.str(post.getAsJsonObject("badge"), "id"));
            item.addProperty("createdOn", BackendData.str(post, "publishedDate"));
            item.addProperty("totalCount", kudos.size());
            if (received)
                item.addProperty("givenByEmployeeId", BackendData.str(post, "givenByEmployeeId"));
            else
                item.add("receivedEmployeeIds", post.get("givenToEmployeeIds"));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", from + 20 < kudos.size());
        page.addProperty("totalCount", kudos.size());
        return page;
    }

    /** Employees by the kudos they received (this month, or ever), most first. */
    private JsonObject leaderboard(boolean thisMonth, int pageIndex, int pageSize) {
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement element : data.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (!"KudosPost".equals(BackendData.str(post, "contentType"))
                    || thisMonth && BackendData.parseDate(BackendData.str(post, "publishedDate")).before(start.getTime()))
                continue;
            for (JsonElement id : post.getAsJsonArray("givenToEmployeeIds"))
                counts.merge(id.getAsString(), 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray items = new JsonArray();
        for (int i = pageIndex * pageSize; i < Math.min((pageIndex + 1) * pageSize, ranked.size()); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("employeeId", ranked.get(i).getKey());
            item.addProperty("kudosCount", ranked.get(i).getValue());
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", ranked.size() > (pageIndex + 1) * pageSize);
        page.addProperty("shouldReset", pageIndex == 0);
        return page;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
