// Stand-in backend, creating content: new posts (text, poll, photos, GIF, link, check-in, feeling,
// tags, audience, options) into "posts" (or "pendingPosts": a plain member's post to a channel that
// requires approval), uploaded files, link previews of the pages it serves, status updates, and
// comments (data key "comments") with their likes. Also the Giphy stand-in: trending and search (by
// the typed words) over the GIFs listed in stubs/giphy/gifs.json, each a small GIF file of that
// folder that it serves too.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ComposeRoutes implements ApiRoutes.Area {
    private static final String[][] AUDIENCES = {{"visibleForLocationIds", "Location"},
            {"visibleForDivisionIds", "Division"}, {"visibleForDepartmentIds", "Department"}};

    private static final Pattern COMMENTS = Pattern.compile("workmates-post/([^/]+)/comment");
    private static final Pattern COMMENT = Pattern.compile("workmates-post/([^/]+)/comment/([^/]+)(/update|/like)?");
    private static final Pattern GIPHY = Pattern.compile("giphy/(v1/gifs|media)/(trending|search|[^/]+\\.gif)");
    private static final Pattern PAGE = Pattern.compile("pages/([^/]+)");
    private static final Pattern COMMENT_LIKES = Pattern.compile("comment/([^/]+)/like");

    private final BackendData data;
    private final BackendServer server;

    ComposeRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        synchronized (data) {
            data.array("comments").addAll(data.array("composeComments"));
        }
    }

    /** Giphy's trending and search calls (the app's giphy.root setting points here) and its GIF files;
     *  the web pages of "composePages" that posts link to. */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher linked = PAGE.matcher(request.path);
        if (linked.matches() && request.method.equals("GET")) {
            synchronized (data) {
                JsonObject found = BackendData.find(data.array("composePages"), linked.group(1));
                if (found == null)
                    return null;
                String html = "<html><head><title>" + BackendData.str(found, "title") + "</title><meta name=\"description\" content=\""
                        + BackendData.str(found, "summary") + "\"></head><body><h1>" + BackendData.str(found, "title") + "</h1></body></html>";
                return new ApiRoutes.Response(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        }
        Matcher matcher = GIPHY.matcher(request.path);
        if (!matcher.matches() || !request.method.equals("GET"))
            return null;
        Path folder = Paths.get(System.getProperty("giphy.data", "stubs/giphy"));
        try {
            if (matcher.group(1).equals("media"))
                return new ApiRoutes.Response(200, Files.readAllBytes(folder.resolve(Paths.get(matcher.group(2)).getFileName())), "image/gif");
            // Any non-empty api_key passes this check, whereas Giphy itself also rejects a key it
            // did not issue.
            if (BackendData.isEmpty(request.param("api_key")))
                return ApiRoutes.error(401, "MissingApiKey");
            boolean trending = matcher.group(2).equals("trending");
            // Only q, offset and limit are read here. Giphy's other query parameters, such as
            // rating and lang, are ignored.
            String[] words = trending ? new String[0] : String.valueOf(request.param("q")).toLowerCase(Locale.US).trim().split("\\s+");
            JsonArray found = new JsonArray();
            for (JsonElement item : JsonParser.parseString(new String(Files.readAllBytes(folder.resolve("gifs.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject gif = item.getAsJsonObject();
                String text = (BackendData.str(gif, "title") + " " + gif.get("tags").toString()).toLowerCase(Locale.US);
                // Search keeps a GIF only when its title and tags contain every typed word as a
                // substring, and results come in the order of gifs.json. Giphy's own search ranks
                // results by relevance and does not require exact substrings.
                boolean matches = trending ? gif.get("trending").getAsBoolean() : words.length > 0 && !words[0].isEmpty();
                for (String word : words)
                    matches &= text.contains(word);
                if (matches)
                    found.add(giphyItem(gif, "http://" + request.headers.getFirst("Host") + "/giphy/media/"));
            }
            int offset = number(request.param("offset"), 0), limit = number(request.param("limit"), 25);
            JsonArray page = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++)
                page.add(found.get(i));
            JsonObject pagination = new JsonObject();
            pagination.addProperty("count", page.size());
            pagination.addProperty("offset", offset);
            pagination.addProperty("total_count", found.size());
            JsonObject meta = new JsonObject();
            // The meta object here carries only status, whereas Giphy's meta also carries msg and
            // response_id.
            meta.addProperty("status", 200);
            JsonObject result = new JsonObject();
            result.add("data", page);
            result.add("pagination", pagination);
            result.add("meta", meta);
            return ApiRoutes.ok(result);
        } catch (IOException e) {
            return ApiRoutes.error(404, "NotFound");
        }
    }

    private static JsonObject giphyItem(JsonObject gif, String media) {
        JsonObject image = new JsonObject();
        image.addProperty("url", media + BackendData.str(gif, "file"));
        image.add("width", gif.get("width"));
        image.add("height", gif.get("height"));
        // Only two renditions are given, and both point at the same file with the original width
        // and height. Giphy returns many renditions, and its fixed-width ones are scaled to 200
        // pixels wide.
        JsonObject images = new JsonObject();
        images.add("original", image);
        images.add("fixed_width_downsampled", image.deepCopy());
        // An item here holds only id, type, title, url and images, whereas Giphy's items carry
        // more fields, such as slug, rating and username.
        JsonObject item = new JsonObject();
        item.addProperty("id", BackendData.str(gif, "id"));
        item.addProperty("type", "gif");
        item.addProperty("title", BackendData.str(gif, "title"));
        // Here url is the GIF file itself, whereas in Giphy's answers it is the GIF's page on the
        // Giphy website.
        item.addProperty("url", media + BackendData.str(gif, "file"));
        item.add("images", images);
        return item;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        String route = request.method + " " + request.path;
        Matcher matcher;
        if (route.equals("POST workmates-post"))
            return createPost(me, request.json());
        if (route.equals("GET article-details"))
            return articleDetails(request.param("url"));
        synchronized (data) {
            if ((matcher = COMMENT_LIKES.matcher(request.path)).matches() && request.method.equals("GET")) {
                JsonObject comment = BackendData.find(data.array("comments"), matcher.group(1));
                return comment == null ? ApiRoutes.error(404, "NotFound") : ApiRoutes.ok(likes(comment).deepCopy());
            }
            if ((matcher = COMMENTS.matcher(request.path)).matches()) {
                JsonObject post = findPost(matcher.group(1));
                if (post == null)
                    return ApiRoutes.error(404, "NotFound");
                if (request.method.equals("GET"))
                    return ApiRoutes.ok(comments(request, me, BackendData.str(post, "id")));
                if (request.method.equals("POST"))
                    return createComment(me, post, request.json());
            }
            if ((matcher = COMMENT.matcher(request.path)).matches()) {
                JsonObject post = findPost(matcher.group(1));
                JsonObject comment = BackendData.find(data.array("comments"), matcher.group(2));
                if (post == null || comment == null || !BackendData.str(post, "id").equals(BackendData.str(comment, "postId")))
                    return ApiRoutes.error(404, "NotFound");
                return comment(request, me, post, comment, matcher.group(3) == null ? "" : matcher.group(3));
            }
        }
        return null;
    }

    /** A link preview: the title and description of the page, read from it where this server serves it. */
    private ApiRoutes.Response articleDetails(String url) {
        String own = server.getUrl() + "/";
        if (url == null || !url.startsWith(own))
            return null; // another area's link (a YouTube link: TaskRoutes)
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (connection.getResponseCode() != 200)
                return ApiRoutes.error(404, "NotFound");
            String html;
            try (java.io.InputStream in = connection.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
            Matcher summary = Pattern.compile("<meta name=\"description\" content=\"(.*?)\"").matcher(html);
            JsonObject details = new JsonObject();
            details.addProperty("title", title.find() ? title.group(1) : url);
            details.addProperty("summary", summary.find() ? summary.group(1) : null);
            details.addProperty("articleUrl", url);
            details.addProperty("type", "Website");
            details.addProperty("parseResult", "ParseSuccess");
            return ApiRoutes.ok(details);
        } catch (IOException e) {
            return ApiRoutes.error(404, "NotFound");
        }
    }

    // region comments

    private ApiRoutes.Response createComment(JsonObject me, JsonObject post, JsonObject body) {
        if (post.has("areCommentsEnabled") && !post.get("areCommentsEnabled").getAsBoolean())
            return ApiRoutes.error(403, "CommentsDisabled");
        if (!hasContent(body))
            return ApiRoutes.error(400, "EmptyComment");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "comment-" + UUID.randomUUID());
        comment.addProperty("postId", BackendData.str(post, "id"));
        comment.addProperty("authorId", BackendData.str(me, "id"));
        comment.addProperty("createdOn", BackendData.formatDate(new Date()));
        write(comment, body);
        comment.add("likedBy", new JsonArray());
        data.array("comments").add(comment);
        post.addProperty("commentCount", count(post));
        return ApiRoutes.ok(commentView(comment, me));
    }

    /** One comment: read it, edit it (its author), delete it (its author, the post's, an HR admin), like or unlike it. */
    private ApiRoutes.Response comment(ApiRoutes.Request request, JsonObject me, JsonObject post, JsonObject comment, String part) {
        String myId = BackendData.str(me, "id");
        boolean author = myId.equals(BackendData.str(comment, "authorId"));
        switch (request.method + " " + part) {
            case "GET ":
                return ApiRoutes.ok(commentView(comment, me));
            case "PUT /update":
                JsonObject body = request.json();
                if (!author)
                    return ApiRoutes.error(403, "Forbidden");
                if (!hasContent(body))
                    return ApiRoutes.error(400, "EmptyComment");
                write(comment, body);
                comment.addProperty("isCommentEdited", true);
                return ApiRoutes.ok(commentView(comment, me));
            case "DELETE ":
                if (!author && !myId.equals(BackendData.str(post, "authorId")) && !BackendData.isHrAdmin(me))
                    return ApiRoutes.error(403, "Forbidden");
                data.array("comments").remove(comment);
                post.addProperty("commentCount", count(post));
                return ApiRoutes.noContent();
            case "POST /like":
                if (!likes(comment).contains(new JsonPrimitive(myId)))
                    likes(comment).add(myId);
                return ApiRoutes.noContent();
            case "DELETE /like":
                likes(comment).remove(new JsonPrimitive(myId));
                return ApiRoutes.noContent();
            default:
                return ApiRoutes.error(405, "MethodNotAllowed");
        }
    }

    private static boolean hasContent(JsonObject body) {
        return !BackendData.isEmpty(BackendData.str(body, "content")) || !isEmpty(body, "pictures")
                || (body.has("articleDetails") && !body.get("articleDetails").isJsonNull());
    }

    private static void write(JsonObject comment, JsonObject body) {
        comment.addProperty("content", BackendData.str(body, "content"));
        comment.add("pictures", isEmpty(body, "pictures") ? new JsonArray() : body.get("pictures").deepCopy());
        comment.add("articleDetails", body.get("articleDetails") == null ? null : body.get("articleDetails").deepCopy());
    }

    private static JsonArray likes(JsonObject comment) {
        if (!comment.has("likedBy"))
            comment.add("likedBy", new JsonArray());
        return comment.getAsJsonArray("likedBy");
    }

    private int count(JsonObject post) {
        int count = 0;
        for (JsonElement item : data.array("comments"))
            if (BackendData.str(post, "id").equals(BackendData.str(item.getAsJsonObject(), "postId")))
                count++;
        return count;
    }

    private static JsonObject commentView(JsonObject comment, JsonObject me) {
        JsonObject view = comment.deepCopy();
        String myId = BackendData.str(me, "id");
        view.remove("likedBy");
        view.addProperty("likeCount", likes(comment).size());
        view.addProperty("isLikedByLoggedInUser", likes(comment).contains(new JsonPrimitive(myId)));
        JsonObject permissions = new JsonObject();
        permissions.addProperty("canDelete", myId.equals(BackendData.str(comment, "authorId")) || BackendData.isHrAdmin(me));
        view.add("permissions", permissions);
        return view;
    }

    /** A post's comments oldest first, those before (older, the default) or after (newer) the referent. */
    private JsonObject comments(ApiRoutes.Request request, JsonObject me, String postId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement item : data.array("comments"))
            if (postId.equals(BackendData.str(item.getAsJsonObject(), "postId")))
                all.add(item.getAsJsonObject());
        all.sort(Comparator.comparing(item -> BackendData.parseDate(BackendData.str(item, "createdOn"))));
        boolean newer = "newer".equals(request.param("order"));
        int at = newer ? -1 : all.size();
        for (int i = 0; request.param("referentid") != null && i < all.size(); i++)
            if (request.param("referentid").equals(BackendData.str(all.get(i), "id")))
                at = i;
        int size = number(request.param("page"), all.size());
        int from = newer ? at + 1 : Math.max(0, at - size), to = newer ? Math.min(all.size(), at + 1 + size) : at;
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++)
            items.add(commentView(all.get(i), me));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", newer ? to < all.size() : from > 0);
        page.addProperty("totalCount", all.size());
        return page;
    }

    // endregion

    /** Stores the post as the feed reads it, by the signed-in author, published now (or pending approval). */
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
            post.add("privacies", privacies(body));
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
            if (groupId != null && waitsForApproval(findGroup(groupId), BackendData.str(me, "id"))) {
                post.addProperty("isPending", true);
                data.array("pendingPosts").add(post);
            } else
                data.array("posts").add(post);
            return ApiRoutes.ok(FeedRoutes.view(data, post, me));
        }
    }

    /** A channel that requires post approval holds a plain member's post until an admin or moderator approves it. */
    private static boolean waitsForApproval(JsonObject group, String employeeId) {
        JsonObject settings = group.getAsJsonObject("settings");
        String type = BackendData.str(ChannelRoutes.memberEntry(group.getAsJsonArray("members"), employeeId), "memberType");
        return settings != null && settings.has("isPostApproval") && settings.get("isPostApproval").getAsBoolean()
                && !"Admin".equals(type) && !"Moderator".equals(type);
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
        return BackendData.find(data.array("posts"), id);
    }

    private JsonObject findGroup(String id) {
        return BackendData.find(data.array("groups"), id);
    }

    /** The audiences a post is restricted to: one privacy per kind of unit the body names ids of. */
    static JsonArray privacies(JsonObject body) {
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
        return privacies;
    }

    private static boolean isEmpty(JsonObject body, String key) {
        return !body.has(key) || !body.get(key).isJsonArray() || body.getAsJsonArray(key).size() == 0;
    }
}
