// Stand-in backend: the Task tab's endpoints (task list, detail, status changes, documents,
// approvals, mandatory tasks), answered from the "tasks" of the data file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.ok;
import static backend.BackendData.formatDate;
import static backend.BackendData.isEmpty;
import static backend.BackendData.parseDate;
import static backend.BackendData.str;

class TaskRoutes implements ApiRoutes.Area {
    private static final Pattern TASK = Pattern.compile("task/([^/]+)(/action)?");
    private static final Pattern RESOURCE = Pattern.compile("task/([^/]+)/resource(?:/([^/]+))?");
    /** Keys of a stored task that only the server reads. */
    private static final String[] PRIVATE_KEYS = {"dueInDays", "canSkip", "completeOnWeb"};

    private final BackendData data;
    private final BackendServer server;
    private final TimeOffRoutes timeOff;

    TaskRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        this.timeOff = new TimeOffRoutes(data);
        // due dates given as days from today keep the data's due-soon and past-due tasks so
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        synchronized (data) {
            for (JsonObject task : tasks()) {
                if (task.has("dueInDays")) {
                    Calendar due = (Calendar) today.clone();
                    due.add(Calendar.DAY_OF_MONTH, task.get("dueInDays").getAsInt());
                    task.addProperty("dueDate", formatDate(due.getTime()));
                }
                if (!task.has("updatedOn"))
                    task.add("updatedOn", task.get("createdOn"));
            }
        }
    }

    /** A task's web page (tasks done on the web) and a video's thumbnail (one plain placeholder for every video). */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher page = Pattern.compile("web/task/([^/]+)").matcher(request.path);
        if (request.method.equals("GET") && page.matches()) {
            JsonObject task;
            synchronized (data) {
                task = findTask(page.group(1));
            }
            return task == null ? error(404, "NotFound") : new ApiRoutes.Response(200, ("<html><body><h1>" + str(task, "title")
                    + "</h1><p>" + str(task, "description") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/html");
        }
        if (!request.method.equals("GET") || !request.path.startsWith("web/video-thumbnail/"))
            return null;
        try {
            return new ApiRoutes.Response(200, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(PeopleRoutes.PICTURES, "video-thumbnail.png")), "image/png");
        } catch (java.io.IOException e) {
            return error(500, "InternalError");
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        Matcher matcher;
        synchronized (data) {
            if (request.method.equals("GET") && request.path.equals("task"))
                return ok(taskPage(request, me));
            if (request.method.equals("GET") && request.path.equals("article-details"))
                return articleDetails(request.param("url"));
            if (request.method.equals("GET") && request.path.equals("mandatory-task/mytask")) {
                JsonArray mine = new JsonArray();
                for (JsonObject task : tasks())
                    if (isMandatory(task) && isAssignee(task, me))
                        mine.add(taskView(task, me));
                return ok(mine);
            }
            if (request.method.equals("GET") && request.path.equals("employee/system-visibility/has-displayed-mandatory-tasks-congrat"))
                return ok(new com.google.gson.JsonPrimitive(me.has("mandatoryCongratsDisplayed") && me.get("mandatoryCongratsDisplayed").getAsBoolean()));
            if (request.method.equals("PUT") && request.path.equals("employee/system-visibility/set-displayed-mandatory-tasks-congrat")) {
                me.addProperty("mandatoryCongratsDisplayed", true);
                return ok(new com.google.gson.JsonPrimitive(true));
            }
            if ((matcher = RESOURCE.matcher(request.path)).matches())
                return document(request, me, findTask(matcher.group(1)), matcher.group(2));
            if ((matcher = TASK.matcher(request.path)).matches()) {
                JsonObject task = findTask(matcher.group(1));
                if (task == null)
                    return error(404, "NotFound");
                if (!maySee(task, me))
                    return error(403, "Forbidden");
                if (matcher.group(2) != null)
                    return request.method.equals("POST") ? approvalAction(task, me, request.json()) : null;
                if (request.method.equals("GET"))
                    return ok(taskView(task, me));
                if (request.method.equals("POST"))
                    return changeStatus(task, me, str(request.json(), "taskStatus"));
            }
        }
        return null;
    }

    // region tasks

    private static boolean isMandatory(JsonObject task) {
        return task.has("isMandatory") && task.get("isMandatory").getAsBoolean();
    }

    /**
     * The sign-in chain's calls: signing in (validation, profile, settings), and ActivityStartup's
     * login: the device, the login analytic and the syncs of the stores it starts (kudos badges,
     * people with their fields, permissions and skills, skill tags, the favorites list).
     */
    private static final List<String> SIGN_IN_CHAIN = java.util.Arrays.asList("validation", "employee/me", "settings",
            "device", "monitoring/metric", "kudos/badge", "employee", "employee/fields", "employee/permissions",
            "employee/skills", "employee-skill-tag", "workmates-list/employee-list");

    /**
     * An employee with a current mandatory task gets 417 for every signed-in call but the sign-in
     * chain's and those of the mandatory tasks themselves.
     */
    static ApiRoutes.Response mandatoryGate(BackendData data, ApiRoutes.Request request) {
        String path = request.path;
        if (SIGN_IN_CHAIN.contains(path) || path.equals("task") || path.startsWith("task/") || path.startsWith("mandatory-task/") || path.startsWith("employee/system-visibility/"))
            return null;
        synchronized (data) {
            for (JsonElement item : data.root.getAsJsonArray("tasks")) {
                JsonObject task = item.getAsJsonObject();
                if (isMandatory(task) && isCurrent(task) && isAssignee(task, request.employee))
                    return error(417, "HaveMandatoryTasks");
            }
        }
        return null;
    }

    private List<JsonObject> tasks() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : data.root.getAsJsonArray("tasks"))
            result.add(item.getAsJsonObject());
        return result;
    }

    private JsonObject findTask(String id) {
        for (JsonObject task : tasks())
            if (id.equals(str(task, "id")))
                return task;
        return null;
    }

    private static boolean isAssignee(JsonObject task, JsonObject employee) {
        for (JsonElement id : task.getAsJsonArray("assignees"))
            if (id.getAsString().equals(str(employee, "id")))
                return true;
        return false;
    }

    /** Assignees, the creator, the employee the task is about and HR admins see a task. */
    private static boolean maySee(JsonObject task, JsonObject employee) {
        String id = str(employee, "id");
        return isAssignee(task, employee) || id.equals(str(task, "createdByEmployeeId"))
                || id.equals(str(task, "relatedEmployeeId")) || BackendData.isHrAdmin(employee);
    }

    private String fullName(String employeeId) {
        JsonObject employee = employeeId == null ? null : data.findEmployee(employeeId);
        return employee == null ? null : str(employee, "firstName") + " " + str(employee, "lastName");
    }

    private static Date today() {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    private static boolean isCurrent(JsonObject task) {
        return "Current".equals(str(task, "status"));
    }

    private static boolean isPastDue(JsonObject task) {
        Date due = parseDate(str(task, "dueDate"));
        return isCurrent(task) && due != null && due.before(today());
    }

    /** Due from today to five days on. */
    private static boolean isDueSoon(JsonObject task) {
        Date due = parseDate(str(task, "dueDate"));
        Date today = today();
        return isCurrent(task) && due != null && !due.before(today)
                && due.getTime() < today.getTime() + 6L * 24 * 3600 * 1000;
    }

    /** A task as the viewer reads it: names resolved and what the viewer may do with it. */
    private JsonObject taskView(JsonObject task, JsonObject viewer) {
        JsonObject view = task.deepCopy();
        for (String key : PRIVATE_KEYS)
            view.remove(key);
        String viewerId = str(viewer, "id");
        boolean assignee = isAssignee(task, viewer);
        List<String> names = new ArrayList<>();
        for (JsonElement id : task.getAsJsonArray("assignees"))
            names.add(fullName(id.getAsString()));
        view.addProperty("isAssignedToMe", assignee);
        view.addProperty("assignedTo", String.join(", ", names));
        view.addProperty("relatedTo", fullName(str(task, "relatedEmployeeId")));
        view.addProperty("createdByUserFullName", fullName(str(task, "createdByEmployeeId")));
        view.addProperty("updatedByUserFullName", fullName(str(task, "updatedByEmployeeId")));
        view.addProperty("isDescriptionInHtml", false);
        view.addProperty("isVisible", true);
        view.addProperty("isOverDue", isPastDue(task));
        if (task.has("completeOnWeb") && task.get("completeOnWeb").getAsBoolean())
            view.addProperty("externalUrl", server.getUrl() + "/web/task/" + str(task, "id"));
        String status = str(task, "status");
        boolean current = "Current".equals(status);
        boolean manager = viewerId.equals(str(task, "createdByEmployeeId")) || BackendData.isHrAdmin(viewer);
        JsonObject options = new JsonObject();
        options.addProperty("canComplete", assignee && current);
        options.addProperty("canSkip", assignee && current && task.get("canSkip").getAsBoolean());
        options.addProperty("canCancel", manager && current);
        options.addProperty("canBackToIncomplete", assignee && ("Completed".equals(status) || "Skipped".equals(status)));
        view.add("taskActionOptions", options);
        JsonObject leave = task.has("timeOffRequestId") ? timeOff.findRequest(str(task, "timeOffRequestId")) : null;
        if (leave != null) {
            // an approval task carries its request: status, leave, steps, approvers and what the viewer may decide
            JsonObject request = timeOff.requestDetail(leave, viewer);
            for (String key : new String[]{"approvalStatus", "leaveRequestDetails", "approvalSteps", "currentStepId", "approversDetails", "isRequestingCancel"})
                view.add(key, request.get(key));
            options.add("approvalTaskOptions", request.getAsJsonObject("taskActionOptions").get("approvalTaskOptions"));
        }
        if (task.has("documents")) {
            JsonArray documents = new JsonArray();
            for (JsonElement item : task.getAsJsonArray("documents")) {
                JsonObject document = item.getAsJsonObject().deepCopy();
                document.addProperty("sizeInBytes", str(document, "content").length());
                document.remove("content");
                document.addProperty("taskId", str(task, "id"));
                documents.add(document);
            }
            view.add("documents", documents);
        }
        return view;
    }

    private static boolean param(ApiRoutes.Request request, String name) {
        return "true".equalsIgnoreCase(request.param(name));
    }

    /**
     * One page of the viewer's tasks of a status, narrowed by the search words and the filters
     * the list sends; current and pending tasks come earliest due first, the others latest first.
     */
    private JsonObject taskPage(ApiRoutes.Request request, JsonObject viewer) {
        String status = request.param("taskStatus");
        String search = request.param("search") == null ? "" : request.param("search").toLowerCase(Locale.US).trim();
        String applications = request.param("applications");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject task : tasks()) {
            if (!maySee(task, viewer) || (status != null && !status.equals(str(task, "status"))))
                continue;
            if (param(request, "isMyTask") && !isAssignee(task, viewer))
                continue;
            if (param(request, "isDueSoon") && !isDueSoon(task))
                continue;
            if (param(request, "isPastDue") && !isPastDue(task))
                continue;
            if (param(request, "isApproval") && !"Approval".equals(str(task, "type")) && !"Review".equals(str(task, "type")))
                continue;
            if (!isEmpty(applications) && !(',' + applications + ',').contains(',' + str(task, "applicationType") + ','))
                continue;
            JsonObject view = taskView(task, viewer);
            String text = (str(view, "title") + ' ' + str(view, "description") + ' ' + str(view, "assignedTo") + ' '
                    + str(view, "relatedTo") + ' ' + str(view, "type")).toLowerCase(Locale.US);
            boolean found = true;
            for (String word : search.split(" "))
                found &= text.contains(word);
            if (found)
                selected.add(view);
        }
        boolean earliestFirst = "Current".equals(status) || "Pending".equals(status);
        selected.sort((a, b) -> {
            int compare = parseDate(str(a, "dueDate")).compareTo(parseDate(str(b, "dueDate")));
            if (compare == 0)
                compare = parseDate(str(a, "createdOn")).compareTo(parseDate(str(b, "createdOn")));
            return earliestFirst ? compare : -compare;
        });
        int pageSize = number(request.param("pageSize"), 20), pageIndex = number(request.param("pageIndex"), 0);
        JsonArray items = new JsonArray();
        for (int i = pageIndex * pageSize; i < selected.size() && i < (pageIndex + 1) * pageSize; i++)
            items.add(selected.get(i));
        Date lastUpdated = null;
        for (JsonObject task : tasks()) {
            Date updated = parseDate(str(task, "updatedOn"));
            if (lastUpdated == null || updated.after(lastUpdated))
                lastUpdated = updated;
        }
        JsonObject changes = new JsonObject();
        changes.add("added", new JsonArray());
        changes.add("updated", new JsonArray());
        changes.add("deleted", new JsonArray());
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("changes", changes);
        page.addProperty("itemsLeft", (pageIndex + 1) * pageSize < selected.size());
        // a first page replaces what the app holds; later pages and change checks add to it
        page.addProperty("shouldReset", pageIndex == 0 && !param(request, "detectChangesOnly"));
        page.addProperty("totalCount", selected.size());
        page.addProperty("lastUpdatedOn", formatDate(lastUpdated));
        return page;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Assignees complete or skip (if the task allows it) a current task and take back a completed
     * or skipped one; its creator or an HR admin cancels it. A task done on the web answers 451
     * with the page to go to.
     */
    private ApiRoutes.Response changeStatus(JsonObject task, JsonObject me, String next) {
        JsonObject options = taskView(task, me).getAsJsonObject("taskActionOptions");
        boolean allowed;
        if ("Completed".equals(next))
            allowed = options.get("canComplete").getAsBoolean();
        else if ("Skipped".equals(next))
            allowed = options.get("canSkip").getAsBoolean();
        else if ("Canceled".equals(next))
            allowed = options.get("canCancel").getAsBoolean();
        else if ("Current".equals(next))
            allowed = options.get("canBackToIncomplete").getAsBoolean();
        else
            return error(400, "InvalidStatus");
        if (!allowed)
            return error(403, "Forbidden");
        if ("Completed".equals(next) && task.has("completeOnWeb") && task.get("completeOnWeb").getAsBoolean()) {
            JsonObject redirect = new JsonObject();
            redirect.addProperty("redirectUri", server.getUrl() + "/web/task/" + str(task, "id"));
            return new ApiRoutes.Response(451, redirect);
        }
        task.addProperty("status", next);
        task.addProperty("updatedOn", formatDate(new Date()));
        task.addProperty("updatedByEmployeeId", str(me, "id"));
        return ok(taskView(task, me));
    }

    /**
     * What a link holds, as far as the link itself tells: a YouTube video (with its thumbnail);
     * pages the stand-in cannot read are not found.
     */
    private ApiRoutes.Response articleDetails(String url) {
        Matcher video = Pattern.compile("^https?://(?:www\\.)?(?:youtube\\.com/watch\\?v=|youtu\\.be/)([\\w-]+)").matcher(url == null ? "" : url);
        if (!video.find())
            return error(404, "NotFound");
        JsonObject article = new JsonObject();
        article.addProperty("articleUrl", url);
        article.addProperty("type", "YoutubeVideo");
        article.addProperty("imageUrl", server.getUrl() + "/web/video-thumbnail/" + video.group(1) + ".png");
        article.addProperty("parseResult", "ParseSuccess");
        return ok(article);
    }

    /**
     * A document-request task's files: its assignees upload (multipart) and delete them while it
     * is current; whoever sees the task downloads them.
     */
    private ApiRoutes.Response document(ApiRoutes.Request request, JsonObject me, JsonObject task, String resourceId) {
        if (task == null)
            return error(404, "NotFound");
        if (!maySee(task, me))
            return error(403, "Forbidden");
        if (!task.has("documents"))
            task.add("documents", new JsonArray());
        JsonArray documents = task.getAsJsonArray("documents");
        JsonObject document = null;
        for (JsonElement item : documents)
            if (item.getAsJsonObject().get("resourceId").getAsString().equals(resourceId))
                document = item.getAsJsonObject();
        if (request.method.equals("GET") && document != null)
            return new ApiRoutes.Response(200, str(document, "content").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "application/octet-stream");
        if (resourceId != null && document == null)
            return error(404, "NotFound");
        if (!isAssignee(task, me) || !isCurrent(task))
            return error(403, "Forbidden");
        if (request.method.equals("DELETE") && document != null) {
            documents.remove(document);
            return ApiRoutes.noContent();
        }
        if (!request.method.equals("POST") || resourceId != null)
            return error(405, "MethodNotAllowed");
        String type = request.headers.getFirst("Content-Type");
        String body = new String(request.raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = type == null ? -1 : type.indexOf("boundary=");
        String boundary = at < 0 ? null : "--" + type.substring(at + 9);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        int start = body.indexOf("\r\n\r\n"), end = boundary == null ? -1 : body.indexOf("\r\n" + boundary, start + 4);
        if (boundary == null || !name.find() || start < 0 || end < 0)
            return error(400, "NoFile");
        document = new JsonObject();
        document.addProperty("resourceId", "res-" + java.util.UUID.randomUUID().toString().substring(0, 8));
        document.addProperty("name", name.group(1));
        document.addProperty("content", body.substring(start + 4, end));
        document.addProperty("uploadedDate", formatDate(new Date()));
        documents.add(document);
        task.addProperty("updatedOn", formatDate(new Date()));
        JsonObject view = document.deepCopy();
        view.addProperty("sizeInBytes", str(document, "content").length());
        view.remove("content");
        view.addProperty("taskId", str(task, "id"));
        return ok(view);
    }

    /**
     * The approver approves or denies the request behind an approval task, with an optional comment
     * and the signature its step asks for; its requester cancels it.
     */
    private ApiRoutes.Response approvalAction(JsonObject task, JsonObject me, JsonObject body) {
        JsonObject leave = task.has("timeOffRequestId") ? timeOff.findRequest(str(task, "timeOffRequestId")) : null;
        if (leave == null)
            return error(404, "NotFound");
        JsonObject detail = timeOff.requestDetail(leave, me);
        JsonObject options = detail.getAsJsonObject("taskActionOptions").getAsJsonObject("approvalTaskOptions");
        String action = str(body, "actionType");
        String status = "Approve".equals(action) ? "Approved" : "Deny".equals(action) ? "Denied" : "Cancel".equals(action) ? "Canceled" : null;
        if (status == null)
            return error(400, "InvalidAction");
        if (!options.get(status.equals("Approved") ? "canApprove" : status.equals("Denied") ? "canDeny" : "canCancel").getAsBoolean())
            return error(403, "Forbidden");
        // a step with a signature is decided only with one
        if (!status.equals("Canceled") && str(detail.getAsJsonArray("approvalSteps").get(0).getAsJsonObject(), "type").contains("Signature")
                && isEmpty(str(body, "signature")))
            return error(400, "SignatureRequired");
        if (status.equals("Canceled"))
            timeOff.cancel(leave, me);
        else
            timeOff.decide(leave, status, me, isEmpty(str(body, "comment")) ? null : str(body, "comment"), str(body, "signature"));
        return ok(taskView(task, me));
    }

    // endregion
}
