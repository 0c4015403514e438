// Stand-in backend: the people area (directory pictures, profiles, favorites, recruiting and
// invitations), answered from BackendData.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PeopleRoutes implements ApiRoutes.Area {
    /** Where the employees' starting pictures lie, one PNG a employee id. */
    static final String PICTURES = "stubs/backend/pictures/";
    private static final Pattern PICTURE = Pattern.compile("employee/([^/]+)/picture");
    private static final Pattern CALENDAR = Pattern.compile("employee/([^/]+)/calendar");
    private static final Pattern LEAVE_STATUS = Pattern.compile("leave-status/([^/]+)");
    private static final Pattern EMPLOYEE = Pattern.compile("employee/([^/]+)(?:/(spotlight|eligible-managers|reset-password|resend-activation|role|status))?");
    private static final Pattern PROFILE_URL = Pattern.compile("employee/profile-url/([^/]+)");
    private static final Pattern PROFILE_PAGE = Pattern.compile("web/employee/([^/]+)/edit");
    private static final Pattern EMPLOYEE_LIST = Pattern.compile("workmates-list/employee-list/(\\d+)/(employees|employee)");
    private static final String[] ROLES = {"HrAdmin", "HrUser", "ItUser", "Manager", "Employee", "None"};
    private static final String[] STATUSES = {"Active", "InActive", "PendingActivation"};

    private final BackendData data;
    private final BackendServer server;
    /** Each employee's own lists of coworkers (id, ownerId, name, employeeIds), favorites among them. */
    private final JsonArray employeeLists;
    /** Scheduled leave statuses (id, employeeId, status, leavingOn, returningOn). */
    private final JsonArray leaveStatuses;

    PeopleRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        this.leaveStatuses = data.array("leaveStatuses");
        this.employeeLists = data.get("employeeLists").getAsJsonArray();
    }

    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher matcher = PICTURE.matcher(request.path);
        if (request.method.equals("GET") && matcher.matches())
            return picture(matcher.group(1));
        if (request.method.equals("GET") && (matcher = PROFILE_PAGE.matcher(request.path)).matches())
            return profilePage(request, matcher.group(1));
        return null;
    }

    /** The web page that edits a profile, for the session its cookie names. */
    private ApiRoutes.Response profilePage(ApiRoutes.Request request, String id) {
        String header = request.headers.getFirst("Cookie");
        Matcher matcher = HomeRoutes.COOKIE.matcher(header == null ? "" : header);
        if (!matcher.find() || data.employeeForToken(matcher.group(1)) == null)
            return HomeRoutes.page(401, "Sign in", "<p>Your session has ended.</p>");
        synchronized (data) {
            JsonObject employee = data.findEmployee(id);
            if (employee == null)
                return HomeRoutes.page(404, "Not found", "<p>No such profile.</p>");
            return HomeRoutes.page(200, "Edit profile", "<form method=\"post\"><input name=\"firstName\" value=\"" + BackendData.str(employee, "firstName")
                    + "\"><input name=\"lastName\" value=\"" + BackendData.str(employee, "lastName") + "\"><button>Save</button></form>");
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        Matcher matcher;
        if (request.method.equals("GET") && request.path.equals("Directory/iscorehrpresent"))
            return ApiRoutes.ok(data.get("coreHrPresent"));
        synchronized (data) {
            if (request.method.equals("GET") && (matcher = PROFILE_URL.matcher(request.path)).matches())
                return data.findEmployee(matcher.group(1)) == null ? ApiRoutes.error(404, "NotFound")
                        : ApiRoutes.ok(new com.google.gson.JsonPrimitive(server.getUrl() + "/web/employee/" + matcher.group(1) + "/edit"));
            if ((matcher = CALENDAR.matcher(request.path)).matches() && request.method.equals("GET")) {
                JsonObject employee = data.findEmployee(matcher.group(1));
                return employee == null ? ApiRoutes.error(404, "NotFound")
                        : ApiRoutes.ok(calendar(employee, BackendData.parseDate(request.param("fromDate")), BackendData.parseDate(request.param("toDate"))));
            }
            if ((matcher = EMPLOYEE.matcher(request.path)).matches() && !matcher.group(1).equals("me")
                    && (matcher.group(2) != null || request.method.equals("PUT")))
                return employee(request, data.findEmployee(matcher.group(1)), matcher.group(2));
            if (request.method.equals("GET") && request.path.equals("workmates-list/employee-list")) {
                JsonArray lists = new JsonArray();
                for (JsonElement item : employeeLists)
                    if (BackendData.str(me, "id").equals(BackendData.str(item.getAsJsonObject(), "ownerId"))) {
                        JsonObject list = new JsonObject();
                        list.add("id", item.getAsJsonObject().get("id"));
                        list.add("name", item.getAsJsonObject().get("name"));
                        lists.add(list);
                    }
                return ApiRoutes.ok(lists);
            }
            if ((matcher = EMPLOYEE_LIST.matcher(request.path)).matches())
                return employeeList(request, BackendData.find(employeeLists, matcher.group(1)), matcher.group(2));
            if (request.method.equals("GET") && request.path.matches("leave-status/?"))
                return leavesAfter(BackendData.parseDate(request.param("leavesAfter")));
            if (request.method.equals("POST") && request.path.matches("leave-status/?"))
                return setLeaveStatus(me, null, request.json());
            if (request.method.equals("DELETE") && request.path.equals("employee/me/leave-status"))
                return backToOffice(me);
            if ((matcher = LEAVE_STATUS.matcher(request.path)).matches()) {
                JsonObject status = BackendData.find(leaveStatuses, matcher.group(1));
                if (status == null)
                    return ApiRoutes.error(404, "NotFound");
                if (request.method.equals("GET"))
                    return ApiRoutes.ok(status);
                if (request.method.equals("DELETE")) {
                    if (!BackendData.str(me, "id").equals(BackendData.str(status, "employeeId")))
                        return ApiRoutes.error(403, "NotOwner");
                    leaveStatuses.remove(status);
                    return ApiRoutes.noContent();
                }
                if (request.method.equals("PUT"))
                    return BackendData.str(me, "id").equals(BackendData.str(status, "employeeId"))
                            ? setLeaveStatus(me, status, request.json()) : ApiRoutes.error(403, "NotOwner");
            }
        }
        return null;
    }

    /** A list's members ({id} each), or members added (POST) or taken out (DELETE) by their ids. */
    private ApiRoutes.Response employeeList(ApiRoutes.Request request, JsonObject list, String part) {
        if (list == null || !BackendData.str(request.employee, "id").equals(BackendData.str(list, "ownerId")))
            return ApiRoutes.error(404, "NotFound");
        JsonArray members = list.getAsJsonArray("employeeIds");
        if (part.equals("employees") && request.method.equals("GET")) {
            JsonArray result = new JsonArray();
            for (JsonElement id : members) {
                JsonObject member = new JsonObject();
                member.add("id", id);
                result.add(member);
            }
            return ApiRoutes.ok(result);
        }
        JsonElement ids = request.json().get("employeeIds");
        if (!part.equals("employee") || ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0)
            return request.method.equals("POST") || request.method.equals("DELETE") ? ApiRoutes.error(400, "NoEmployees") : null;
        for (JsonElement id : ids.getAsJsonArray()) {
            if (data.findEmployee(id.getAsString()) == null)
                return ApiRoutes.error(404, "NotFound");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            if (request.method.equals("POST") && !members.contains(id))
                members.add(id);
            else if (request.method.equals("DELETE"))
                members.remove(id);
        }
        return ApiRoutes.noContent();
    }

    /** Edits of a profile (its owner or an HR admin) and the HR admin's actions on an account. */
    private ApiRoutes.Response employee(ApiRoutes.Request request, JsonObject employee, String action) {
        JsonObject me = request.employee;
        if (employee == null)
            return ApiRoutes.error(404, "NotFound");
        boolean self = BackendData.str(me, "id").equals(BackendData.str(employee, "id"));
        boolean admin = BackendData.isHrAdmin(me);
        String call = request.method + " " + (action == null ? "" : action);
        if (call.equals("GET eligible-managers")) {
            JsonArray managers = new JsonArray();
            for (JsonElement item : data.employeePage(BackendData.EmployeeList.PROFILES, me, null, "all", null).getAsJsonArray("items")) {
                JsonObject other = item.getAsJsonObject();
                if (other.get("isActive").getAsBoolean() && !reportsTo(other, BackendData.str(employee, "id"))) {
                    JsonObject manager = new JsonObject();
                    manager.addProperty("id", BackendData.str(other, "id"));
                    managers.add(manager);
                }
            }
            return ApiRoutes.ok(managers);
        }
        if (call.equals("PUT ") || call.equals("PUT spotlight")) {
            if (!self && !admin)
                return ApiRoutes.error(403, "Forbidden");
            JsonObject body = request.json();
            if (action != null) {
                employee.add("spotlight", body);
            } else {
                JsonArray editable = data.permissions(employee, me).getAsJsonArray("editableFields");
                for (String key : body.keySet())
                    if (editable.contains(new com.google.gson.JsonPrimitive(key.toLowerCase(java.util.Locale.US))))
                        employee.add(key, body.get(key));
                if (body.has("skills") && body.get("skills").isJsonArray()) {
                    JsonArray skillIds = new JsonArray();
                    for (JsonElement skill : body.getAsJsonArray("skills"))
                        skillIds.add(BackendData.str(skill.getAsJsonObject(), "id"));
                    employee.add("skillIds", skillIds);
                }
            }
            employee.addProperty("updatedOn", BackendData.formatDate(new Date()));
            return ApiRoutes.ok(data.profile(employee, me));
        }
        boolean testTenant = data.settings(me).getAsJsonObject("tenant").get("isTestTenant").getAsBoolean();
        if (self || !(admin || (testTenant && call.equals("PUT status"))))
            return ApiRoutes.error(403, "Forbidden");
        switch (call) {
            case "POST reset-password":
                employee.addProperty("passwordResetSentOn", BackendData.formatDate(new Date()));
                return ApiRoutes.noContent();
            case "POST resend-activation":
                if (!"PendingActivation".equals(BackendData.str(employee, "accountStatus")))
                    return ApiRoutes.error(400, "AlreadyActivated");
                employee.addProperty("activationSentOn", BackendData.formatDate(new Date()));
                return ApiRoutes.noContent();
            case "PUT role":
            case "PUT status":
                String key = action.equals("role") ? "securityRole" : "accountStatus";
                String value = BackendData.str(request.json(), action.equals("role") ? "role" : "accountStatus");
                if (!java.util.Arrays.asList(action.equals("role") ? ROLES : STATUSES).contains(value))
                    return ApiRoutes.error(400, "InvalidValue");
                employee.addProperty(key, value);
                employee.addProperty("isActive", !"InActive".equals(BackendData.str(employee, "accountStatus")));
                employee.addProperty("updatedOn", BackendData.formatDate(new Date()));
                return ApiRoutes.noContent();
            default:
                return null;
        }
    }

    /** Whether the employee is, directly or through others, managed by managerId (or is that one). */
    private boolean reportsTo(JsonObject employee, String managerId) {
        for (int depth = 0; employee != null && depth < 50; depth++) {
            if (managerId.equals(BackendData.str(employee, "id")))
                return true;
            employee = data.findEmployee(BackendData.str(employee, "managerId"));
        }
        return false;
    }

    /** The employee's birthday, work anniversary and leave statuses between the two dates. */
    private JsonArray calendar(JsonObject employee, Date from, Date to) {
        JsonArray events = new JsonArray();
        String[][] yearly = {{"birthDate", "Birthday"}, {"startDate", "Anniversary"}};
        for (String[] kind : yearly) {
            Date date = nextYearly(BackendData.parseDate(BackendData.str(employee, kind[0])), from);
            if (date != null && !date.after(to)) {
                JsonObject event = new JsonObject();
                event.addProperty("id", BackendData.str(employee, "id") + "-" + kind[1]);
                event.addProperty("eventType", kind[1]);
                event.addProperty("date", BackendData.formatDate(date));
                if (kind[1].equals("Anniversary"))
                    event.add("startDate", employee.get("startDate"));
                events.add(event);
            }
        }
        for (JsonElement item : leaveStatuses) {
            JsonObject status = item.getAsJsonObject();
            Date leaving = BackendData.parseDate(BackendData.str(status, "leavingOn"));
            Date returning = BackendData.parseDate(BackendData.str(status, "returningOn"));
            if (!BackendData.str(employee, "id").equals(BackendData.str(status, "employeeId")) || returning.before(from) || leaving.after(to))
                continue;
            JsonObject event = status.deepCopy();
            event.remove("employeeId");
            event.addProperty("eventType", "LeaveStatusEvent");
            event.addProperty("isActivated", false);
            events.add(event);
        }
        return events;
    }

    /** All leave statuses that last until the day or later, as the app reads them: the author's id, days without time. */
    private ApiRoutes.Response leavesAfter(Date day) {
        if (day == null)
            return ApiRoutes.error(400, "InvalidDate");
        JsonArray items = new JsonArray();
        for (JsonElement item : leaveStatuses) {
            JsonObject status = item.getAsJsonObject();
            if (BackendData.parseDate(BackendData.str(status, "returningOn")).before(day))
                continue;
            JsonObject leave = new JsonObject();
            leave.add("id", status.get("id"));
            leave.add("authorId", status.get("employeeId"));
            leave.add("status", status.get("status"));
            leave.addProperty("leavingOn", BackendData.str(status, "leavingOn").substring(0, 10));
            leave.addProperty("returningOn", BackendData.str(status, "returningOn").substring(0, 10));
            items.add(leave);
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", false);
        page.addProperty("totalCount", items.size());
        return ApiRoutes.ok(page);
    }

    /**
     * A new (status null) or changed leave status of mine from {status, leavingOn, returningOn}; a leave
     * that covers today is my status now. Answers my status with the post of the update, if one was made.
     */
    private ApiRoutes.Response setLeaveStatus(JsonObject me, JsonObject status, JsonObject body) {
        Date leaving = BackendData.parseDate(BackendData.str(body, "leavingOn"));
        Date returning = BackendData.parseDate(BackendData.str(body, "returningOn"));
        if (BackendData.isEmpty(BackendData.str(body, "status")) || "Available".equals(BackendData.str(body, "status"))
                || leaving == null || returning == null || returning.before(leaving))
            return ApiRoutes.error(400, "InvalidLeaveStatus");
        if (status == null) {
            status = new JsonObject();
            status.addProperty("id", "ls-" + java.util.UUID.randomUUID());
            status.addProperty("employeeId", BackendData.str(me, "id"));
            leaveStatuses.add(status);
        }
        status.addProperty("status", BackendData.str(body, "status"));
        status.addProperty("leavingOn", BackendData.formatDate(leaving));
        status.addProperty("returningOn", BackendData.formatDate(returning));
        JsonObject employee = data.findEmployee(BackendData.str(me, "id"));
        if (isOngoing(status))
            employee.addProperty("leaveStatus", BackendData.str(status, "status"));
        JsonObject answer = new JsonObject();
        answer.add("status", employee.get("leaveStatus"));
        if (body.has("createsPost") && body.get("createsPost").getAsBoolean()) {
            JsonObject post = new JsonObject();
            post.addProperty("id", "post-" + java.util.UUID.randomUUID());
            post.addProperty("authorId", BackendData.str(me, "id"));
            post.addProperty("contentType", "AvailabilityStatusPost");
            for (String key : new String[]{"groupId", "content", "status", "leavingOn", "returningOn"})
                if (body.has(key) && !body.get(key).isJsonNull())
                    post.add(key, body.get(key).deepCopy());
            post.addProperty("publishedDate", BackendData.formatDate(new Date()));
            post.addProperty("createdOn", BackendData.formatDate(new Date()));
            post.addProperty("commentCount", 0);
            data.array("posts").add(post);
            answer.add("post", post);
        }
        return ApiRoutes.ok(answer);
    }

    /** Back to office: my leave statuses that cover today end, and so does the time off I am on. */
    private ApiRoutes.Response backToOffice(JsonObject me) {
        String id = BackendData.str(me, "id");
        for (int i = leaveStatuses.size() - 1; i >= 0; i--)
            if (id.equals(BackendData.str(leaveStatuses.get(i).getAsJsonObject(), "employeeId")) && isOngoing(leaveStatuses.get(i).getAsJsonObject()))
                leaveStatuses.remove(i);
        JsonObject request = data.currentTimeOff(id);
        if (request != null)
            request.addProperty("backInOfficeOn", BackendData.formatDate(new Date()));
        data.findEmployee(id).addProperty("leaveStatus", "Available");
        return ApiRoutes.noContent();
    }

    /** Whether the leave status covers today (its returning day included). */
    private static boolean isOngoing(JsonObject status) {
        Date now = new Date();
        return !BackendData.parseDate(BackendData.str(status, "leavingOn")).after(now)
                && BackendData.parseDate(BackendData.str(status, "returningOn")).getTime() + 86400000L > now.getTime();
    }

    /** The first day on or after from that has the day and month of date. */
    private static Date nextYearly(Date date, Date from) {
        if (date == null || from == null)
            return null;
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTime(date);
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTime(from);
        day.set(Calendar.YEAR, start.get(Calendar.YEAR));
        if (day.before(start))
            day.add(Calendar.YEAR, 1);
        return day.getTime();
    }

    private ApiRoutes.Response picture(String employeeId) {
        byte[] bytes = null;
        if (data.findEmployee(employeeId) == null)
            return ApiRoutes.error(404, "NotFound");
        try {
            Path file = Paths.get(PICTURES, employeeId + ".png");
            if (Files.exists(file))
                bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            return ApiRoutes.error(500, "InternalError");
        }
        return bytes == null ? ApiRoutes.error(404, "NotFound") : new ApiRoutes.Response(200, bytes, "image/png");
    }
}
