// Stand-in backend: time off (types and balances are read in ApiRoutes/BackendData): the dates
// taken, leave periods, new requests with their approval task, the requests list, request details,
// cancellation and upcoming leave, answered from the "timeOff" data of the data file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.ok;
import static backend.BackendData.formatDate;
import static backend.BackendData.isEmpty;
import static backend.BackendData.parseDate;
import static backend.BackendData.str;

class TimeOffRoutes implements ApiRoutes.Area {
    private static final Pattern DETAIL = Pattern.compile("time-off/details/([^/]+)(/cancel)?");
    private static final long DAY = 24L * 3600 * 1000;

    private final BackendData data;

    TimeOffRoutes(BackendData data) {
        this.data = data;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        String path = request.method + " " + request.path;
        Matcher matcher;
        synchronized (data) {
            switch (path) {
                case "GET time-off/has-custom-field":
                    return ok(new com.google.gson.JsonPrimitive(timeOff().has("hasCustomField") && timeOff().get("hasCustomField").getAsBoolean()));
                case "POST time-off/create": {
                    // tenants with custom fields request time off on the web form
                    JsonObject form = new JsonObject();
                    form.addProperty("timeOffUrl", "http://" + request.headers.getFirst("Host") + "/web/time-off/create");
                    return ok(form);
                }
                case "GET time-off/field-permissions":
                    JsonArray fields = new JsonArray();
                    fields.add("xDescription");
                    if (BackendData.isHrAdmin(me))
                        fields.add("xApprovalStatus");
                    return ok(fields);
                case "GET employee/security-scope/list":
                    return ok(mayFileFor(me));
                case "GET time-off/dates/pending-or-approved":
                    return datesTaken(me, request.param("employeeId"), request.param("year"));
                case "POST time-off/dates/leave-request-period":
                    return period(me, request.json());
                case "POST time-off/v2/create":
                    return create(me, request.json());
                case "GET time-off-request":
                    return ok(requestPage(me, request));
                case "GET time-off":
                    return ok(futureLeave(me));
                default:
                    break;
            }
            if ((matcher = DETAIL.matcher(request.path)).matches()) {
                JsonObject leave = findRequest(matcher.group(1));
                if (leave == null)
                    return error(404, "NotFound");
                if (!data.maySeeTimeOffOf(me, str(leave, "employeeId")))
                    return error(403, "Forbidden");
                if (matcher.group(2) == null && request.method.equals("GET"))
                    return ok(requestDetail(leave, me));
                if (matcher.group(2) != null && request.method.equals("POST"))
                    return cancel(leave, me);
            }
        }
        return null;
    }

    /**
     * The web form of time off for tenants with custom fields: the active types to pick from, the
     * first and last day and a note; submitted, it files the request as the app's form does.
     */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        if (!request.path.equals("web/time-off/create"))
            return null;
        JsonObject me = HomeRoutes.webUser(data, request);
        if (me == null)
            return HomeRoutes.page(401, "Sign in", "<p>Your session has ended.</p>");
        StringBuilder page = new StringBuilder("<form method=\"post\"><select name=\"timeOffTypeId\">");
        synchronized (data) {
            for (JsonElement item : timeOff().getAsJsonArray("types"))
                if (item.getAsJsonObject().get("isActive").getAsBoolean())
                    page.append("<option value=\"").append(str(item.getAsJsonObject(), "typeId")).append("\">")
                            .append(str(item.getAsJsonObject(), "typeName")).append("</option>");
            page.append("</select><input name=\"startDate\" type=\"date\"><input name=\"endDate\" type=\"date\">"
                    + "<textarea name=\"description\"></textarea><button>Request</button></form>");
            if (!request.method.equals("POST"))
                return HomeRoutes.page(200, "Request time off", page.toString());
            JsonObject fields = HomeRoutes.form(request.body);
            fields.addProperty("employeeId", str(me, "id"));
            ApiRoutes.Response answer = period(me, fields);
            if (answer.status == 200)
                answer = create(me, com.google.gson.JsonParser.parseString(new String(answer.bytes, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject());
            JsonObject result = com.google.gson.JsonParser.parseString(new String(answer.bytes, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            return answer.status == 200 ? HomeRoutes.page(200, "Time off requested", "<p>" + str(result, "timeOffTypeName") + "</p>")
                    : HomeRoutes.page(answer.status, "Request time off", "<p>" + str(result, "errorMessage") + "</p>" + page);
        }
    }

    // region data

    private JsonObject timeOff() {
        return data.root.getAsJsonObject("timeOff");
    }

    private List<JsonObject> requests() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : timeOff().getAsJsonArray("requests"))
            result.add(item.getAsJsonObject());
        return result;
    }

    JsonObject findRequest(String id) {
        for (JsonObject leave : requests())
            if (id.equals(str(leave, "id")))
                return leave;
        return null;
    }

    private JsonObject type(String typeId) {
        for (JsonElement item : timeOff().getAsJsonArray("types"))
            if (typeId != null && typeId.equals(str(item.getAsJsonObject(), "typeId")))
                return item.getAsJsonObject();
        return null;
    }

    private JsonObject balance(String employeeId, String typeId) {
        for (JsonElement item : timeOff().getAsJsonArray("balances")) {
            JsonObject balance = item.getAsJsonObject();
            if (employeeId.equals(str(balance, "employeeId")) && typeId.equals(str(balance, "typeId")))
                return balance;
        }
        return null;
    }

    private static void add(JsonObject object, String key, double amount) {
        object.addProperty(key, object.get(key).getAsDouble() + amount);
    }

    /** HR admins file time off for every active employee, managers for themselves and their reports, others for themselves. */
    private JsonArray mayFileFor(JsonObject me) {
        JsonArray ids = new JsonArray();
        for (JsonElement item : data.root.getAsJsonArray("employees")) {
            JsonObject employee = item.getAsJsonObject();
            if (!employee.get("isActive").getAsBoolean())
                continue;
            String id = str(employee, "id");
            if (BackendData.isHrAdmin(me) || id.equals(str(me, "id")) || str(me, "id").equals(str(employee, "managerId")))
                ids.add(id);
        }
        return ids;
    }

    /** Whether the request's type counts hours: the app then reads its hours, and days where they are given. */
    private boolean byHour(JsonObject leave) {
        return "Hour".equals(str(type(str(leave, "timeOffTypeId")), "temporalTrackingType"));
    }

    private static boolean takesTime(JsonObject leave) {
        return "Pending".equals(str(leave, "approvalStatus")) || "Approved".equals(str(leave, "approvalStatus"));
    }

    private static String day(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // endregion

    // region leave periods and new requests

    /** Every day of the employee's pending and approved requests in the year. */
    private ApiRoutes.Response datesTaken(JsonObject me, String employeeId, String year) {
        if (!data.maySeeTimeOffOf(me, employeeId))
            return error(403, "Forbidden");
        JsonArray dates = new JsonArray();
        for (JsonObject leave : requests()) {
            if (!employeeId.equals(str(leave, "employeeId")) || !takesTime(leave))
                continue;
            for (long t = parseDate(str(leave, "startDate")).getTime(); t <= parseDate(str(leave, "endDate")).getTime(); t += DAY) {
                if (!day(new Date(t)).startsWith(year + "-"))
                    continue;
                JsonObject date = new JsonObject();
                date.addProperty("date", formatDate(new Date(t)));
                dates.add(date);
            }
        }
        return ok(dates);
    }

    /**
     * The days from start to end: weekdays count one day of the type's hours (9:00 on), weekend
     * days none; days of other pending or approved requests are marked overlapping. Refuses a
     * missing type or dates, an end before the start and more than the balance has left.
     */
    private ApiRoutes.Response period(JsonObject me, JsonObject body) {
        String employeeId = str(body, "employeeId");
        JsonObject type = type(str(body, "timeOffTypeId"));
        Date start = parseDate(str(body, "startDate")), end = parseDate(str(body, "endDate"));
        if (type == null)
            return refuse("Select a time-off type.");
        if (start == null || end == null || end.before(start))
            return refuse("Select the first and last day of the leave.");
        if (!data.maySeeTimeOffOf(me, employeeId))
            return error(403, "Forbidden");
        double hoursPerDay = type.get("hoursPerDay").getAsDouble(), days = 0;
        JsonArray entries = new JsonArray();
        boolean overlapping = false;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        for (long t = start.getTime(); t <= end.getTime(); t += DAY) {
            calendar.setTimeInMillis(t);
            int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
            boolean working = weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
            boolean taken = false;
            for (JsonObject leave : requests())
                taken |= employeeId.equals(str(leave, "employeeId")) && takesTime(leave)
                        && !parseDate(str(leave, "startDate")).after(new Date(t)) && !parseDate(str(leave, "endDate")).before(new Date(t));
            JsonObject entry = new JsonObject();
            entry.addProperty("date", formatDate(new Date(t)));
            entry.addProperty("isWorkingDay", working);
            entry.addProperty("workingHours", working ? hoursPerDay : 0);
            entry.addProperty("selectedNumberOfDays", working ? 1 : 0);
            entry.addProperty("selectedStartHour", working ? 9 : 0);
            entry.addProperty("selectedEndHour", working ? 9 + hoursPerDay : 0);
            entry.addProperty("hasOverlappingHours", taken && working);
            entry.addProperty("overlappingNumberOfDays", taken && working ? 1 : 0);
            entry.addProperty("overlappingNumberOfHours", taken && working ? hoursPerDay : 0);
            overlapping |= taken && working;
            days += working ? 1 : 0;
            entries.add(entry);
        }
        JsonObject balance = balance(employeeId, str(type, "typeId"));
        if (balance != null && days > balance.get("availableDays").getAsDouble())
            return refuse(String.format(Locale.US, "This request of %s days is more than the %s days of %s left.",
                    trim(days), trim(balance.get("availableDays").getAsDouble()), str(type, "typeName")));
        JsonObject period = body.deepCopy();
        period.add("dateEntries", entries);
        period.addProperty("totalSelectedDays", days);
        period.addProperty("totalSelectedHours", days * hoursPerDay);
        period.addProperty("hasOverlappingHours", overlapping);
        return ok(period);
    }

    private static String trim(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static ApiRoutes.Response refuse(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", "InvalidTimeOffRequest");
        body.addProperty("errorMessage", message);
        return new ApiRoutes.Response(400, body);
    }

    /**
     * A new request from the form: the same checks as the period, against the days and hours the
     * entries hold; it waits for the employee's manager (an approval task) unless an HR admin set
     * its status; the balance moves the days to pending (or used when approved), and a feed post
     * is written when asked for.
     */
    private ApiRoutes.Response create(JsonObject me, JsonObject body) {
        String employeeId = isEmpty(str(body, "employeeId")) ? str(me, "id") : str(body, "employeeId");
        JsonObject type = type(str(body, "timeOffTypeId"));
        if (type == null)
            return refuse("Select a time-off type.");
        if (!contains(mayFileFor(me), employeeId))
            return error(403, "Forbidden");
        double days = 0, hours = 0;
        JsonArray entries = body.has("dateEntries") && body.get("dateEntries").isJsonArray() ? body.getAsJsonArray("dateEntries") : new JsonArray();
        for (JsonElement item : entries) {
            JsonObject entry = item.getAsJsonObject();
            days += entry.get("selectedNumberOfDays").getAsDouble();
            hours += entry.get("selectedEndHour").getAsDouble() - entry.get("selectedStartHour").getAsDouble();
        }
        // a type that counts hours takes its hours from the balance (kept in days of the type's hours)
        if ("Hour".equals(str(type, "temporalTrackingType")))
            days = hours / type.get("hoursPerDay").getAsDouble();
        Date start = parseDate(str(body, "startDate")), end = parseDate(str(body, "endDate"));
        if (start == null || end == null || end.before(start) || days <= 0)
            return refuse("Select the first and last day of the leave.");
        JsonObject balance = balance(employeeId, str(type, "typeId"));
        if (balance != null && days > balance.get("availableDays").getAsDouble())
            return refuse(String.format(Locale.US, "This request of %s days is more than the %s days of %s left.",
                    trim(days), trim(balance.get("availableDays").getAsDouble()), str(type, "typeName")));
        String status = BackendData.isHrAdmin(me) && !isEmpty(str(body, "approvalStatus")) ? str(body, "approvalStatus") : "Pending";
        if (!status.equals("Pending") && !status.equals("Approved") && !status.equals("Denied"))
            return refuse("Unknown approval status.");
        JsonObject leave = new JsonObject();
        String id = "tor-" + UUID.randomUUID().toString().substring(0, 8);
        leave.addProperty("id", id);
        leave.addProperty("employeeId", employeeId);
        leave.addProperty("timeOffTypeId", str(type, "typeId"));
        leave.addProperty("startDate", formatDate(start));
        leave.addProperty("endDate", formatDate(end));
        leave.addProperty("numberOfDays", days);
        leave.addProperty("numberOfHours", hours);
        leave.addProperty("approvalStatus", status);
        leave.addProperty("enableTimeFrameEdit", type.get("enableTimeFrameEdit").getAsBoolean());
        leave.addProperty("description", str(body, "description"));
        leave.addProperty("createdOn", formatDate(new Date()));
        leave.add("dateEntries", entries.deepCopy());
        timeOff().getAsJsonArray("requests").add(leave);
        if (balance != null && !status.equals("Denied")) {
            add(balance, "availableDays", -days);
            add(balance, status.equals("Pending") ? "pendingDays" : end.before(new Date()) ? "usedDays" : "approvedForFutureUseDays", days);
        }
        JsonObject employee = data.findEmployee(employeeId);
        if (status.equals("Pending") && str(employee, "managerId") != null)
            data.root.getAsJsonArray("tasks").add(approvalTask(leave, str(employee, "managerId")));
        if (body.has("isPostedToWorkmates") && body.get("isPostedToWorkmates").getAsBoolean()) {
            JsonObject post = new JsonObject();
            post.addProperty("id", "post-" + id);
            post.addProperty("authorId", employeeId);
            post.addProperty("contentType", "TimeOffLeavePost");
            post.addProperty("content", str(body, "message"));
            post.addProperty("privacyType", str(body, "privacyType"));
            post.add("privacies", ComposeRoutes.privacies(body));
            post.addProperty("timeOffRequestId", id);
            post.addProperty("publishedDate", formatDate(new Date()));
            post.addProperty("areCommentsEnabled", true);
            post.addProperty("commentCount", 0);
            data.root.getAsJsonArray("posts").add(post);
        }
        return ok(requestItem(leave));
    }

    private JsonObject approvalTask(JsonObject leave, String approverId) {
        JsonObject task = new JsonObject();
        JsonObject employee = data.findEmployee(str(leave, "employeeId"));
        task.addProperty("id", "task-" + str(leave, "id"));
        task.addProperty("title", "Approve time off for " + str(employee, "firstName") + " " + str(employee, "lastName"));
        task.addProperty("type", "Approval");
        task.addProperty("status", "Current");
        task.addProperty("applicationType", "TimeOff");
        task.addProperty("description", str(leave, "description"));
        JsonArray assignees = new JsonArray();
        assignees.add(approverId);
        task.add("assignees", assignees);
        task.addProperty("relatedEmployeeId", str(leave, "employeeId"));
        task.addProperty("createdByEmployeeId", str(leave, "employeeId"));
        task.addProperty("dueDate", str(leave, "startDate"));
        task.addProperty("canSkip", false);
        task.addProperty("timeOffRequestId", str(leave, "id"));
        task.add("createdOn", leave.get("createdOn"));
        task.add("updatedOn", leave.get("createdOn"));
        return task;
    }

    /** The type's approval step: "Approval" unless the type asks for a signature too. */
    static String stepType(JsonObject type) {
        return type == null || isEmpty(str(type, "approvalStepType")) ? "Approval" : str(type, "approvalStepType");
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement item : array)
            if (item.getAsString().equals(value))
                return true;
        return false;
    }

    // endregion

    // region lists and details

    /** A request as the lists read it, with its type's name and its days' hours; one of a type that counts hours without its days. */
    JsonObject requestItem(JsonObject leave) {
        JsonObject item = leave.deepCopy();
        item.addProperty("timeOffTypeName", str(type(str(leave, "timeOffTypeId")), "typeName"));
        if (byHour(leave))
            item.remove("numberOfDays");
        item.add("dateEntries", dateEntries(leave));
        return item;
    }

    /** The request's days as the app reads them: each day's from-to and hours, and its days unless the type counts hours. */
    private JsonArray dateEntries(JsonObject leave) {
        JsonArray entries = new JsonArray();
        if (leave.has("dateEntries"))
            for (JsonElement item : leave.getAsJsonArray("dateEntries")) {
                JsonObject day = item.getAsJsonObject(), entry = new JsonObject();
                entry.add("date", day.get("date"));
                if (!byHour(leave))
                    entry.add("numberOfDays", day.get("selectedNumberOfDays"));
                entry.add("startHour", day.get("selectedStartHour"));
                entry.add("endHour", day.get("selectedEndHour"));
                entry.addProperty("numberOfHours", day.get("selectedEndHour").getAsDouble() - day.get("selectedStartHour").getAsDouble());
                entries.add(entry);
            }
        return entries;
    }

    /**
     * The signed-in employee's requests, newest leave first, of the given types and statuses
     * (comma-joined) whose leave ends on or after startDate and starts on or before endDate.
     */
    private JsonObject requestPage(JsonObject me, ApiRoutes.Request request) {
        String types = request.param("timeOffTypeIds"), statuses = request.param("approvalStatus");
        Date from = parseDate(request.param("startDate")), to = parseDate(request.param("endDate"));
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject leave : requests()) {
            if (!str(me, "id").equals(str(leave, "employeeId")))
                continue;
            if (!isEmpty(types) && !(',' + types + ',').contains(',' + str(leave, "timeOffTypeId") + ','))
                continue;
            if (!isEmpty(statuses) && !(',' + statuses + ',').contains(',' + str(leave, "approvalStatus") + ','))
                continue;
            if ((from != null && parseDate(str(leave, "endDate")).before(from)) || (to != null && parseDate(str(leave, "startDate")).after(to)))
                continue;
            selected.add(requestItem(leave));
        }
        selected.sort((a, b) -> parseDate(str(b, "startDate")).compareTo(parseDate(str(a, "startDate"))));
        int pageSize = number(request.param("pageSize"), 20), pageIndex = number(request.param("pageIndex"), 0);
        JsonArray items = new JsonArray();
        for (int i = pageIndex * pageSize; i < selected.size() && i < (pageIndex + 1) * pageSize; i++)
            items.add(selected.get(i));
        JsonObject changes = new JsonObject();
        changes.add("added", new JsonArray());
        changes.add("updated", new JsonArray());
        changes.add("deleted", new JsonArray());
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("changes", changes);
        page.addProperty("itemsLeft", (pageIndex + 1) * pageSize < selected.size());
        page.addProperty("shouldReset", pageIndex == 0 && !"true".equals(request.param("detectChangesOnly")));
        page.addProperty("totalCount", selected.size());
        page.addProperty("lastUpdatedOn", formatDate(new Date()));
        return page;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The signed-in employee's pending and approved leave that has not ended yet, soonest first. */
    private JsonObject futureLeave(JsonObject me) {
        List<JsonObject> selected = new ArrayList<>();
        Date today = new Date(System.currentTimeMillis() / DAY * DAY);
        for (JsonObject leave : requests())
            if (str(me, "id").equals(str(leave, "employeeId")) && takesTime(leave) && !parseDate(str(leave, "endDate")).before(today)) {
                JsonObject item = requestItem(leave);
                item.add("type", item.get("timeOffTypeName"));
                selected.add(item);
            }
        selected.sort((a, b) -> parseDate(str(a, "startDate")).compareTo(parseDate(str(b, "startDate"))));
        JsonArray items = new JsonArray();
        selected.forEach(items::add);
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", false);
        page.addProperty("totalCount", items.size());
        return page;
    }

    /**
     * A request as its detail screen reads it: the leave, the balance behind it, its approval
     * steps and what the viewer may do (its manager approves or denies a pending one, its
     * employee cancels it or asks to cancel an approved one).
     */
    JsonObject requestDetail(JsonObject leave, JsonObject viewer) {
        JsonObject type = type(str(leave, "timeOffTypeId"));
        JsonObject employee = data.findEmployee(str(leave, "employeeId"));
        String status = str(leave, "approvalStatus");
        JsonObject detail = new JsonObject();
        detail.addProperty("id", str(leave, "id"));
        detail.addProperty("title", str(type, "typeName"));
        detail.addProperty("type", "Approval");
        detail.addProperty("applicationType", "TimeOff");
        detail.addProperty("status", status.equals("Pending") ? "Current" : "Completed");
        detail.addProperty("approvalStatus", status);
        detail.addProperty("relatedEmployeeId", str(leave, "employeeId"));
        detail.addProperty("createdByEmployeeId", str(leave, "employeeId"));
        detail.add("createdOn", leave.get("createdOn"));
        detail.add("updatedOn", leave.has("updatedOn") ? leave.get("updatedOn") : leave.get("createdOn"));
        detail.add("dueDate", leave.get("startDate"));
        detail.addProperty("isRequestingCancel", leave.has("isRequestingCancel") && leave.get("isRequestingCancel").getAsBoolean());
        // cancelling an approved leave that has started sends a cancellation request (see cancel)
        detail.addProperty("shouldSendLeaveRequestCancelationEmail", str(viewer, "id").equals(str(leave, "employeeId"))
                && status.equals("Approved") && parseDate(str(leave, "startDate")).before(new Date()));
        detail.addProperty("isDescriptionInHtml", false);
        detail.addProperty("description", str(leave, "description"));
        JsonObject request = new JsonObject();
        request.add("startDate", leave.get("startDate"));
        request.add("endDate", leave.get("endDate"));
        request.addProperty("description", str(leave, "description"));
        request.addProperty("timeOffTypeName", str(type, "typeName"));
        request.addProperty("temporalTrackingType", str(type, "temporalTrackingType"));
        // a type that counts hours gives its hours only: the app reads days wherever they are given
        if (!byHour(leave))
            request.add("totalDurationInDays", leave.get("numberOfDays"));
        request.add("totalDurationInHours", leave.get("numberOfHours"));
        request.addProperty("employeeId", str(leave, "employeeId"));
        request.add("enableTimeFrameEdit", leave.get("enableTimeFrameEdit"));
        for (JsonElement item : data.balances(str(leave, "employeeId"))) {
            JsonObject balance = item.getAsJsonObject();
            if (str(leave, "timeOffTypeId").equals(str(balance, "typeId")))
                for (String key : new String[]{"usedDays", "pendingDays", "availableDays", "usedHours", "pendingHours",
                        "availableHours", "approvedForFutureUseDays", "approvedForFutureUseHours"})
                    if (!byHour(leave) || key.endsWith("Hours"))
                        request.add(key, balance.get(key));
        }
        request.add("dateEntries", dateEntries(leave));
        detail.add("leaveRequestDetails", request);
        String approverId = str(employee, "managerId");
        JsonArray assignees = new JsonArray();
        if (approverId != null)
            assignees.add(approverId);
        detail.add("assignees", assignees);
        JsonObject step = new JsonObject();
        step.addProperty("stepId", "step-" + str(leave, "id"));
        step.addProperty("taskId", "task-" + str(leave, "id"));
        step.addProperty("type", stepType(type));
        step.addProperty("approvalStatus", status.equals("Canceled") && !leave.has("approverComment") ? "Pending" : status);
        step.addProperty("assigneeDisplayName", approverId == null ? null : str(data.findEmployee(approverId), "firstName") + " " + str(data.findEmployee(approverId), "lastName"));
        step.add("assignees", assignees.deepCopy());
        JsonArray steps = new JsonArray();
        steps.add(step);
        detail.add("approvalSteps", steps);
        detail.addProperty("currentStepId", str(step, "stepId"));
        JsonArray approvers = new JsonArray();
        if (leave.has("approvedBy")) {
            JsonObject approver = new JsonObject();
            approver.add("approverId", leave.get("approvedBy"));
            approver.add("createdOn", leave.get("updatedOn"));
            approver.addProperty("approvalStatus", status.equals("Canceled") ? str(leave, "decision") : status);
            approver.add("comment", leave.get("approverComment"));
            approver.add("signature", leave.get("approverSignature"));
            approvers.add(approver);
        }
        detail.add("approversDetails", approvers);
        boolean approver = str(viewer, "id").equals(approverId) || (BackendData.isHrAdmin(viewer) && !str(viewer, "id").equals(str(leave, "employeeId")));
        boolean own = str(viewer, "id").equals(str(leave, "employeeId"));
        JsonObject options = new JsonObject();
        JsonObject approval = new JsonObject();
        approval.addProperty("canApprove", approver && status.equals("Pending"));
        approval.addProperty("canDeny", approver && status.equals("Pending"));
        approval.addProperty("canCancel", own && (status.equals("Pending") || status.equals("Approved")));
        options.add("approvalTaskOptions", approval);
        detail.add("taskActionOptions", options);
        return detail;
    }

    /**
     * The employee cancels a pending request, or asks to cancel an approved one; the days go back
     * to the balance when it is canceled.
     */
    ApiRoutes.Response cancel(JsonObject leave, JsonObject me) {
        String status = str(leave, "approvalStatus");
        if (!str(me, "id").equals(str(leave, "employeeId")) || !(status.equals("Pending") || status.equals("Approved")))
            return error(403, "Forbidden");
        if (status.equals("Approved") && parseDate(str(leave, "startDate")).before(new Date())) {
            leave.addProperty("isRequestingCancel", true);
            return ok(requestDetail(leave, me));
        }
        decide(leave, "Canceled", me, null, null);
        return ok(requestDetail(leave, me));
    }

    /** Moves the request to its new status, the days between the balance's parts and closes its approval task. */
    void decide(JsonObject leave, String status, JsonObject by, String comment, String signature) {
        String before = str(leave, "approvalStatus");
        JsonObject balance = balance(str(leave, "employeeId"), str(leave, "timeOffTypeId"));
        double days = leave.get("numberOfDays").getAsDouble();
        String from = before.equals("Pending") ? "pendingDays" : parseDate(str(leave, "endDate")).before(new Date()) ? "usedDays" : "approvedForFutureUseDays";
        String to = status.equals("Approved") ? (parseDate(str(leave, "endDate")).before(new Date()) ? "usedDays" : "approvedForFutureUseDays") : "availableDays";
        if (balance != null) {
            add(balance, from, -days);
            add(balance, to, days);
        }
        leave.addProperty("approvalStatus", status);
        leave.addProperty("updatedOn", formatDate(new Date()));
        if (!status.equals("Canceled")) {
            leave.addProperty("approvedBy", str(by, "id"));
            leave.addProperty("decision", status);
            leave.addProperty("approverComment", comment);
            leave.addProperty("approverSignature", signature);
        }
        for (JsonElement item : data.root.getAsJsonArray("tasks")) {
            JsonObject task = item.getAsJsonObject();
            if (str(leave, "id").equals(str(task, "timeOffRequestId")) && "Current".equals(str(task, "status"))) {
                task.addProperty("status", status.equals("Canceled") ? "Canceled" : "Completed");
                task.addProperty("updatedOn", formatDate(new Date()));
                task.addProperty("updatedByEmployeeId", str(by, "id"));
            }
        }
    }

    // endregion
}
