// Stand-in backend, creating content: new posts (text, poll, photos, GIF, link, check-in, feeling,
// tags, audience, options) into "posts", uploaded files, link previews of the pages it serves,
// status updates, and comments (data key "comments") with their likes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ComposeRoutes implements ApiRoutes.Area {
    private static final String[][] AUDIENCES = {{"visibleForLocationIds", "Location"},
            {"visibleForDivisionIds", "Division"}, {"visibleForDepartmentIds", "Department"}};

    private final BackendData data;
    private final BackendServer server;

    ComposeRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        String route = request.method + " " + request.path;
        if (route.equals("POST workmates-post"))
            return createPost(request.employee, request.json());
        return null;
    }

    /** Stores the post as the feed reads it, by the signed-in author, published now. */
    private ApiRoutes.Response createPost(JsonObject me, JsonObject body) {
        synchronized (data) {
            String groupId = BackendData.str(body, "groupId");
            if (groupId != null && findGroup(groupId) == null)
                return ApiRoutes.error(404, "NotFound");
            if (groupId == null && !mayPostTo(me, body))
                return ApiRoutes.error(403, "Forbidden");
            if (BackendData.isEmpty(BackendData.str(body, "content")) && !body.has("answers") && isEmpty(body, "media")
                    && !body.has("articleDetails") && BackendData.isEmpty(BackendData.str(body, "sharedPostId")))
                return ApiRoutes.error(400, "EmptyPost");
            JsonObject post = new JsonObject();
            post.addProperty("id", "post-" + UUID.randomUUID());
            post.addProperty("authorId", BackendData.str(me, "id"));
            for (String key : new String[]{"groupId", "content", "contentType", "tag", "checkin", "feelingType",
                    "articleDetails", "taggedEmployees", "newHireId", "areCommentsEnabled", "notifyAudience", "privacyType"})
                if (body.has(key) && !body.get(key).isJsonNull())
                    post.add(key, body.get(key).deepCopy());
            post.addProperty("isCompanyAnnouncement", BackendData.isHrAdmin(me) && body.has("isCompanyAnnouncement")
                    && body.get("isCompanyAnnouncement").getAsBoolean());
            JsonArray privacies = new JsonArray();
            for (String[] audience : AUDIENCES) {
                if (isEmpty(body, audience[0]))
                    continue;
                JsonObject privacy = new JsonObject();
                privacy.addProperty("entityName", audience[1]);
                privacy.addProperty("privacyType", "Restricted");
                privacy.add("entityIds", body.get(audience[0]).deepCopy());
                privacies.add(privacy);
            }
            post.add("privacies", privacies);
            JsonArray media = new JsonArray();
            if (!isEmpty(body, "media"))
                for (JsonElement resourceId : body.getAsJsonArray("media")) {
                    JsonObject item = new JsonObject();
                    item.add("resourceId", resourceId);
                    media.add(item);
                }
            post.add("media", media);
            if (!isEmpty(body, "answers")) {
                JsonArray answers = new JsonArray();
                for (JsonElement item : body.getAsJsonArray("answers")) {
                    JsonObject answer = item.getAsJsonObject().deepCopy();
                    answer.addProperty("id", "answer-" + UUID.randomUUID());
                    answer.addProperty("numberOfVotes", 0);
                    answer.addProperty("isLoggedInUserVoted", false);
                    answers.add(answer);
                }
                JsonObject poll = new JsonObject();
                poll.add("answers", answers);
                post.add("pollDetails", poll);
            }
            String sharedPostId = BackendData.str(body, "sharedPostId");
            if (!BackendData.isEmpty(sharedPostId)) {
                JsonObject shared = findPost(sharedPostId);
                if (shared == null)
                    return ApiRoutes.error(404, "NotFound");
                post.add("sharedPost", view(shared));
            }
            String now = BackendData.formatDate(new Date());
            post.addProperty("publishedDate", now);
            post.addProperty("createdOn", now);
            post.addProperty("commentCount", 0);
            data.array("posts").add(post);
            return ApiRoutes.ok(view(post));
        }
    }

    /** A company-feed post goes to everyone, or to units, only as the employee's restrictions allow. */
    private boolean mayPostTo(JsonObject me, JsonObject body) {
        JsonArray allowed = data.restrictions(me);
        if ("Everyone".equals(BackendData.str(body, "privacyType")))
            return allows(allowed, "Everyone", null);
        for (String[] audience : AUDIENCES)
            if (!isEmpty(body, audience[0]))
                for (JsonElement id : body.getAsJsonArray(audience[0]))
                    if (!allows(allowed, audience[1], id.getAsString()))
                        return false;
        return true;
    }

    private static boolean allows(JsonArray restrictions, String entityName, String id) {
        for (JsonElement item : restrictions) {
            JsonObject restriction = item.getAsJsonObject();
            if (entityName.equals(BackendData.str(restriction, "entityName"))
                    && (id == null || restriction.getAsJsonArray("entityIds").contains(new JsonPrimitive(id))))
                return true;
        }
        return false;
    }

    /** A post as the app reads it back: reactions counted, the reader in its audience. */
    private static JsonObject view(JsonObject post) {
        JsonObject view = post.deepCopy();
        view.remove("reactions");
        view.add("assignedReactions", new JsonArray());
        view.addProperty("totalReactionCount", post.has("reactions") ? post.getAsJsonArray("reactions").size() : 0);
        view.addProperty("isCurrentEmployeeAudience", true);
        return view;
    }

    private JsonObject findPost(String id) {
        return find(data.array("posts"), id);
    }

    private JsonObject findGroup(String id) {
        return find(data.array("groups"), id);
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items)
            if (id.equals(BackendData.str(item.getAsJsonObject(), "id")))
                return item.getAsJsonObject();
        return null;
    }

    private static boolean isEmpty(JsonObject body, String key) {
        return !body.has(key) || !body.get(key).isJsonArray() || body.getAsJsonArray(key).size() == 0;
    }
}
