// Stand-in backend: the channels (groups) of the company. Details, colours, name check, create,
// edit, delete, join, join requests, follow, leave, members, pending member requests and pending
// posts, and the web pages for a channel's settings, its history and creating one.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.noContent;
import static backend.ApiRoutes.ok;
import static backend.BackendData.isEmpty;
import static backend.BackendData.str;

/**
 * Answers channel API calls by matching method and path: first fixed paths, then the pending-post
 * approve-or-deny path, then group/{id} with an optional action, returning null for any path it
 * does not match. API calls and the web pages (once a page path matches) run while holding the
 * lock on the shared BackendData. In API calls, a Secret channel answers 404 to non-members as if
 * it were absent. Web pages find the caller from the workmates_session cookie and pass posted
 * forms to the same save as the API. addMember and removeMember both update followers and the
 * history, and addMember also drops the member's join request.
 */
class ChannelRoutes implements ApiRoutes.Area {
    private static final Pattern GROUP = Pattern.compile("group/([^/]+)(?:/(.+))?");
    private static final Pattern PENDING_POST = Pattern.compile("workmates-post/private/([^/]+)/approve-or-deny");
    private static final Pattern PAGE = Pattern.compile("web/group/([^/]+)/(settings|history)|web/group/(create)");
    private static final String COOKIE = "workmates_session";

    private final BackendData data;
    private final BackendServer server;

    ChannelRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        synchronized (data) {
            return route(request, str(request.employee, "id"));
        }
    }

    private ApiRoutes.Response route(ApiRoutes.Request request, String me) {
        String call = request.method + " " + request.path;
        switch (call) {
            case "GET group/colors":
                return ok(data.get("groupColors"));
            case "GET group/exists":
                JsonObject exists = new JsonObject();
                exists.addProperty("isExist", byName(request.param("name"), request.param("excludeGroupId")) != null);
                return ok(exists);
            case "GET group/create-url":
                return ok(new JsonPrimitive(server.getUrl() + "/web/group/create"));
            case "POST group":
                return save(null, request.json(), me);
            case "GET workmates-post/private/pending":
                return ok(pendingPosts(request.param("groupId"), me));
            case "GET workmates-post/private/pending-count":
                return ok(new JsonPrimitive(pendingPosts(request.param("groupId"), me).getAsJsonArray("items").size()));
            default:
                break;
        }
        Matcher matcher = PENDING_POST.matcher(request.path);
        if (matcher.matches() && (request.method.equals("PUT") || request.method.equals("DELETE")))
            return decidePost(matcher.group(1), request.method.equals("PUT"), me);
        matcher = GROUP.matcher(request.path);
        if (!matcher.matches())
            return null;
        JsonObject group = find(matcher.group(1));
        if (group == null || !data.isMember(group, me) && "Secret".equals(str(group, "privacyType")))
            return error(404, "GroupNotFound");
        String action = matcher.group(2) == null ? "" : matcher.group(2);
        JsonObject body = request.json();
        switch (request.method + " " + action) {
            case "GET ":
                return ok(data.groupView(group, me));
            case "PUT ":
                return isAdmin(group, me) ? save(group, body, me) : error(403, "NotChannelAdmin");
            case "DELETE ":
                if (!isAdmin(group, me))
                    return error(403, "NotChannelAdmin");
                data.array("groups").remove(group);
                return noContent();
            case "PUT member":
                if (!"Open".equals(str(group, "privacyType")))
                    return error(403, "ChannelNotOpen");
                addMember(group, me, "Member", me);
                return ok(data.groupView(group, me));
            case "PUT request/member":
            case "DELETE request/member":
                if (!"Closed".equals(str(group, "privacyType")) || data.isMember(group, me))
                    return error(400, "NoRequestPossible");
                JsonArray requests = list(group, "requests");
                JsonObject mine = memberEntry(requests, me);
                if (request.method.equals("PUT") && mine == null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("memberId", me);
                    entry.addProperty("createdOn", BackendData.formatDate(new Date()));
                    requests.add(entry);
                } else if (request.method.equals("DELETE") && mine != null) {
                    requests.remove(mine);
                }
                return ok(data.groupView(group, me));
            case "PUT follow-or-unfollow":
            case "DELETE follow-or-unfollow":
                if (!data.isMember(group, me))
                    return error(403, "NotMember");
                JsonArray followers = list(group, "followers");
                followers.remove(new JsonPrimitive(me));
                if (request.method.equals("PUT"))
                    followers.add(me);
                return noContent();
            case "DELETE membership/action/leave":
                String leaving = isEmpty(str(body, "memberId")) ? me : str(body, "memberId");
                if (!leaving.equals(me) && !isAdmin(group, me))
                    return error(403, "NotChannelAdmin");
                JsonObject member = memberEntry(group.getAsJsonArray("members"), leaving);
                if (member == null)
                    return error(404, "NotMember");
                if ("Admin".equals(str(member, "memberType")) && count(group, "Admin") < 2)
                    return error(400, "LastAdmin");
                removeMember(group, leaving, "left the channel");
                return noContent();
            case "PUT members":
            case "DELETE members":
                if (!isAdmin(group, me))
                    return error(403, "NotChannelAdmin");
                JsonArray ids = body.has("members") ? body.getAsJsonArray("members") : new JsonArray();
                for (JsonElement id : ids)
                    if (data.findEmployee(id.getAsString()) == null)
                        return error(400, "NullOrInactiveEmp");
                for (JsonElement id : ids) {
                    if (request.method.equals("PUT"))
                        addMember(group, id.getAsString(), "Member", me);
                    else
                        removeMember(group, id.getAsString(), "was removed by " + name(me));
                }
                return noContent();
            case "GET pending-membership":
                return mayApprove(group, me) ? ok(list(group, "requests").deepCopy()) : error(403, "NotChannelAdmin");
            case "GET pending-request-count":
                JsonObject counts = new JsonObject();
                counts.addProperty("membershipRequestCount", mayApprove(group, me) ? list(group, "requests").size() : 0);
                counts.addProperty("postRequestCount", pendingPosts(str(group, "id"), me).getAsJsonArray("items").size());
                return ok(counts);
            case "PUT membership/action/approve-or-deny":
            case "DELETE membership/action/approve-or-deny":
                if (!mayApprove(group, me))
                    return error(403, "NotChannelAdmin");
                JsonObject pending = memberEntry(list(group, "requests"), str(body, "memberId"));
                if (pending == null)
                    return error(404, "RequestNotFound");
                list(group, "requests").remove(pending);
                if (request.method.equals("PUT"))
                    addMember(group, str(pending, "memberId"), "Member", me);
                else
                    log(group, name(str(pending, "memberId")) + "'s request to join was denied by " + name(me));
                return noContent();
            case "GET settings-url":
            case "GET history-url":
                if (action.startsWith("settings") && !isAdmin(group, me))
                    return error(403, "NotChannelAdmin");
                return ok(new JsonPrimitive(server.getUrl() + "/web/group/" + str(group, "id") + "/" + action.replace("-url", "")));
            default:
                return null;
        }
    }

    /** The web pages: a channel's settings form, its history, the form that creates one. */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        if (request.path.equals("web/done"))
            return page(200, "Done", "<p>Back to the app.</p>");
        Matcher matcher = PAGE.matcher(request.path);
        if (!matcher.matches())
            return null;
        synchronized (data) {
            // the web session cookie (cookie/create, HomeRoutes) is the app's session token
            JsonObject employee = data.employeeForToken(cookie(request.headers.getFirst("Cookie")));
            String me = employee == null ? null : BackendData.str(employee, "id");
            if (me == null)
                return page(401, "Sign in", "<p>Your session has ended.</p>");
            if (matcher.group(3) != null) {
                if (request.method.equals("POST")) {
                    ApiRoutes.Response saved = save(null, form(request.body), me);
                    return saved.status == 200 ? done("Channel created") : page(saved.status, "Create a channel", "<p>Check the name.</p>" + settingsForm(new JsonObject()));
                }
                return page(200, "Create a channel", settingsForm(new JsonObject()));
            }
            JsonObject group = find(matcher.group(1));
            if (group == null || !data.isMember(group, me))
                return page(404, "Not found", "<p>No such channel.</p>");
            if (matcher.group(2).equals("history")) {
                StringBuilder items = new StringBuilder("<ul>");
                for (JsonElement item : list(group, "history"))
                    items.append("<li>").append(escape(str(item.getAsJsonObject(), "on")).substring(0, 10)).append(" ")
                            .append(escape(str(item.getAsJsonObject(), "text"))).append("</li>");
                return page(200, str(group, "name") + " history", items.append("</ul>").toString());
            }
            if (!isAdmin(group, me))
                return page(403, "Settings", "<p>Only channel admins change settings.</p>");
            if (request.method.equals("POST")) {
                ApiRoutes.Response saved = save(group, form(request.body), me);
                return saved.status == 200 ? done("Settings saved") : page(saved.status, "Settings", "<p>Check the name.</p>" + settingsForm(group));
            }
            return page(200, str(group, "name") + " settings", settingsForm(group));
        }
    }

    // region work on the data

    /** Creates (group null) or edits a channel from the app's Group JSON or the web form. */
    private ApiRoutes.Response save(JsonObject group, JsonObject body, String me) {
        String name = str(body, "name") == null ? null : str(body, "name").trim();
        if (isEmpty(name) || name.length() > 40)
            return error(400, "InvalidName");
        if (byName(name, group == null ? null : str(group, "id")) != null)
            return error(409, "NameExists");
        String privacy = str(body, "privacyType");
        boolean created = group == null;
        if (created) {
            group = new JsonObject();
            group.addProperty("id", "grp-" + UUID.randomUUID().toString().substring(0, 8));
            group.addProperty("ownerId", me);
            group.addProperty("privacyType", privacy == null ? "Open" : privacy);
            group.add("members", new JsonArray());
            group.add("followers", new JsonArray());
            JsonObject settings = new JsonObject();
            settings.addProperty("isPostApproval", false);
            settings.addProperty("memberApprovalRestriction", "Admin");
            settings.addProperty("postRestriction", "Anyone");
            group.add("settings", settings);
            data.array("groups").add(group);
            log(group, name(me) + " created the channel");
        } else if (!name.equals(str(group, "name"))) {
            log(group, name(me) + " renamed the channel from " + str(group, "name") + " to " + name);
        }
        group.addProperty("name", name);
        for (String key : new String[]{"description", "colorId", "privacyType"})
            if (body.has(key) && !body.get(key).isJsonNull())
                group.add(key, body.get(key).deepCopy());
        if (body.has("header") && body.get("header").isJsonObject())
            group.add("header", body.get("header").deepCopy());
        if (created && !body.has("memberList"))
            addMember(group, me, "Admin", me);
        else if (created && body.get("memberList").isJsonArray()) {
            for (JsonElement item : body.getAsJsonArray("memberList")) {
                String id = str(item.getAsJsonObject(), "memberId");
                if (data.findEmployee(id) != null)
                    addMember(group, id, id.equals(me) ? "Admin" : "Member", me);
            }
        }
        return ok(data.groupView(group, me));
    }

    private void addMember(JsonObject group, String employeeId, String type, String by) {
        if (data.isMember(group, employeeId))
            return;
        JsonObject entry = new JsonObject();
        entry.addProperty("memberId", employeeId);
        entry.addProperty("memberType", type);
        group.getAsJsonArray("members").add(entry);
        list(group, "followers").add(employeeId);
        JsonObject request = memberEntry(list(group, "requests"), employeeId);
        if (request != null)
            list(group, "requests").remove(request);
        log(group, name(employeeId) + (employeeId.equals(by) ? " joined" : " was added by " + name(by)));
    }

    private void removeMember(JsonObject group, String employeeId, String how) {
        JsonObject entry = memberEntry(group.getAsJsonArray("members"), employeeId);
        if (entry == null)
            return;
        group.getAsJsonArray("members").remove(entry);
        list(group, "followers").remove(new JsonPrimitive(employeeId));
        log(group, name(employeeId) + " " + how);
    }

    /** Pending posts of a channel (of every channel the viewer moderates when none is given). */
    private JsonObject pendingPosts(String groupId, String me) {
        JsonArray items = new JsonArray();
        for (JsonElement item : data.array("pendingPosts")) {
            JsonObject post = item.getAsJsonObject();
            JsonObject group = find(str(post, "groupId"));
            if (group == null || groupId != null && !groupId.equals(str(group, "id")))
                continue;
            if (!isModerator(group, me) && !me.equals(str(post, "authorId")))
                continue;
            JsonObject view = data.postView(post, me);
            view.addProperty("canApprovePending", isModerator(group, me));
            items.add(view);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("itemsLeft", false);
        result.addProperty("totalCount", items.size());
        return result;
    }

    /** Approves (into the posts) or denies (drops) a pending post; moderators and admins only. */
    private ApiRoutes.Response decidePost(String postId, boolean approve, String me) {
        JsonArray pending = data.array("pendingPosts");
        for (JsonElement item : pending) {
            JsonObject post = item.getAsJsonObject();
            if (!postId.equals(str(post, "id")))
                continue;
            JsonObject group = find(str(post, "groupId"));
            if (group == null || !isModerator(group, me))
                return error(403, "NotChannelModerator");
            pending.remove(post);
            post.addProperty("isPending", false);
            if (approve) {
                post.addProperty("publishedDate", BackendData.formatDate(new Date()));
                data.array("posts").add(post);
                group.add("lastPostedOn", post.get("publishedDate"));
            }
            log(group, "A post by " + name(str(post, "authorId")) + " was " + (approve ? "approved" : "denied") + " by " + name(me));
            return noContent();
        }
        return error(404, "PostNotFound");
    }

    private JsonObject find(String id) {
        for (JsonElement item : data.array("groups"))
            if (item.getAsJsonObject().get("id").getAsString().equals(id))
                return item.getAsJsonObject();
        return null;
    }

    private JsonObject byName(String name, String excludeId) {
        for (JsonElement item : data.array("groups")) {
            JsonObject group = item.getAsJsonObject();
            if (name != null && name.trim().equalsIgnoreCase(str(group, "name")) && !str(group, "id").equals(excludeId))
                return group;
        }
        return null;
    }

    static JsonObject memberEntry(JsonArray entries, String employeeId) {
        if (entries != null)
            for (JsonElement item : entries)
                if (item.getAsJsonObject().get("memberId").getAsString().equals(employeeId))
                    return item.getAsJsonObject();
        return null;
    }

    private static String type(JsonObject group, String employeeId) {
        return str(memberEntry(group.getAsJsonArray("members"), employeeId), "memberType");
    }

    private boolean isAdmin(JsonObject group, String employeeId) {
        return "Admin".equals(type(group, employeeId)) || BackendData.isHrAdmin(data.findEmployee(employeeId));
    }

    static boolean isModerator(JsonObject group, String employeeId) {
        return "Admin".equals(type(group, employeeId)) || "Moderator".equals(type(group, employeeId));
    }

    /** Who may approve join requests follows the channel's memberApprovalRestriction. */
    private boolean mayApprove(JsonObject group, String employeeId) {
        String restriction = str(group.getAsJsonObject("settings"), "memberApprovalRestriction");
        String type = type(group, employeeId);
        if (type == null)
            return false;
        switch (restriction == null ? "Admin" : restriction) {
            case "Anyone":
                return true;
            case "Moderator":
                return type.equals("Moderator");
            case "AdministratorModerator":
                return isModerator(group, employeeId);
            default:
                return type.equals("Admin");
        }
    }

    private static int count(JsonObject group, String memberType) {
        int count = 0;
        for (JsonElement item : group.getAsJsonArray("members"))
            if (memberType.equals(str(item.getAsJsonObject(), "memberType")))
                count++;
        return count;
    }

    private static JsonArray list(JsonObject group, String key) {
        if (group == null)
            return new JsonArray();
        if (!group.has(key))
            group.add(key, new JsonArray());
        return group.getAsJsonArray(key);
    }

    private void log(JsonObject group, String text) {
        JsonObject entry = new JsonObject();
        entry.addProperty("on", BackendData.formatDate(new Date()));
        entry.addProperty("text", text);
        list(group, "history").add(entry);
    }

    private String name(String employeeId) {
        JsonObject employee = data.findEmployee(employeeId);
        return employee == null ? employeeId : str(employee, "firstName") + " " + str(employee, "lastName");
    }

    // endregion

    // region web pages

    private static String cookie(String header) {
        if (header != null)
            for (String part : header.split(";"))
                if (part.trim().startsWith(COOKIE + "="))
                    return part.trim().substring(COOKIE.length() + 1);
        return null;
    }

    private static JsonObject form(String body) {
        JsonObject fields = new JsonObject();
        if (body != null)
            for (String pair : body.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    fields.addProperty(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        return fields;
    }

    private String settingsForm(JsonObject group) {
        StringBuilder html = new StringBuilder("<form method=\"post\">")
                .append("<p><label>Name <input name=\"name\" maxlength=\"40\" value=\"").append(escape(str(group, "name"))).append("\"></label></p>")
                .append("<p><label>Description <textarea name=\"description\">").append(escape(str(group, "description"))).append("</textarea></label></p>")
                .append("<p><label>Privacy <select name=\"privacyType\">");
        for (String type : new String[]{"Open", "Closed", "Secret"})
            html.append("<option").append(type.equals(str(group, "privacyType")) ? " selected" : "").append(">").append(type).append("</option>");
        html.append("</select></label></p><p><label>Colour <select name=\"colorId\">");
        for (JsonElement color : data.get("groupColors").getAsJsonArray()) {
            String id = str(color.getAsJsonObject(), "id");
            html.append("<option").append(id.equals(str(group, "colorId")) ? " selected" : "").append(">").append(id).append("</option>");
        }
        return html.append("</select></label></p><button type=\"submit\">Save</button></form>").toString();
    }

    /** A change is saved: the page moves on to the address at which the app closes its browser. */
    private static ApiRoutes.Response done(String title) {
        return page(200, title, "<p>" + title + ".</p>", "<meta http-equiv=\"refresh\" content=\"0; url=/web/done#/CloseForMobileApp\">");
    }

    private static ApiRoutes.Response page(int status, String title, String body) {
        return page(status, title, body, "");
    }

    private static ApiRoutes.Response page(int status, String title, String body, String head) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title>" + head + "</head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
        return new ApiRoutes.Response(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion
}
