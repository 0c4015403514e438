// Stand-in backend: recruiting (job openings, their applicants, the job and applicant statuses,
// and the web pages of a job, an applicant and an e-mail to an applicant) for those who see the
// recruit app, and invitations of coworkers by e-mail (kept as pending sign-ups with a mailed link).
package backend;

import static backend.ApiRoutes.error;
import static backend.ApiRoutes.noContent;
import static backend.ApiRoutes.ok;
import static backend.BackendData.isEmpty;
import static backend.BackendData.parseDate;
import static backend.BackendData.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RecruitRoutes implements ApiRoutes.Area {
    private static final Pattern ITEM = Pattern.compile("(job|applicant)/([^/]+)(/url|/new-email-url)?");
    private static final Pattern PAGE = Pattern.compile("web/recruit/(job|applicant)/([^/]+)(/email)?");
    private static final Pattern COOKIE = Pattern.compile("(?:^|;\\s*)workmates_session=([^;]+)");
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final BackendData data;
    private final BackendServer server;

    RecruitRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        // dates given in days before today (openedDaysAgo, ...) stay current whenever the data is loaded
        synchronized (data) {
            long today = System.currentTimeMillis() / DAY * DAY + 9 * 60 * 60 * 1000L;
            for (String list : new String[]{"jobs", "applicants"})
                for (JsonElement item : recruit().getAsJsonArray(list)) {
                    JsonObject entry = item.getAsJsonObject();
                    for (String[] key : new String[][]{{"opened", "openOn"}, {"applied", "createdOn"}, {"updated", "updatedOn"}})
                        if (entry.has(key[0] + "DaysAgo"))
                            entry.addProperty(key[1], BackendData.formatDate(new Date(today - entry.get(key[0] + "DaysAgo").getAsInt() * DAY)));
                }
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        String call = request.method + " " + request.path;
        if (call.equals("POST Directory/InviteEmployees") || call.equals("POST invitation/inviteEmployees"))
            return invite(request, me);
        if (!request.path.startsWith("job") && !request.path.startsWith("applicant"))
            return null;
        synchronized (data) {
            if (!BackendData.contains(codes(data.visibleApps(me)), "applicantTracking"))
                return error(403, "Forbidden");
            switch (call) {
                case "GET job/statuses":
                    return ok(recruit().getAsJsonArray("jobStatuses"));
                case "GET applicant/statuses":
                    return ok(recruit().getAsJsonArray("applicantStatuses"));
                case "GET job":
                    return ok(page(request, jobs(request)));
                case "GET applicant":
                    return ok(page(request, applicants(request)));
                default:
                    break;
            }
            Matcher matcher = ITEM.matcher(request.path);
            if (!matcher.matches() || !request.method.equals("GET"))
                return null;
            JsonObject item = find(matcher.group(1) + "s", matcher.group(2));
            if (item == null || ("job".equals(matcher.group(1)) && "/new-email-url".equals(matcher.group(3))))
                return error(404, "NotFound");
            if (matcher.group(3) == null)
                return ok(matcher.group(1).equals("job") ? jobView(item) : applicantView(item));
            String page = server.getUrl() + "/web/recruit/" + matcher.group(1) + "/" + matcher.group(2)
                    + (matcher.group(3).equals("/url") ? "" : "/email");
            return ok(new JsonPrimitive(page));
        }
    }

    /** The web pages of a job, an applicant, and a new e-mail to an applicant, for a signed-in recruiter. */
    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher matcher = PAGE.matcher(request.path);
        if (!matcher.matches())
            return null;
        String header = request.headers.getFirst("Cookie");
        Matcher cookie = COOKIE.matcher(header == null ? "" : header);
        JsonObject me = cookie.find() ? data.employeeForToken(cookie.group(1)) : null;
        if (me == null)
            return page(401, "Sign in", "<p>Your session has ended.</p>");
        synchronized (data) {
            JsonObject item = find(matcher.group(1) + "s", matcher.group(2));
            if (!BackendData.contains(codes(data.visibleApps(me)), "applicantTracking"))
                return page(403, "Recruit", "<p>You do not see recruiting.</p>");
            if (item == null || (matcher.group(3) != null && matcher.group(1).equals("job")))
                return page(404, "Not found", "");
            if (matcher.group(1).equals("job"))
                return page(200, str(item, "jobTitle"), "<p>" + jobView(item).get("jobStatus").getAsString() + "</p><p>"
                        + applicants(item).size() + " applicants</p>");
            String name = str(item, "firstName") + " " + str(item, "lastName");
            if (matcher.group(3) != null)
                return page(200, "New e-mail", "<form method=\"post\"><input name=\"to\" value=\"" + str(item, "email")
                        + "\"><input name=\"subject\"><textarea name=\"body\"></textarea><button>Send</button></form>");
            return page(200, name, "<p>" + str(find("jobs", str(item, "jobId")), "jobTitle") + "</p><p>"
                    + str(status(str(item, "statusId")), "title") + "</p>");
        }
    }

    /** Jobs filtered by search words, status ids and an opening date range, newest opening first. */
    private List<JsonObject> jobs(ApiRoutes.Request request) {
        String search = request.param("search"), statuses = request.param("jobStatusIds");
        Date from = parseDate(request.param("fromOpenOnDate")), to = parseDate(request.param("toOpenOnDate"));
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement item : recruit().getAsJsonArray("jobs")) {
            JsonObject job = jobView(item.getAsJsonObject());
            Date opened = parseDate(str(job, "openOn"));
            JsonObject lead = data.findEmployee(str(job, "leadId"));
            String text = str(job, "jobTitle") + " " + java.util.Objects.toString(str(job.getAsJsonObject("hiringManagerGroup"), "groupName"), "")
                    + (lead == null ? "" : " " + str(lead, "firstName") + " " + str(lead, "lastName"));
            if (matches(text, search) && (statuses == null || (',' + statuses + ',').contains(',' + str(job, "jobStatusId") + ','))
                    && (from == null || to == null || !(opened.before(from) || opened.after(to))))
                selected.add(job);
        }
        selected.sort((a, b) -> BackendData.compareDates(str(b, "openOn"), str(a, "openOn")));
        return selected;
    }

    /** Applicants, of all jobs or of one, filtered by search words, statuses and the applied and last updated ranges. */
    private List<JsonObject> applicants(ApiRoutes.Request request) {
        String jobId = request.param("jobId"), search = request.param("search"), statuses = request.param("statuses");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement item : recruit().getAsJsonArray("applicants")) {
            JsonObject applicant = applicantView(item.getAsJsonObject());
            String text = str(applicant, "firstName") + " " + str(applicant, "lastName") + " "
                    + str(applicant, "jobTitle") + " " + str(applicant, "jobLocation");
            if ((jobId == null || jobId.equals(str(applicant, "jobId"))) && matches(text, search)
                    && (statuses == null || (',' + statuses + ',').contains(',' + str(applicant, "statusId") + ','))
                    && inRange(applicant, "createdOn", request.param("fromAppliedDate"), request.param("toAppliedDate"))
                    && inRange(applicant, "updatedOn", request.param("fromLastUpdatedDate"), request.param("toLastUpdatedDate")))
                selected.add(applicant);
        }
        selected.sort((a, b) -> BackendData.compareDates(str(b, "createdOn"), str(a, "createdOn")));
        return selected;
    }

    /** One page of the list (pageIndex, pageSize), or only what changed after lastSync when detectChangesOnly. */
    private static JsonObject page(ApiRoutes.Request request, List<JsonObject> selected) {
        boolean changesOnly = "true".equals(request.param("detectChangesOnly"));
        Date lastSync = parseDate(request.param("lastSync")), lastUpdated = null;
        int pageSize = number(request.param("pageSize"), 20), pageIndex = number(request.param("pageIndex"), 0);
        JsonArray items = new JsonArray();
        for (int i = 0; i < selected.size(); i++) {
            JsonObject item = selected.get(i);
            Date updated = parseDate(str(item, "updatedOn") != null ? str(item, "updatedOn") : str(item, "openOn"));
            if (lastUpdated == null || updated.after(lastUpdated))
                lastUpdated = updated;
            if (changesOnly ? lastSync == null || updated.after(lastSync) : i >= pageIndex * pageSize && i < (pageIndex + 1) * pageSize)
                items.add(item);
        }
        JsonObject changes = new JsonObject();
        for (String key : new String[]{"added", "updated", "deleted"})
            changes.add(key, new JsonArray());
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.add("changes", changes);
        page.addProperty("itemsLeft", !changesOnly && (pageIndex + 1) * pageSize < selected.size());
        page.addProperty("shouldReset", pageIndex == 0 && !changesOnly);
        page.addProperty("totalCount", selected.size());
        if (lastUpdated != null)
            page.addProperty("lastUpdatedOn", BackendData.formatDate(lastUpdated));
        return page;
    }

    /** A job as the app reads it: its status name and its applicant counts (new ones are in the first status). */
    private JsonObject jobView(JsonObject job) {
        JsonObject view = job.deepCopy();
        view.addProperty("jobStatus", str(find("jobStatuses", str(job, "jobStatusId")), "name"));
        JsonObject count = new JsonObject();
        List<JsonObject> applied = applicants(job);
        String first = str(recruit().getAsJsonArray("applicantStatuses").get(0).getAsJsonObject(), "id");
        count.addProperty("total", applied.size());
        count.addProperty("newValue", applied.stream().filter(a -> first.equals(str(a, "statusId"))).count());
        view.add("applicants", count);
        return view;
    }

    /** An applicant as the app reads it, with the title and location of the job applied to. */
    private JsonObject applicantView(JsonObject applicant) {
        JsonObject view = applicant.deepCopy();
        JsonObject job = find("jobs", str(applicant, "jobId"));
        view.addProperty("jobTitle", str(job, "jobTitle"));
        view.addProperty("jobLocation", str(job, "location"));
        return view;
    }

    private List<JsonObject> applicants(JsonObject job) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : recruit().getAsJsonArray("applicants"))
            if (str(job, "id").equals(str(item.getAsJsonObject(), "jobId")))
                result.add(item.getAsJsonObject());
        return result;
    }

    /**
     * Invites each e-mail of the body (a list of {email}): a pending invitation sign-up with a mailed
     * link, as the sign-up area accepts. An invalid address refuses the whole list; one that has an
     * account is left out. The trial-plan path is for HR admins.
     */
    private ApiRoutes.Response invite(ApiRoutes.Request request, JsonObject me) {
        if (request.path.startsWith("invitation") && !BackendData.isHrAdmin(me))
            return error(403, "Forbidden");
        JsonElement body = JsonParser.parseString(request.body == null || request.body.isEmpty() ? "[]" : request.body);
        if (!body.isJsonArray() || body.getAsJsonArray().size() == 0)
            return error(400, "NoEmails");
        for (JsonElement item : body.getAsJsonArray())
            if (!item.isJsonObject() || !str(item.getAsJsonObject(), "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return error(400, "InvalidEmail");
        synchronized (data) {
            JsonObject account = data.node("account").getAsJsonObject();
            for (JsonElement item : body.getAsJsonArray()) {
                String email = str(item.getAsJsonObject(), "email");
                if (data.hasAccount(email))
                    continue;
                JsonObject signup = null;
                for (JsonElement known : account.getAsJsonArray("signups"))
                    if (email.equalsIgnoreCase(str(known.getAsJsonObject(), "email")))
                        signup = known.getAsJsonObject();
                if (signup == null) {
                    signup = new JsonObject();
                    signup.addProperty("token", UUID.randomUUID().toString());
                    signup.addProperty("email", email);
                    signup.addProperty("signupFlow", "Invitation");
                    signup.addProperty("invitedBy", str(me, "id"));
                    account.getAsJsonArray("signups").add(signup);
                }
                JsonObject mail = new JsonObject();
                mail.addProperty("to", email);
                mail.addProperty("subject", str(me, "firstName") + " " + str(me, "lastName") + " invites you to Workmates");
                mail.addProperty("link", "workmates://signup?token=" + str(signup, "token"));
                account.getAsJsonArray("mails").add(mail);
            }
        }
        return noContent();
    }

    private JsonObject recruit() {
        return data.node("recruit").getAsJsonObject();
    }

    private JsonObject status(String id) {
        return find("applicantStatuses", id);
    }

    /** The entry of the recruit data's list with that id, or null. */
    private JsonObject find(String list, String id) {
        for (JsonElement item : recruit().getAsJsonArray(list))
            if (item.getAsJsonObject().get("id").getAsString().equals(id))
                return item.getAsJsonObject();
        return null;
    }

    private static JsonArray codes(JsonArray apps) {
        JsonArray codes = new JsonArray();
        for (JsonElement app : apps)
            codes.add(str(app.getAsJsonObject(), "code"));
        return codes;
    }

    /** Every word of the search is in the text (case aside). */
    private static boolean matches(String text, String search) {
        if (isEmpty(search))
            return true;
        for (String word : search.toLowerCase(Locale.US).trim().split("\\s+"))
            if (!text.toLowerCase(Locale.US).contains(word))
                return false;
        return true;
    }

    /** The item's date lies in the range, when both ends are given. */
    private static boolean inRange(JsonObject item, String key, String from, String to) {
        Date start = parseDate(from), end = parseDate(to), date = parseDate(str(item, key));
        return start == null || end == null || !(date.before(start) || date.after(end));
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static ApiRoutes.Response page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new ApiRoutes.Response(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}
