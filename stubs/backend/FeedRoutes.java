// Stand-in backend, the feed and its posts: the company, channel and personal feeds (filtered,
// searched, paged, and the changes since a sync), one post, its comments, reactions and who gave
// them, poll votes, edits, deletion, comment settings, mandatory-read acknowledgements, shares,
// the post analytics page, and the posts' photos (files in stubs/backend/files).
// Its starting data is "feedPosts" (moved into "posts") and "feedComments" (moved into "comments").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FeedRoutes implements ApiRoutes.Area {
    private static final Pattern POST = Pattern.compile("workmates-post/([^/]+)");
    private static final Pattern POST_PART = Pattern.compile("workmates-post/([^/]+)/(update|settings|comment|shared-external-app)");
    private static final Pattern REACTORS = Pattern.compile("reaction/reactors/([^/]+)");
    private static final Pattern MANDATORY_READ = Pattern.compile("mandatory-read-post/([^/]+)/(read|analytic-url)");
    private static final Pattern ANALYTICS_PAGE = Pattern.compile("web/post-analytics/([^/]+)");
    private static final Pattern RESOURCE = Pattern.compile("resource/(stream/)?([A-Za-z0-9-]+)");
    /** Where the posts' photos and attachments lie, one file a resource id. */
    private static final String FILES = "stubs/backend/files/";
    /** The web session cookie: the app's session token itself. */
    private static final String COOKIE = "workmates_session";

    private final BackendData data;
    private final BackendServer server;
    /** Ids of deleted posts and when they went, for the feed's changes since a sync. */
    private final Map<String, Date> deleted = new LinkedHashMap<>();
    /** The posts already announced; one that any area adds is announced as new content. */
    private final Set<String> known = new HashSet<>();

    FeedRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        synchronized (data) {
            for (String[] keys : new String[][]{{"feedPosts", "posts"}, {"feedComments", "comments"}})
                data.array(keys[1]).addAll(data.array(keys[0]));
            for (JsonObject post : posts()) {
                known.add(BackendData.str(post, "id"));
                if ("WorkAnniversaryPost".equals(BackendData.str(post, "contentType")) && !post.has("publishedDate"))
                    dateAnniversary(post);
            }
        }
    }

    /** A work anniversary given without a date is posted on its author's latest anniversary, with the years it counts. */
    private void dateAnniversary(JsonObject post) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTime(BackendData.parseDate(BackendData.str(data.findEmployee(BackendData.str(post, "authorId")), "startDate")));
        int years = 0;
        for (day.add(Calendar.YEAR, 1); !day.getTime().after(new Date()); day.add(Calendar.YEAR, 1))
            years++;
        day.add(Calendar.YEAR, -1);
        post.addProperty("publishedDate", BackendData.formatDate(day.getTime()));
        post.addProperty("numberOfAnniversaryYears", years);
    }

    @Override
    public void after(ApiRoutes.Request request, ApiRoutes.Response response) {
        synchronized (data) {
            for (JsonObject post : posts())
                if (known.add(BackendData.str(post, "id")) && !bool(post, "isPending"))
                    announce(post, "NewContent");
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        String route = request.method + " " + request.path;
        Matcher matcher;
        synchronized (data) {
            switch (route) {
                case "GET workmates-post":
                    return ApiRoutes.ok(feed(request, me));
                case "GET employee-post":
                    JsonObject page = employeeFeed(request, me);
                    return page == null ? ApiRoutes.error(404, "NotFound") : ApiRoutes.ok(page);
                case "POST reaction":
                case "POST reaction/unreact":
                    return react(me, request.json(), route.endsWith("unreact"));
                case "POST poll/vote":
                    return vote(me, BackendData.str(request.json(), "answerId"));
                case "POST cookie/create":
                    JsonObject cookie = new JsonObject();
                    cookie.addProperty(COOKIE, request.token);
                    return ApiRoutes.ok(cookie);
                default:
                    break;
            }
            if ((matcher = REACTORS.matcher(request.path)).matches() && request.method.equals("GET"))
                return reactors(me, matcher.group(1));
            if ((matcher = MANDATORY_READ.matcher(request.path)).matches() && route.equals("PUT mandatory-read-post/" + matcher.group(1) + "/read"))
                return acknowledge(me, matcher.group(1), request.json());
            if (matcher.matches() && route.equals("GET mandatory-read-post/" + matcher.group(1) + "/analytic-url")) {
                JsonObject post = visiblePost(me, matcher.group(1));
                if (post == null || !mayManage(post, me))
                    return ApiRoutes.error(post == null ? 404 : 403, post == null ? "NotFound" : "Forbidden");
                return ApiRoutes.ok(new com.google.gson.JsonPrimitive(server.getUrl() + "/web/post-analytics/" + BackendData.str(post, "id")));
            }
            if ((matcher = POST_PART.matcher(request.path)).matches())
                return postPart(request, me, matcher.group(1), matcher.group(2));
            if ((matcher = POST.matcher(request.path)).matches() && !matcher.group(1).equals("private")) {
                JsonObject post = visiblePost(me, matcher.group(1));
                if (post == null)
                    return ApiRoutes.error(404, "NotFound");
                if (request.method.equals("GET"))
                    return ApiRoutes.ok(view(post, me));
                if (request.method.equals("DELETE"))
                    return delete(me, post);
            }
        }
        return null;
    }

    // region feeds

    /**
     * The kotlin feed: top-most (pinned) posts or the others, of the company, of one channel or
     * of all the reader's; filtered by type, scope and search; one page by pageIndex and
     * pageSize, or with detectChangesOnly the changes since lastSync.
     */
    private JsonObject feed(ApiRoutes.Request request, JsonObject me) {
        boolean top = "true".equals(request.param("isTopMost"));
        boolean company = "true".equals(request.param("isCompanyFeed"));
        String groupId = request.param("groupId");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject post : posts()) {
            if (top != bool(post, "isPinned") || !isVisible(post, me))
                continue;
            String postGroup = BackendData.str(post, "groupId");
            if (groupId != null ? !groupId.equals(postGroup) : company && postGroup != null)
                continue;
            if (matches(post, me, request.param("search"), split(request.param("filterType")), split(request.param("filterScope"))))
                selected.add(post);
        }
        newestFirst(selected);
        JsonObject result = new JsonObject();
        Date lastSync = BackendData.parseDate(request.param("lastSync"));
        if ("true".equals(request.param("detectChangesOnly")) && lastSync != null) {
            result.add("items", new JsonArray());
            result.add("changes", changes(selected, me, lastSync));
        } else {
            int size = number(request.param("pageSize"), 20);
            int index = top ? 0 : number(request.param("pageIndex"), 0);
            result = pageOf(selected, index * size, top ? selected.size() : size, me);
        }
        result.addProperty("lastUpdatedOn", BackendData.formatDate(new Date()));
        return result;
    }

    /** A person's posts, newest first, after the referent post, at most page of them. */
    private JsonObject employeeFeed(ApiRoutes.Request request, JsonObject me) {
        String authorId = request.param("authorId");
        if (data.findEmployee(authorId) == null)
            return null;
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject post : posts())
            if (authorId.equals(BackendData.str(post, "authorId")) && isVisible(post, me)
                    && ("true".equals(request.param("pinned")) == bool(post, "isPinned") || request.param("pinned") == null))
                selected.add(post);
        newestFirst(selected);
        int start = 0;
        String referent = request.param("referentid");
        for (int i = 0; referent != null && i < selected.size(); i++)
            if (referent.equals(BackendData.str(selected.get(i), "id")))
                start = i + 1;
        return pageOf(selected, start, number(request.param("page"), 20), me);
    }

    /**
     * Birthday and anniversary posts of one day come as one bundle: the first carries the others
     * in relatedBundlePosts, and they are not listed on their own.
     */
    private JsonObject pageOf(List<JsonObject> selected, int start, int size, JsonObject me) {
        List<JsonObject> bundled = new ArrayList<>();
        for (JsonObject post : selected) {
            String type = BackendData.str(post, "contentType");
            if (bundled.contains(post) || !("BirthdayPost".equals(type) || "WorkAnniversaryPost".equals(type)))
                continue;
            for (JsonObject other : selected)
                if (other != post && type.equals(BackendData.str(other, "contentType"))
                        && BackendData.str(post, "publishedDate").substring(0, 10).equals(BackendData.str(other, "publishedDate").substring(0, 10)))
                    bundled.add(other);
        }
        selected = new ArrayList<>(selected);
        selected.removeAll(bundled);
        JsonArray items = new JsonArray();
        for (int i = start; i < selected.size() && i < start + size; i++) {
            JsonObject view = view(selected.get(i), me);
            JsonArray related = new JsonArray();
            for (JsonObject other : bundled)
                if (BackendData.str(other, "contentType").equals(BackendData.str(view, "contentType"))
                        && BackendData.str(other, "publishedDate").substring(0, 10).equals(BackendData.str(view, "publishedDate").substring(0, 10)))
                    related.add(view(other, me));
            if (related.size() > 0)
                view.add("relatedBundlePosts", related);
            items.add(view);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", start + size < selected.size());
        page.addProperty("totalCount", selected.size());
        return page;
    }

    /** Posts published, changed or deleted after the last sync. */
    private JsonObject changes(List<JsonObject> selected, JsonObject me, Date lastSync) {
        JsonArray added = new JsonArray();
        JsonArray updated = new JsonArray();
        for (JsonObject post : selected) {
            if (after(post, "publishedDate", lastSync))
                added.add(view(post, me));
            else if (after(post, "modifiedOn", lastSync))
                updated.add(view(post, me));
        }
        JsonArray gone = new JsonArray();
        for (Map.Entry<String, Date> entry : deleted.entrySet())
            if (entry.getValue().after(lastSync))
                gone.add(entry.getKey());
        JsonObject changes = new JsonObject();
        changes.add("added", added);
        changes.add("updated", updated);
        changes.add("deleted", gone);
        return changes;
    }

    /** Any of the post types, every one of the scopes, and the search text in its words or author. */
    private boolean matches(JsonObject post, JsonObject me, String search, List<String> types, List<String> scopes) {
        JsonObject author = data.findEmployee(BackendData.str(post, "authorId"));
        if (!BackendData.isEmpty(search)) {
            String text = (BackendData.str(post, "title") + " " + BackendData.str(post, "content") + " "
                    + BackendData.str(author, "firstName") + " " + BackendData.str(author, "lastName")).toLowerCase(Locale.US);
            if (!text.contains(search.trim().toLowerCase(Locale.US)))
                return false;
        }
        for (String scope : scopes) {
            String[] same = {"MyPosts", "id", "id", "MyDirectReports", "id", "managerId", "MyLocation", "locationId", "locationId",
                    "MyDivision", "divisionId", "divisionId", "MyDepartment", "departmentId", "departmentId"};
            boolean known = false;
            for (int i = 0; i < same.length; i += 3) {
                if (!same[i].equals(scope))
                    continue;
                known = true;
                String mine = BackendData.str(me, same[i + 1]);
                if (mine == null || !mine.equals(BackendData.str(author, same[i + 2])))
                    return false;
            }
            if (!known)
                return false;
        }
        if (types.isEmpty())
            return true;
        String type = BackendData.str(post, "contentType");
        boolean announcement = bool(post, "isCompanyAnnouncement");
        for (String filter : types) {
            boolean ok;
            switch (filter) {
                case "Polls": ok = "PollPost".equals(type); break;
                case "Photos": ok = post.has("media") && post.getAsJsonArray("media").size() > 0; break;
                case "SimplePosts": ok = "TextPost".equals(type) && !announcement; break;
                case "Status": ok = "AvailabilityStatusPost".equals(type) || "LeaveRequestPost".equals(type); break;
                case "Announcements": ok = announcement; break;
                case "Birthdays": ok = "BirthdayPost".equals(type); break;
                case "RecentHires": ok = "AnnounceHirePost".equals(type); break;
                case "Advocacies": ok = "AdvocacyPost".equals(type); break;
                case "Kudos": ok = "KudosPost".equals(type); break;
                case "Spotlights": ok = "SpotlightPost".equals(type); break;
                case "Anniversaries": ok = "WorkAnniversaryPost".equals(type); break;
                case "CompanyEvents": ok = "CompanyEventPost".equals(type); break;
                case "Promotion": ok = "PromotionPost".equals(type); break;
                default: ok = false;
            }
            if (ok)
                return true;
        }
        return false;
    }

    // endregion

    /** The post analytics page: who of the post's audience has read (acknowledged) it. */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher matcher = ANALYTICS_PAGE.matcher(request.path);
        if ((matcher.matches() ? null : (matcher = RESOURCE.matcher(request.path))) != null) {
            // a post's photo, from the files the stand-in keeps (stubs/backend/files)
            if (!matcher.matches() || !request.method.equals("GET"))
                return null;
            try {
                byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(FILES, matcher.group(2)));
                boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
                return new ApiRoutes.Response(200, file, png ? "image/png" : "application/octet-stream");
            } catch (java.io.IOException | java.nio.file.InvalidPathException e) {
                return null;
            }
        }
        String token = null;
        String header = request.headers.getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";"))
            if (part.trim().startsWith(COOKIE + "="))
                token = part.trim().substring(COOKIE.length() + 1);
        synchronized (data) {
            JsonObject me = data.employeeForToken(token);
            JsonObject post = me == null ? null : visiblePost(me, matcher.group(1));
            if (post == null || !mayManage(post, me))
                return page(me == null ? 401 : 404, "<p>Not available.</p>");
            StringBuilder read = new StringBuilder(), unread = new StringBuilder();
            int readers = 0, audience = 0;
            for (JsonElement item : data.array("employees")) {
                JsonObject employee = item.getAsJsonObject();
                if (!employee.get("isActive").getAsBoolean() || !isVisible(post, employee))
                    continue;
                audience++;
                String name = BackendData.str(employee, "firstName") + " " + BackendData.str(employee, "lastName");
                boolean done = post.has("acknowledgedBy") && post.getAsJsonObject("acknowledgedBy").has(BackendData.str(employee, "id"));
                (done ? read : unread).append("<li>").append(name).append("</li>");
                readers += done ? 1 : 0;
            }
            String title = BackendData.str(post, "title");
            return page(200, (BackendData.isEmpty(title) ? "" : "<h1>" + title + "</h1>") + "<p>Read by " + readers + " of " + audience
                    + "</p><h2>Read</h2><ul>" + read + "</ul><h2>Not read yet</h2><ul>" + unread + "</ul>");
        }
    }

    private static ApiRoutes.Response page(int status, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Post analytics</title></head><body>" + body + "</body></html>";
        return new ApiRoutes.Response(status, html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // region one post

    private ApiRoutes.Response postPart(ApiRoutes.Request request, JsonObject me, String id, String part) {
        JsonObject post = visiblePost(me, id);
        if (post == null)
            return ApiRoutes.error(404, "NotFound");
        JsonObject body = request.json();
        switch (request.method + " " + part) {
            case "GET comment":
                return ApiRoutes.ok(comments(request, me, id));
            case "PUT update":
                if (!me.get("id").getAsString().equals(BackendData.str(post, "authorId")))
                    return ApiRoutes.error(403, "Forbidden");
                for (String key : new String[]{"content", "title", "tag", "feelingType", "checkin", "articleDetails",
                        "taggedEmployees", "areCommentsEnabled", "notifyAudience"})
                    if (body.has(key))
                        post.add(key, body.get(key).deepCopy());
                post.addProperty("isPostEdited", true);
                return changed(post, me, "PostSettingsChanged");
            case "PUT settings":
                if (!mayManage(post, me))
                    return ApiRoutes.error(403, "Forbidden");
                post.addProperty("areCommentsEnabled", bool(body, "areCommentsEnabled"));
                return changed(post, me, "PostSettingsChanged");
            case "POST shared-external-app":
                return share(post, me, body);
            default:
                return null;
        }
    }

    /**
     * A share to another app: the first call (no app chosen yet) gets the post's link and an app
     * id; the second, with the same share id, records the app that was chosen.
     */
    private ApiRoutes.Response share(JsonObject post, JsonObject me, JsonObject body) {
        if (BackendData.isEmpty(BackendData.str(body, "id")))
            return ApiRoutes.error(400, "InvalidShare");
        if (!post.has("shares"))
            post.add("shares", new JsonObject());
        JsonObject share = post.getAsJsonObject("shares").getAsJsonObject(BackendData.str(body, "id"));
        if (share == null) {
            share = new JsonObject();
            share.addProperty("employeeId", BackendData.str(me, "id"));
            share.addProperty("appId", java.util.UUID.randomUUID().toString());
            share.addProperty("url", server.getUrl() + "/posts/" + BackendData.str(post, "id"));
            post.getAsJsonObject("shares").add(BackendData.str(body, "id"), share);
        }
        share.add("appName", body.get("appName"));
        share.add("platform", body.get("platform"));
        JsonObject answer = new JsonObject();
        answer.add("url", share.get("url"));
        answer.add("appId", share.get("appId"));
        return ApiRoutes.ok(answer);
    }

    private ApiRoutes.Response delete(JsonObject me, JsonObject post) {
        if (!mayManage(post, me))
            return ApiRoutes.error(403, "Forbidden");
        announce(post, "PostDeleted");
        data.array(bool(post, "isPending") ? "pendingPosts" : "posts").remove(post);
        deleted.put(BackendData.str(post, "id"), new Date());
        return ApiRoutes.noContent();
    }

    /** The post marked as changed now and the change announced; answers it as the reader sees it. */
    private ApiRoutes.Response changed(JsonObject post, JsonObject me, String event) {
        post.addProperty("modifiedOn", BackendData.formatDate(new Date()));
        announce(post, event);
        return ApiRoutes.ok(view(post, me));
    }

    /**
     * Publishes the event on the PubNub channel of each employee who can see the post: settings
     * changes on post-settings-<id>, others on timeline-<id> or, for a channel's post,
     * groupfeed-timeline-<id>. Field names are UpperCamelCase, as the app reads them.
     */
    private void announce(JsonObject post, String event) {
        String groupId = BackendData.str(post, "groupId");
        String prefix = event.equals("PostSettingsChanged") ? "post-settings-" : groupId != null ? "groupfeed-timeline-" : "timeline-";
        for (JsonElement item : data.array("employees")) {
            JsonObject employee = item.getAsJsonObject();
            if (!isVisible(post, employee))
                continue;
            JsonObject message = new JsonObject();
            message.addProperty("EventType", event);
            message.addProperty("GroupId", groupId);
            message.addProperty("PostId", BackendData.str(post, "id"));
            if (event.startsWith("PostReaction"))
                message.add("AssignedReactions", view(post, employee).get("assignedReactions"));
            server.pubnub().publish(prefix + BackendData.str(employee, "id"), message);
        }
    }

    /** A post's comments oldest first: those before (older) or after (newer) the referent, page of them. */
    private JsonObject comments(ApiRoutes.Request request, JsonObject me, String postId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement item : data.array("comments"))
            if (postId.equals(BackendData.str(item.getAsJsonObject(), "postId")))
                all.add(item.getAsJsonObject());
        all.sort((a, b) -> BackendData.compareDates(BackendData.str(a, "createdOn"), BackendData.str(b, "createdOn")));
        boolean newer = "newer".equals(request.param("order"));
        String referent = request.param("referentid");
        int at = newer ? -1 : all.size();
        for (int i = 0; referent != null && i < all.size(); i++)
            if (referent.equals(BackendData.str(all.get(i), "id")))
                at = i;
        int size = "all".equals(request.param("page")) ? all.size() : number(request.param("page"), 10);
        int from = newer ? at + 1 : Math.max(0, at - size);
        int to = newer ? Math.min(all.size(), at + 1 + size) : at;
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject comment = all.get(i).deepCopy();
            JsonArray likes = comment.has("likedBy") ? comment.getAsJsonArray("likedBy") : new JsonArray();
            comment.addProperty("likeCount", likes.size());
            comment.addProperty("isLikedByLoggedInUser", BackendData.contains(likes, BackendData.str(me, "id")));
            JsonObject permissions = new JsonObject();
            permissions.addProperty("canDelete", BackendData.str(me, "id").equals(BackendData.str(comment, "authorId")) || BackendData.isHrAdmin(me));
            comment.add("permissions", permissions);
            comment.remove("likedBy");
            items.add(comment);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", newer ? to < all.size() : from > 0);
        page.addProperty("totalCount", all.size());
        return page;
    }

    // endregion

    // region reactions, polls, mandatory reads

    /** One reaction a person: reacting replaces the reader's earlier one, un-reacting removes it. */
    private ApiRoutes.Response react(JsonObject me, JsonObject body, boolean remove) {
        JsonObject post = visiblePost(me, BackendData.str(body, "postId"));
        String type = BackendData.str(body, "reactionType");
        if (post == null)
            return ApiRoutes.error(404, "NotFound");
        if (!remove && !BackendData.contains(data.get("builtInReactions").getAsJsonArray(), type))
            return ApiRoutes.error(400, "InvalidReactionType");
        if (!post.has("reactions"))
            post.add("reactions", new JsonArray());
        JsonArray reactions = post.getAsJsonArray("reactions");
        for (int i = reactions.size() - 1; i >= 0; i--)
            if (BackendData.str(me, "id").equals(BackendData.str(reactions.get(i).getAsJsonObject(), "authorId")))
                reactions.remove(i);
        if (!remove) {
            JsonObject reaction = new JsonObject();
            reaction.addProperty("authorId", BackendData.str(me, "id"));
            reaction.addProperty("reactionType", type);
            reactions.add(reaction);
        }
        return changed(post, me, remove ? "PostReactionDeleted" : "PostReactionCreated");
    }

    /** Who gave which reaction: one entry a person. */
    private ApiRoutes.Response reactors(JsonObject me, String postId) {
        JsonObject post = visiblePost(me, postId);
        if (post == null)
            return ApiRoutes.error(404, "NotFound");
        JsonArray result = new JsonArray();
        if (post.has("reactions"))
            for (JsonElement item : post.getAsJsonArray("reactions")) {
                JsonObject reactor = item.getAsJsonObject().deepCopy();
                reactor.addProperty("count", 1);
                reactor.addProperty("isReactedByLoggedInUser", BackendData.str(me, "id").equals(BackendData.str(reactor, "authorId")));
                result.add(reactor);
            }
        return ApiRoutes.ok(result);
    }

    /** One vote a person and poll: voting moves the reader's earlier vote to this answer. */
    private ApiRoutes.Response vote(JsonObject me, String answerId) {
        for (JsonObject post : posts()) {
            JsonObject poll = post.getAsJsonObject("pollDetails");
            if (poll == null || !isVisible(post, me))
                continue;
            JsonObject chosen = null;
            for (JsonElement item : poll.getAsJsonArray("answers"))
                if (item.getAsJsonObject().get("id").getAsString().equals(answerId))
                    chosen = item.getAsJsonObject();
            if (chosen == null)
                continue;
            for (JsonElement item : poll.getAsJsonArray("answers")) {
                JsonObject answer = item.getAsJsonObject();
                if (!answer.has("voterIds"))
                    answer.add("voterIds", new JsonArray());
                answer.getAsJsonArray("voterIds").remove(me.get("id"));
            }
            chosen.getAsJsonArray("voterIds").add(BackendData.str(me, "id"));
            return changed(post, me, "PostSettingsChanged");
        }
        return ApiRoutes.error(404, "NotFound");
    }

    /** The reader has read the post; a post that asks for a signature needs one. */
    private ApiRoutes.Response acknowledge(JsonObject me, String postId, JsonObject body) {
        JsonObject post = visiblePost(me, postId);
        if (post == null || !"MandatoryReadPost".equals(BackendData.str(post, "contentType")))
            return ApiRoutes.error(404, "NotFound");
        if (bool(post, "isSignatureRequired") && BackendData.isEmpty(BackendData.str(body, "signature"))) {
            JsonObject message = new JsonObject();
            message.addProperty("message", "A signature is required.");
            return new ApiRoutes.Response(400, message);
        }
        if (!post.has("acknowledgedBy"))
            post.add("acknowledgedBy", new JsonObject());
        JsonObject entry = new JsonObject();
        entry.addProperty("on", BackendData.formatDate(new Date()));
        entry.add("signature", body.get("signature"));
        post.getAsJsonObject("acknowledgedBy").add(BackendData.str(me, "id"), entry);
        return changed(post, me, "PostSettingsChanged");
    }

    // endregion

    // region helpers

    private JsonObject view(JsonObject post, JsonObject me) {
        return view(data, post, me);
    }

    /** A post as the reader sees it: reactions counted, votes, acknowledgement and permissions. */
    static JsonObject view(BackendData data, JsonObject post, JsonObject me) {
        String myId = BackendData.str(me, "id");
        JsonObject view = data.postView(post, myId);
        view.remove("modifiedOn");
        view.remove("acknowledgedBy");
        JsonObject poll = view.getAsJsonObject("pollDetails");
        if (poll != null)
            for (JsonElement item : poll.getAsJsonArray("answers")) {
                JsonObject answer = item.getAsJsonObject();
                if (!answer.has("voterIds"))
                    continue;
                JsonArray voters = answer.getAsJsonArray("voterIds");
                answer.addProperty("numberOfVotes", voters.size());
                answer.addProperty("isLoggedInUserVoted", BackendData.contains(voters, myId));
                answer.remove("voterIds");
            }
        JsonObject acknowledged = post.has("acknowledgedBy") ? post.getAsJsonObject("acknowledgedBy").getAsJsonObject(myId) : null;
        view.addProperty("isAcknowledged", acknowledged != null);
        if (acknowledged != null) {
            view.add("acknowledgedOn", acknowledged.get("on"));
            view.add("signature", acknowledged.get("signature"));
        }
        if (!view.has("privacyType"))
            view.addProperty("privacyType", post.has("privacies") && post.getAsJsonArray("privacies").size() > 0 ? "Restricted" : "Everyone");
        boolean manage = mayManage(post, me);
        JsonObject permissions = new JsonObject();
        permissions.addProperty("canDelete", manage);
        permissions.addProperty("canViewAnalytic", manage);
        view.add("postPermissions", permissions);
        JsonObject settings = new JsonObject();
        settings.addProperty("canUpdateAreCommentsEnabledSetting", manage);
        view.add("settingsPermissions", settings);
        JsonObject comments = new JsonObject();
        comments.addProperty("canCreate", bool(post, "areCommentsEnabled"));
        view.add("commentPermissions", comments);
        int count = 0;
        for (JsonElement item : data.array("comments"))
            if (BackendData.str(post, "id").equals(BackendData.str(item.getAsJsonObject(), "postId")))
                count++;
        view.addProperty("commentCount", count);
        return view;
    }

    private List<JsonObject> posts() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : data.array("posts"))
            result.add(item.getAsJsonObject());
        return result;
    }

    /** A published post as isVisible allows; a held one to its author and its channel's admins and moderators. */
    private JsonObject visiblePost(JsonObject me, String id) {
        for (JsonObject post : posts())
            if (BackendData.str(post, "id").equals(id))
                return isVisible(post, me) ? post : null;
        for (JsonElement item : data.array("pendingPosts"))
            if (BackendData.str(item.getAsJsonObject(), "id").equals(id))
                return mayReadHeld(item.getAsJsonObject(), me) ? item.getAsJsonObject() : null;
        return null;
    }

    private boolean mayReadHeld(JsonObject post, JsonObject me) {
        String myId = BackendData.str(me, "id");
        return myId.equals(BackendData.str(post, "authorId")) || ChannelRoutes.isModerator(data.findGroup(BackendData.str(post, "groupId")), myId);
    }

    /** Channel posts for the channel's members; restricted audiences for those in them. */
    private boolean isVisible(JsonObject post, JsonObject me) {
        String myId = BackendData.str(me, "id");
        if (myId.equals(BackendData.str(post, "authorId")))
            return true;
        String groupId = BackendData.str(post, "groupId");
        if (groupId != null && !data.isMember(data.findGroup(groupId), myId))
            return false;
        if (post.has("privacies"))
            for (JsonElement item : post.getAsJsonArray("privacies")) {
                JsonObject privacy = item.getAsJsonObject();
                String key = BackendData.str(privacy, "entityName").toLowerCase(Locale.US) + "Id";
                if ("Restricted".equals(BackendData.str(privacy, "privacyType"))
                        && !BackendData.contains(privacy.getAsJsonArray("entityIds"), BackendData.str(me, key)))
                    return false;
            }
        return true;
    }

    private static boolean mayManage(JsonObject post, JsonObject me) {
        return BackendData.isHrAdmin(me) || BackendData.str(me, "id").equals(BackendData.str(post, "authorId"));
    }

    private static void newestFirst(List<JsonObject> posts) {
        posts.sort((a, b) -> {
            int order = BackendData.compareDates(BackendData.str(b, "publishedDate"), BackendData.str(a, "publishedDate"));
            return order != 0 ? order : BackendData.str(b, "id").compareTo(BackendData.str(a, "id"));
        });
    }

    private static boolean after(JsonObject post, String key, Date date) {
        Date value = BackendData.parseDate(BackendData.str(post, key));
        return value != null && value.after(date);
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() && object.get(key).getAsBoolean();
    }

    private static List<String> split(String csv) {
        List<String> result = new ArrayList<>();
        if (!BackendData.isEmpty(csv))
            for (String item : csv.split(","))
                if (!item.trim().isEmpty())
                    result.add(item.trim());
        return result;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // endregion
}
