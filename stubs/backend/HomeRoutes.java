// Stand-in backend: the home dashboard's calls (who is out of office, birthdays and work
// anniversaries, the task widget, answers to company events), the web session cookie, and the
// company-event and calendar web pages that the app opens with it.
package backend;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.noContent;
import static backend.ApiRoutes.ok;
import static backend.BackendData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeRoutes implements ApiRoutes.Area {
    private static final Pattern RSVP = Pattern.compile("workmates-post/([^/]+)/rsvp");
    static final Pattern COOKIE = Pattern.compile("(?:^|;\\s*)workmates_session=([^;]+)");
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** How many days ahead the out-of-office list shows. */
    private static final int UPCOMING_DAYS = 14;

    private final BackendData data;
    private final BackendServer server;

    HomeRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        // time off given in days from today (startInDays, endInDays) stays current whenever the data is loaded
        synchronized (data) {
            for (JsonElement item : data.node("timeOff").getAsJsonObject().getAsJsonArray("requests")) {
                JsonObject request = item.getAsJsonObject();
                for (String key : new String[]{"start", "end"})
                    if (request.has(key + "InDays"))
                        request.addProperty(key + "Date", BackendData.formatDate(new Date(startOfToday().getTime() + request.get(key + "InDays").getAsInt() * DAY)));
            }
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        synchronized (data) {
            switch (request.method + " " + request.path) {
                case "GET time-off/who-is-out-of-office":
                    return ok(whoIsOut());
                case "GET home-page/birthdays-anniversaries":
                    return ok(homeEvents(request.param("maximumDays")));
                case "GET dashboard/my-tasks-widget":
                    return ok(taskWidget(str(me, "id")));
                case "POST cookie/create":
                    // the web pages take the session itself as their cookie
                    JsonObject cookie = new JsonObject();
                    cookie.addProperty("workmates_session", request.token);
                    return ok(cookie);
                case "GET calendar/url":
                    JsonObject calendar = new JsonObject();
                    calendar.addProperty("url", server.getUrl() + "/web/calendar");
                    return ok(calendar);
                default:
                    break;
            }
            Matcher matcher = RSVP.matcher(request.path);
            return matcher.matches() ? rsvp(request, matcher.group(1), str(me, "id")) : null;
        }
    }

    /** The web pages: the company calendar and the form that creates a company event. */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        if (!request.path.equals("web/calendar") && !request.path.equals("web/company-event/create"))
            return null;
        JsonObject me = webUser(data, request);
        if (me == null)
            return page(401, "Sign in", "<p>Your session has ended.</p>");
        if (request.path.equals("web/calendar")) {
            StringBuilder body = new StringBuilder("<ul>");
            synchronized (data) {
                for (JsonObject post : posts())
                    if (post.has("eventDetails")) {
                        JsonObject details = post.getAsJsonObject("eventDetails");
                        body.append("<li>").append(str(details, "starts"), 0, 10).append(" ").append(str(details, "title")).append("</li>");
                    }
            }
            return page(200, "Company calendar", body.append("</ul>").toString());
        }
        if (!BackendData.isHrAdmin(me))
            return page(403, "Create event", "<p>Only HR admins create company events.</p>");
        String form = "<form method=\"post\"><input name=\"title\"><input name=\"starts\" type=\"datetime-local\">"
                + "<input name=\"ends\" type=\"datetime-local\"><input name=\"location\"><textarea name=\"description\"></textarea><button>Create</button></form>";
        if (!request.method.equals("POST"))
            return page(200, "Create event", form);
        // the form creates a company-wide event post from its fields
        JsonObject fields = form(request.body);
        java.util.Date starts = BackendData.parseDate(minutes(str(fields, "starts"))), ends = BackendData.parseDate(minutes(str(fields, "ends")));
        if (BackendData.isEmpty(str(fields, "title")) || starts == null || ends == null || ends.before(starts))
            return page(400, "Create event", "<p>Give the event a title, a start and an end after it.</p>" + form);
        JsonObject details = new JsonObject();
        details.addProperty("title", str(fields, "title"));
        details.addProperty("location", str(fields, "location"));
        details.addProperty("description", str(fields, "description"));
        details.addProperty("starts", BackendData.formatDate(starts));
        details.addProperty("ends", BackendData.formatDate(ends));
        JsonObject post = new JsonObject();
        post.addProperty("id", "evt-" + java.util.UUID.randomUUID().toString().substring(0, 8));
        post.addProperty("authorId", str(me, "id"));
        post.addProperty("contentType", "CompanyEventPost");
        post.addProperty("content", str(fields, "description"));
        post.add("eventDetails", details);
        post.add("attendees", new JsonObject());
        post.addProperty("publishedDate", BackendData.formatDate(new Date()));
        post.addProperty("areCommentsEnabled", true);
        post.addProperty("commentCount", 0);
        synchronized (data) {
            data.root.getAsJsonArray("posts").add(post);
        }
        return page(200, "Event created", "<p>" + str(details, "title") + "</p>");
    }

    /** The employee whose session the web page's cookie names, or null. */
    static JsonObject webUser(BackendData data, ApiRoutes.Request request) {
        String header = request.headers.getFirst("Cookie");
        Matcher matcher = COOKIE.matcher(header == null ? "" : header);
        return matcher.find() ? data.employeeForToken(matcher.group(1)) : null;
    }

    /** The fields of a submitted web form. */
    static JsonObject form(String body) {
        JsonObject fields = new JsonObject();
        for (String pair : body == null ? new String[0] : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.addProperty(java.net.URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A datetime-local field's value ("2027-03-05T18:00") with its seconds. */
    private static String minutes(String value) {
        return value != null && value.length() == 16 ? value + ":00" : value;
    }

    /** Approved time off: who is out today, and who is out on each of the next days. */
    private JsonObject whoIsOut() {
        Date today = startOfToday();
        JsonArray todayList = new JsonArray();
        JsonArray upcoming = new JsonArray();
        for (int day = 0; day <= UPCOMING_DAYS; day++) {
            Date date = new Date(today.getTime() + day * DAY);
            JsonArray leaves = new JsonArray();
            for (JsonElement item : data.node("timeOff").getAsJsonObject().getAsJsonArray("requests")) {
                JsonObject request = item.getAsJsonObject();
                Date start = BackendData.parseDate(str(request, "startDate"));
                Date end = BackendData.parseDate(str(request, "endDate"));
                if (!"Approved".equals(str(request, "approvalStatus")) || start == null || end == null
                        || date.before(start) || date.after(end))
                    continue;
                JsonObject leave = new JsonObject();
                leave.addProperty("employeeId", str(request, "employeeId"));
                leave.addProperty("timeOffType", typeName(str(request, "timeOffTypeId")));
                leave.addProperty("lastChanged", str(request, "createdOn"));
                leaves.add(leave);
            }
            if (day == 0) {
                todayList = leaves;
            } else if (leaves.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("date", BackendData.formatDate(date));
                entry.add("leaves", leaves);
                upcoming.add(entry);
            }
        }
        JsonObject result = new JsonObject();
        result.add("today", todayList);
        result.add("upcoming", upcoming);
        return result;
    }

    private String typeName(String typeId) {
        for (JsonElement item : data.node("timeOff").getAsJsonObject().getAsJsonArray("types"))
            if (item.getAsJsonObject().get("typeId").getAsString().equals(typeId))
                return str(item.getAsJsonObject(), "typeName");
        return null;
    }

    /** Active employees' birthdays and work anniversaries in the coming maximumDays days, soonest first. */
    private JsonArray homeEvents(String maximumDays) {
        int days;
        try {
            days = Integer.parseInt(maximumDays);
        } catch (RuntimeException e) {
            days = 30;
        }
        Date today = startOfToday();
        java.util.List<JsonObject> events = new java.util.ArrayList<>();
        for (JsonElement item : data.node("employees").getAsJsonArray()) {
            JsonObject employee = item.getAsJsonObject();
            if (!employee.get("isActive").getAsBoolean())
                continue;
            String[][] kinds = {{"birthDate", "EmployeeBirthdays"}, {"startDate", "EmployeeAnniversaries"}};
            for (String[] kind : kinds) {
                Date next = nextYearly(BackendData.parseDate(str(employee, kind[0])), today);
                if (next == null || next.getTime() - today.getTime() > days * DAY)
                    continue;
                JsonObject event = new JsonObject();
                event.addProperty("employeeId", str(employee, "id"));
                event.addProperty("eventType", kind[1]);
                event.addProperty("eventDate", BackendData.formatDate(next));
                events.add(event);
            }
        }
        events.sort((a, b) -> str(a, "eventDate").compareTo(str(b, "eventDate")));
        JsonArray result = new JsonArray();
        events.forEach(result::add);
        return result;
    }

    /** The first day from today on that has the month and day of the date (an anniversary needs a year gone by). */
    private static Date nextYearly(Date date, Date today) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTime(today);
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        if (calendar.getTime().before(today))
            calendar.add(Calendar.YEAR, 1);
        return calendar.getTime().after(date) ? calendar.getTime() : null;
    }

    /** The employee's open tasks counted: past due, due in the next six days (as the task list filters them), and per application. */
    private JsonObject taskWidget(String me) {
        JsonObject widget = new JsonObject();
        JsonObject byApplication = new JsonObject();
        int incomplete = 0, pastDue = 0, dueSoon = 0, approval = 0;
        JsonElement tasks = data.node("tasks");
        for (JsonElement item : tasks == null ? new JsonArray() : tasks.getAsJsonArray()) {
            JsonObject task = item.getAsJsonObject();
            boolean mine = false;
            for (JsonElement assignee : task.has("assignees") ? task.getAsJsonArray("assignees") : new JsonArray())
                mine |= me.equals(assignee.getAsString());
            if (!mine || !"Current".equals(str(task, "status")))
                continue;
            incomplete++;
            int dueIn = task.has("dueInDays") ? task.get("dueInDays").getAsInt() : Integer.MAX_VALUE;
            if (dueIn < 0)
                pastDue++;
            else if (dueIn < 6)
                dueSoon++;
            if ("Approval".equals(str(task, "type")))
                approval++;
            String application = str(task, "applicationType");
            if (application != null)
                byApplication.addProperty(application, byApplication.has(application) ? byApplication.get(application).getAsInt() + 1 : 1);
        }
        widget.addProperty("incompleteTasksCount", incomplete);
        widget.addProperty("pastDueTasksCount", pastDue);
        widget.addProperty("dueSoonTasksCount", dueSoon);
        widget.addProperty("approvalTasksCount", approval);
        widget.add("taskByApplications", byApplication);
        return widget;
    }

    /** A company event's answers: GET lists who attends and who does not, PUT answers, DELETE takes the answer back. */
    private ApiRoutes.Response rsvp(ApiRoutes.Request request, String postId, String me) {
        JsonObject post = null;
        for (JsonObject item : posts())
            if (postId.equals(str(item, "id")))
                post = item;
        if (post == null)
            return error(404, "PostNotFound");
        if (!post.has("eventDetails"))
            return error(400, "NotAnEvent");
        if (!post.has("attendees"))
            post.add("attendees", new JsonObject());
        JsonObject attendees = post.getAsJsonObject("attendees");
        switch (request.method) {
            case "GET":
                JsonObject lists = new JsonObject();
                lists.add("attending", new JsonArray());
                lists.add("notAttending", new JsonArray());
                for (String employeeId : attendees.keySet())
                    lists.getAsJsonArray("Attending".equals(str(attendees, employeeId)) ? "attending" : "notAttending").add(employeeId);
                return ok(lists);
            case "PUT":
                String action = str(request.json(), "action");
                if (!"Attending".equals(action) && !"NotAttending".equals(action))
                    return error(400, "InvalidAction");
                attendees.addProperty(me, action);
                return noContent();
            case "DELETE":
                attendees.remove(me);
                return noContent();
            default:
                return null;
        }
    }

    private java.util.List<JsonObject> posts() {
        java.util.List<JsonObject> result = new java.util.ArrayList<>();
        for (JsonElement item : data.node("posts").getAsJsonArray())
            result.add(item.getAsJsonObject());
        return result;
    }

    private static Date startOfToday() {
        long now = System.currentTimeMillis();
        return new Date(now - now % DAY);
    }

    static ApiRoutes.Response page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new ApiRoutes.Response(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
