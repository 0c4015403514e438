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
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PeopleRoutes implements ApiRoutes.Area {
    /** Where the employees' starting pictures lie, one PNG a employee id. */
    static final String PICTURES = "stubs/backend/pictures/";
    private static final Pattern PICTURE = Pattern.compile("employee/([^/]+)/picture");
    private static final Pattern CALENDAR = Pattern.compile("employee/([^/]+)/calendar");
    private static final Pattern LEAVE_STATUS = Pattern.compile("leave-status/([^/]+)");

    private final BackendData data;
    private final BackendServer server;
    /** Pictures uploaded since the start, by employee id. */
    private final Map<String, byte[]> uploaded = new HashMap<>();
    /** Scheduled leave statuses (id, employeeId, status, leavingOn, returningOn). */
    private final JsonArray leaveStatuses;

    PeopleRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        this.leaveStatuses = data.get("leaveStatuses").getAsJsonArray();
    }

    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher matcher = PICTURE.matcher(request.path);
        if (request.method.equals("GET") && matcher.matches())
            return picture(matcher.group(1));
        return null;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        Matcher matcher;
        synchronized (data) {
            if ((matcher = CALENDAR.matcher(request.path)).matches() && request.method.equals("GET")) {
                JsonObject employee = data.findEmployee(matcher.group(1));
                return employee == null ? ApiRoutes.error(404, "NotFound")
                        : ApiRoutes.ok(calendar(employee, BackendData.parseDate(request.param("fromDate")), BackendData.parseDate(request.param("toDate"))));
            }
            if ((matcher = LEAVE_STATUS.matcher(request.path)).matches()) {
                JsonObject status = find(leaveStatuses, matcher.group(1));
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
            }
        }
        return null;
    }

    /** The employee's birthday, work anniversary and leave statuses between the two dates. */
    private JsonArray calendar(JsonObject employee, Date from, Date to) {
        JsonArray events = new JsonArray();
        String[][] yearly = {{"birthDate", "Birthday", "date"}, {"startDate", "Anniversary", "startDate"}};
        for (String[] kind : yearly) {
            Date date = nextYearly(BackendData.parseDate(BackendData.str(employee, kind[0])), from);
            if (date != null && !date.after(to)) {
                JsonObject event = new JsonObject();
                event.addProperty("id", BackendData.str(employee, "id") + "-" + kind[1]);
                event.addProperty("eventType", kind[1]);
                event.addProperty(kind[2], BackendData.formatDate(date));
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

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items)
            if (id.equals(BackendData.str(item.getAsJsonObject(), "id")))
                return item.getAsJsonObject();
        return null;
    }

    private ApiRoutes.Response picture(String employeeId) {
        byte[] bytes;
        synchronized (data) {
            if (data.findEmployee(employeeId) == null)
                return ApiRoutes.error(404, "NotFound");
            bytes = uploaded.get(employeeId);
        }
        try {
            Path file = Paths.get(PICTURES, employeeId + ".png");
            if (bytes == null && Files.exists(file))
                bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            return ApiRoutes.error(500, "InternalError");
        }
        return bytes == null ? ApiRoutes.error(404, "NotFound") : new ApiRoutes.Response(200, bytes, "image/png");
    }
}
