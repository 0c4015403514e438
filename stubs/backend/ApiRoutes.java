// Stand-in backend: the HTTP side. Reads each request (method, path under /api/v6.3/ or
// /inbox/api/, query, JSON body, session token) and answers it from BackendData.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApiRoutes implements HttpHandler {
    /** The header NetworkHelper and the kotlin NetworkHelper carry the session token in. */
    static final String TOKEN_HEADER = "Mobile_AuthToken";

    private static final Pattern DEVICE_ID = Pattern.compile("device/([^/]+)");
    private static final Pattern EMPLOYEE_ID = Pattern.compile("employee/([^/]+)");
    private static final Pattern ORGANIZATION = Pattern.compile("organization/(departments|divisions|locations|positions)");
    private static final Pattern PUSH_OR_EMAIL = Pattern.compile("settings/(push|email)/([A-Za-z-]+)");

    private final BackendData data;
    private final BackendServer server;
    /** The routes of each area of jobs, each in its own file; asked in turn after the routes here. */
    private final List<Area> areas = new ArrayList<>();

    /** One area's routes: answers a signed-in request, or null when the path is not its own. */
    interface Area {
        Response api(Request request);

        /** What the area answers without a session (sign-up, password reset, web pages, files). */
        default Response open(Request request) {
            return null;
        }

        /** Told of every signed-in request once it is answered (to announce what changed). */
        default void after(Request request, Response response) {
        }
    }

    ApiRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
        // areas: one line each
        WalletRoutes wallet = new WalletRoutes(data);
        areas.add(new KudosRoutes(data, wallet)); // before ComposeRoutes: kudos posts move points
        areas.add(new ChannelRoutes(data, server));
        areas.add(new ComposeRoutes(data, server));
        areas.add(wallet);
        areas.add(new AccountRoutes(data));
        areas.add(new HomeRoutes(data, server));
        areas.add(new FeedRoutes(data, server));
        areas.add(new TaskRoutes(data, server));
        areas.add(new PeopleRoutes(data, server));
        areas.add(new NotificationRoutes(data));
        areas.add(new InboxRoutes.Uploads());
        areas.add(new TimeOffRoutes(data));
        areas.add(new RecruitRoutes(data, server));
        areas.add(new MediaRoutes(data, server)); // after FeedRoutes: its posts' articles point at the media
    }

    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        String body;
        byte[] raw;
        String token;
        JsonObject employee;
        com.sun.net.httpserver.Headers headers;

        String param(String name) {
            return query.get(name.toLowerCase());
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(body == null ? "" : body);
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }
    }

    static class Response {
        final int status;
        final byte[] bytes;
        final String contentType;

        Response(int status, JsonElement body) {
            this(status, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        /** A page or a file: its bytes as they are, with their content type. */
        Response(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.bytes = bytes == null ? new byte[0] : bytes;
            this.contentType = contentType;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = route(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = error(500, "InternalError");
        }
        byte[] bytes = response.bytes;
        if (bytes.length > 0)
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Response route(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        request.body = new String(request.raw = read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        request.headers = exchange.getRequestHeaders();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                request.query.put(decode(key).toLowerCase(), decode(value));
            }
        }
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(BackendServer.INBOX_PATH + "api/")) {
            request.path = path.substring((BackendServer.INBOX_PATH + "api/").length());
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            request.token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            request.employee = data.employeeForInboxToken(request.token);
            if (request.employee == null)
                return error(401, "Unauthorized");
            return inbox(request);
        }
        if (!path.startsWith(BackendServer.API_PATH)) {
            // web pages and files outside the api: the whole path, without its first "/"
            request.path = path.substring(1);
            Response page = null;
            for (int i = 0; page == null && i < areas.size(); i++)
                page = areas.get(i).open(request);
            return page != null ? page : error(404, "NotFound");
        }
        request.path = path.substring(BackendServer.API_PATH.length());
        Response open = publicRoute(request);
        for (int i = 0; open == null && i < areas.size(); i++)
            open = areas.get(i).open(request);
        if (open != null)
            return open;
        request.token = exchange.getRequestHeaders().getFirst(TOKEN_HEADER);
        request.employee = data.employeeForToken(request.token);
        if (request.employee == null)
            return error(401, "Unauthorized");
        Response gate = AccountRoutes.policyGate(data, request);
        if (gate == null)
            gate = TaskRoutes.mandatoryGate(data, request);
        if (gate != null)
            return gate;
        Response answer = api(request);
        for (int i = 0; answer == null && i < areas.size(); i++)
            answer = areas.get(i).api(request);
        for (Area area : areas)
            area.after(request, answer);
        return answer != null ? answer : error(404, "NotFound");
    }

    /** What answers without a session: sign-in, the e-mail lookup, the app-version check and the privacy policy. */
    private Response publicRoute(Request request) {
        if (is(request, "POST", "Account/Login")) {
            JsonObject body = request.json();
            return ok(data.login(BackendData.str(body, "email"), BackendData.str(body, "password"),
                    BackendData.str(body, "androidAppId")));
        }
        if (is(request, "GET", "app-info")) {
            JsonObject info = new JsonObject();
            info.add("androidForceUpgradeVersion", data.company().get("androidForceUpgradeVersion"));
            return ok(info);
        }
        if (is(request, "GET", "signup/latest-privacy-policy"))
            return ok(data.get("privacyPolicy"));
        if (is(request, "GET", "account")) {
            JsonObject check = new JsonObject();
            check.addProperty("exists", data.hasAccount(request.param("email")));
            return ok(check);
        }
        return null;
    }

    private Response api(Request request) {
        JsonObject me = request.employee;
        String path = request.path;
        Matcher matcher;
        switch (request.method + " " + path) {
            case "POST validation":
                return ok(new JsonObject());
            case "GET employee/me":
                return ok(data.profile(me, me));
            case "GET settings":
                return ok(data.settings(me));
            case "POST device":
                JsonObject device = request.json();
                if (BackendData.isEmpty(BackendData.str(device, "deviceIdentifier")))
                    return error(400, "InvalidDevice");
                data.registerDevice(me, request.token, device);
                return noContent();
            case "POST user-tracking/last-login":
                data.recordLastLogin(me);
                return noContent();
            case "POST monitoring/metric":
                data.recordMetric(me, request.body == null || request.body.isEmpty()
                        ? JsonNull.INSTANCE : JsonParser.parseString(request.body));
                return noContent();
            case "GET employee":
                return ok(data.employeePage(BackendData.EmployeeList.PROFILES, me, request.param("referentid"),
                        request.param("page"), request.param("updatedAfter")));
            case "GET employee/permissions":
                return ok(data.employeePage(BackendData.EmployeeList.PERMISSIONS, me, request.param("referentid"),
                        request.param("page"), request.param("updatedAfter")));
            case "GET employee/position":
                return ok(data.employeePage(BackendData.EmployeeList.POSITIONS, me, request.param("referentid"),
                        request.param("page"), request.param("updatedAfter")));
            case "GET employee/skills":
                return ok(data.employeePage(BackendData.EmployeeList.SKILLS, me, request.param("referentid"),
                        request.param("page"), request.param("updatedAfter")));
            case "GET employee/fields":
                return ok(data.fields());
            case "GET employee-skill-tag":
                return ok(data.skillTags(me, request.param("searchTerm")));
            case "GET reaction/builtin":
                return ok(data.get("builtInReactions"));
            case "GET application/visible-apps":
                return ok(data.visibleApps(me));
            case "GET group":
                return ok(data.groupPage(me, request.param("searchTerm"), request.param("includeMemberId"),
                        request.param("excludeMemberId"), request.param("referentid"), request.param("page")));
            case "GET task/taskStatus":
                return ok(data.get("taskStatuses"));
            case "GET task/applications":
                return ok(data.get("taskApplications"));
            case "GET workmates-post/me/restrictions":
                return ok(data.restrictions(me));
            case "GET terms-conditions/latest":
                return ok(data.get("termsConditions"));
            case "POST terms-conditions/accept":
                data.acceptPolicy(me, "termsConditions");
                return noContent();
            case "POST privacy-policy/accept":
                data.acceptPolicy(me, "privacyPolicy");
                return noContent();
            case "GET inbox/accessToken":
                JsonObject token = new JsonObject();
                token.addProperty("accessToken", data.issueInboxToken(me));
                return ok(token);
            case "GET home-page/kudos-posts":
                return ok(data.homePosts(me, BackendData.PostKind.KUDOS, pageSize(request)));
            case "GET home-page/latest-posts":
                return ok(data.homePosts(me, BackendData.PostKind.LATEST, pageSize(request)));
            case "GET home-page/announcements-and-advocacies":
                return ok(data.homePosts(me, BackendData.PostKind.ANNOUNCEMENTS, pageSize(request)));
            case "GET home-page/company-events":
                return ok(data.homePosts(me, BackendData.PostKind.COMPANY_EVENTS, pageSize(request)));
            case "GET company-event/permission-create-url":
                JsonObject event = new JsonObject();
                boolean canCreate = BackendData.isHrAdmin(me);
                event.addProperty("canCreate", canCreate);
                event.addProperty("createUrl", canCreate ? server.getUrl() + "/web/company-event/create" : null);
                return ok(event);
            case "GET employee-time-off-balance":
                String employeeId = request.param("employeeId") != null ? request.param("employeeId") : BackendData.str(me, "id");
                if (!data.maySeeTimeOffOf(me, employeeId))
                    return error(403, "Forbidden");
                return ok(data.balances(employeeId));
            case "GET time-off-request/recent":
                return ok(data.recentTimeOff(BackendData.str(me, "id")));
            case "GET time-off/time-off-type/visible-types":
                String forEmployee = request.param("employeeId") != null ? request.param("employeeId") : BackendData.str(me, "id");
                if (!data.maySeeTimeOffOf(me, forEmployee))
                    return error(403, "Forbidden");
                return ok(data.visibleTimeOffTypes(forEmployee));
            default:
                break;
        }
        if ((matcher = ORGANIZATION.matcher(path)).matches() && request.method.equals("GET"))
            return ok(data.organisationUnits(matcher.group(1)));
        if ((matcher = DEVICE_ID.matcher(path)).matches() && request.method.equals("DELETE"))
            return data.unregisterDevice(me, matcher.group(1)) ? noContent() : error(404, "NotFound");
        if ((matcher = PUSH_OR_EMAIL.matcher(path)).matches() && request.method.equals("PUT")) {
            JsonElement body = JsonParser.parseString(request.body == null || request.body.isEmpty() ? "true" : request.body);
            JsonElement value = body.isJsonObject() && body.getAsJsonObject().has("value") ? body.getAsJsonObject().get("value") : body;
            data.updateSetting(me, matcher.group(1), camelCase(matcher.group(2)), value);
            return noContent();
        }
        if ((matcher = EMPLOYEE_ID.matcher(path)).matches() && request.method.equals("GET")) {
            JsonObject employee = data.findEmployee(matcher.group(1));
            return employee == null ? error(404, "NotFound") : ok(data.profile(employee, me));
        }
        return null;
    }

    /** The chat service's REST settings: read, and each switch turned on (PUT) or off (DELETE). */
    private Response inbox(Request request) {
        Response chat = server.inbox().api(request);
        if (chat != null)
            return chat;
        JsonObject settings = data.inboxSettings(request.employee);
        if (is(request, "GET", "settings"))
            return ok(settings);
        for (String name : new String[]{"push", "email"}) {
            if (is(request, "PUT", "settings/" + name) || is(request, "DELETE", "settings/" + name)) {
                synchronized (data) {
                    settings.addProperty(name, request.method.equals("PUT"));
                }
                return noContent();
            }
        }
        return error(404, "NotFound");
    }

    private static boolean is(Request request, String method, String path) {
        return request.method.equals(method) && request.path.equals(path);
    }

    private static int pageSize(Request request) {
        try {
            return Integer.parseInt(request.param("pageSize"));
        } catch (RuntimeException e) {
            return 10;
        }
    }

    /** "due-soon-reminders" gives "dueSoonReminders". */
    static String camelCase(String dashed) {
        StringBuilder result = new StringBuilder();
        boolean upper = false;
        for (char c : dashed.toCharArray()) {
            if (c == '-') {
                upper = true;
            } else {
                result.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return result.toString();
    }

    static Response ok(JsonElement body) {
        return new Response(200, body);
    }

    static Response noContent() {
        return new Response(204, null);
    }

    static Response error(int status, String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return new Response(status, body);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
