// Stand-in backend: the company's data, loaded from the JSON data file and kept in memory, and
// the work the endpoints do on it (sign-in, sessions, paging, visibility, permissions).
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class BackendData {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    /** Employee keys that never leave the server. */
    private static final String[] PRIVATE_KEYS = {"password", "skillIds", "settings"};

    final JsonObject root;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> inboxSessions = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> inboxSettings = new HashMap<>();
    private final Map<String, Date> lastLogins = new HashMap<>();
    private final List<JsonObject> metrics = new ArrayList<>();

    private BackendData(JsonObject root) {
        this.root = root;
    }

    /** Loads the data file; it is written as of one day ("asOf"), and each of its dates moves by the whole days since then. */
    public static BackendData load(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        if (root.has("asOf"))
            moveDates(root, Math.floorDiv(System.currentTimeMillis() - parseDate(str(root, "asOf")).getTime(), DAY) * DAY);
        return new BackendData(root);
    }

    private static JsonElement moveDates(JsonElement node, long by) {
        if (node.isJsonObject())
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet())
                entry.setValue(moveDates(entry.getValue(), by));
        else if (node.isJsonArray())
            for (int i = 0; i < node.getAsJsonArray().size(); i++)
                node.getAsJsonArray().set(i, moveDates(node.getAsJsonArray().get(i), by));
        else if (node.isJsonPrimitive() && node.getAsJsonPrimitive().isString() && node.getAsString().matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}Z"))
            return new JsonPrimitive(formatDate(new Date(parseDate(node.getAsString()).getTime() + by)));
        return node;
    }

    // region sign-in and sessions

    /**
     * Checks the credentials; answers {token, success} or {success: false, error} with the codes
     * the app maps to messages (AccountHelper.getSignInMessage).
     */
    public synchronized JsonObject login(String email, String password, String androidAppId) {
        JsonObject result = new JsonObject();
        String error = null;
        JsonObject employee = findEmployeeByEmail(email);
        if (isEmpty(androidAppId))
            error = "InvalidMobileApp";
        else if (employee == null || isEmpty(password) || !password.equals(str(employee, "password")))
            error = "InvalidCredentials";
        else if ("PendingActivation".equals(str(employee, "accountStatus")))
            error = "AccountUnverified";
        else if (!employee.get("isActive").getAsBoolean())
            error = "AccountInactive";
        if (error != null) {
            result.addProperty("success", false);
            result.addProperty("error", error);
            return result;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(employee, "id"));
        result.addProperty("token", token);
        result.addProperty("success", true);
        return result;
    }

    /** A new session of the employee: its token. */
    synchronized String openSession(JsonObject employee) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(employee, "id"));
        return token;
    }

    /** The data itself, for an area's routes that change their own top-level key. */
    JsonObject root() {
        return root;
    }

    /** The signed-in employee of a token, or null for a missing or unknown one. */
    public synchronized JsonObject employeeForToken(String token) {
        String id = token == null ? null : sessions.get(token);
        return id == null ? null : findEmployee(id);
    }

    public synchronized boolean endSession(String token) {
        return sessions.remove(token) != null;
    }

    public synchronized int sessionCount() {
        return sessions.size();
    }

    public synchronized String issueInboxToken(JsonObject employee) {
        String token = UUID.randomUUID().toString();
        inboxSessions.put(token, str(employee, "id"));
        return token;
    }

    public synchronized JsonObject employeeForInboxToken(String token) {
        String id = token == null ? null : inboxSessions.get(token);
        return id == null ? null : findEmployee(id);
    }

    /** Registers a push device for the session; the same identifier registered again replaces it. */
    public synchronized void registerDevice(JsonObject employee, String token, JsonObject device) {
        JsonObject entry = device.deepCopy();
        entry.addProperty("employeeId", str(employee, "id"));
        entry.addProperty("sessionToken", token);
        devices.put(str(device, "deviceIdentifier"), entry);
    }

    /** Sign-out: the device is forgotten and the session it was registered under ends. */
    public synchronized boolean unregisterDevice(JsonObject employee, String deviceIdentifier) {
        JsonObject entry = devices.get(deviceIdentifier);
        if (entry == null || !str(employee, "id").equals(str(entry, "employeeId")))
            return false;
        devices.remove(deviceIdentifier);
        sessions.remove(str(entry, "sessionToken"));
        return true;
    }

    public synchronized List<JsonObject> devicesOf(String employeeId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject device : devices.values())
            if (employeeId.equals(str(device, "employeeId")))
                result.add(device.deepCopy());
        return result;
    }

    public synchronized void recordLastLogin(JsonObject employee) {
        lastLogins.put(str(employee, "id"), new Date());
    }

    public synchronized Date lastLogin(String employeeId) {
        return lastLogins.get(employeeId);
    }

    public synchronized void recordMetric(JsonObject employee, JsonElement metric) {
        JsonObject entry = new JsonObject();
        entry.addProperty("employeeId", str(employee, "id"));
        entry.add("metric", metric);
        metrics.add(entry);
    }

    public synchronized int metricCount() {
        return metrics.size();
    }

    public synchronized void acceptPolicy(JsonObject employee, String policyKey) {
        JsonObject policy = root.getAsJsonObject(policyKey);
        JsonObject stored = findEmployee(str(employee, "id"));
        stored.addProperty(policyKey + "AcceptedVersion", policy.get("version").getAsInt());
    }

    // endregion

    // region employees

    public synchronized JsonObject findEmployee(String id) {
        for (JsonObject employee : employees())
            if (id != null && id.equals(str(employee, "id")))
                return employee;
        return null;
    }

    public synchronized boolean hasAccount(String email) {
        return findEmployeeByEmail(email) != null;
    }

    JsonObject findEmployeeByEmail(String email) {
        for (JsonObject employee : employees())
            if (email != null && email.trim().equalsIgnoreCase(str(employee, "email")))
                return employee;
        return null;
    }

    private List<JsonObject> employees() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement item : root.getAsJsonArray("employees"))
            result.add(item.getAsJsonObject());
        result.sort(Comparator.comparing(item -> str(item, "id")));
        return result;
    }

    public static boolean isHrAdmin(JsonObject employee) {
        return "HrAdmin".equals(str(employee, "securityRole"));
    }

    /** An employee as the profile and list endpoints send it, with names of its units resolved. */
    public synchronized JsonObject employeeView(JsonObject employee, JsonObject viewer) {
        JsonObject view = employee.deepCopy();
        for (String key : PRIVATE_KEYS)
            view.remove(key);
        view.addProperty("tenantId", str(company(), "id"));
        if (!view.has("fullName"))
            view.addProperty("fullName", str(employee, "firstName") + " " + str(employee, "lastName"));
        view.addProperty("departmentName", unitTitle("departments", str(employee, "departmentId")));
        view.addProperty("divisionName", unitTitle("divisions", str(employee, "divisionId")));
        view.addProperty("locationName", unitTitle("locations", str(employee, "locationId")));
        view.addProperty("positionName", unitTitle("positions", str(employee, "positionId")));
        boolean self = str(employee, "id").equals(str(viewer, "id"));
        boolean admin = isHrAdmin(viewer);
        view.addProperty("canChangePassword", self && (!employee.has("canChangePassword") || employee.get("canChangePassword").getAsBoolean()));
        view.addProperty("canChangeManager", admin);
        view.addProperty("canUpdateSkill", self || admin);
        view.addProperty("neverBeenActivated", "PendingActivation".equals(str(employee, "accountStatus")));
        JsonObject actions = new JsonObject();
        boolean manage = admin && !self;
        actions.addProperty("canResetPassword", manage);
        actions.addProperty("canChangeAccountStatus", manage);
        actions.addProperty("canChangeSecurityProfile", manage);
        actions.addProperty("canResendActivationEmail", manage && "PendingActivation".equals(str(employee, "accountStatus")));
        view.add("availableAdminActions", actions);
        view.add("permissions", permissions(employee, viewer));
        JsonObject timeOff = currentTimeOff(str(employee, "id"));
        if (timeOff != null)
            view.addProperty("currentTimeOffLeaveRequest", str(timeOff, "id"));
        return view;
    }

    /** The approved time off that the employee is on today, unless back in office from it. */
    synchronized JsonObject currentTimeOff(String employeeId) {
        long now = System.currentTimeMillis();
        if (root.has("timeOff"))
            for (JsonElement item : root.getAsJsonObject("timeOff").getAsJsonArray("requests")) {
                JsonObject request = item.getAsJsonObject();
                if (employeeId.equals(str(request, "employeeId")) && "Approved".equals(str(request, "approvalStatus"))
                        && !request.has("backInOfficeOn") && parseDate(str(request, "startDate")).getTime() <= now
                        && parseDate(str(request, "endDate")).getTime() + 86400000L > now)
                    return request;
            }
        return null;
    }

    /** employee/me: the profile plus its skills block. */
    public synchronized JsonObject profile(JsonObject employee, JsonObject viewer) {
        JsonObject view = employeeView(employee, viewer);
        view.add("skills", skills(employee, viewer));
        return view;
    }

    /** Everyone reads every field; HR admins edit all of them, employees their own self-editable ones. */
    public synchronized JsonObject permissions(JsonObject employee, JsonObject viewer) {
        boolean self = str(employee, "id").equals(str(viewer, "id"));
        JsonArray readable = new JsonArray();
        JsonArray editable = new JsonArray();
        for (JsonElement item : root.getAsJsonArray("fields")) {
            JsonObject field = item.getAsJsonObject();
            // the app matches the field names in lower case (PeopleHelper.*Permission)
            readable.add(str(field, "fieldName").toLowerCase(Locale.US));
            if (isHrAdmin(viewer) || (self && field.get("editableBySelf").getAsBoolean()))
                editable.add(str(field, "fieldName").toLowerCase(Locale.US));
        }
        JsonObject permissions = new JsonObject();
        permissions.add("readableFields", readable);
        permissions.add("editableFields", editable);
        return permissions;
    }

    public synchronized JsonObject skills(JsonObject employee, JsonObject viewer) {
        JsonObject skills = new JsonObject();
        skills.add("skillIds", employee.has("skillIds") ? employee.get("skillIds").deepCopy() : new JsonArray());
        skills.addProperty("canUpdate", isHrAdmin(viewer) || str(employee, "id").equals(str(viewer, "id")));
        return skills;
    }

    public enum EmployeeList {PROFILES, PERMISSIONS, SKILLS, POSITIONS}

    /**
     * One page of employees in id order: after the employee {@code referentId}, at most
     * {@code pageSize} of them (all when null or "all"), only those updated after
     * {@code updatedAfter} when given. Answers items, itemsLeft, totalCount and lastUpdatedOn.
     */
    public synchronized JsonObject employeePage(EmployeeList kind, JsonObject viewer, String referentId,
                                                String pageSize, String updatedAfter) {
        Date after = parseDate(updatedAfter);
        List<JsonObject> selected = new ArrayList<>();
        Date lastUpdated = null;
        for (JsonObject employee : employees()) {
            Date updated = parseDate(str(employee, "updatedOn"));
            if (updated != null && (lastUpdated == null || updated.after(lastUpdated)))
                lastUpdated = updated;
            if (after == null || (updated != null && updated.after(after)))
                selected.add(employee);
        }
        JsonObject page = page(selected, referentId, pageSize);
        JsonArray items = new JsonArray();
        for (JsonElement item : page.getAsJsonArray("items")) {
            JsonObject employee = item.getAsJsonObject();
            if (kind == EmployeeList.PROFILES) {
                items.add(employeeView(employee, viewer));
                continue;
            }
            JsonObject entry;
            if (kind == EmployeeList.SKILLS) {
                entry = skills(employee, viewer);
            } else if (kind == EmployeeList.POSITIONS) {
                entry = new JsonObject();
                entry.addProperty("employeeId", str(employee, "id"));
                entry.addProperty("positionId", str(employee, "positionId"));
            } else {
                entry = new JsonObject();
                entry.add("permissions", permissions(employee, viewer));
            }
            entry.addProperty("id", str(employee, "id"));
            items.add(entry);
        }
        page.add("items", items);
        if (lastUpdated != null)
            page.addProperty("lastUpdatedOn", formatDate(lastUpdated));
        return page;
    }

    /** Skill tags whose name holds the search text; HR admins may create new ones. */
    public synchronized JsonObject skillTags(JsonObject viewer, String searchTerm) {
        JsonArray skills = new JsonArray();
        for (JsonElement item : root.getAsJsonArray("skills")) {
            String name = str(item.getAsJsonObject(), "name");
            if (isEmpty(searchTerm) || name.toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US)))
                skills.add(item.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("skills", skills);
        result.addProperty("canCreate", isHrAdmin(viewer));
        return result;
    }

    public synchronized JsonArray fields() {
        JsonArray result = new JsonArray();
        for (JsonElement item : root.getAsJsonArray("fields")) {
            JsonObject field = new JsonObject();
            field.addProperty("fieldName", str(item.getAsJsonObject(), "fieldName"));
            field.addProperty("fieldLabel", str(item.getAsJsonObject(), "fieldLabel"));
            result.add(field);
        }
        return result;
    }

    // endregion

    // region company, settings, organisation

    public synchronized JsonObject company() {
        return root.getAsJsonObject("company");
    }

    /** The tenant's settings with the employee's own push, e-mail and task settings. */
    public synchronized JsonObject settings(JsonObject employee) {
        JsonObject settings = root.getAsJsonObject("settings").deepCopy();
        JsonObject own = employee.getAsJsonObject("settings");
        if (own != null)
            for (Map.Entry<String, JsonElement> entry : own.entrySet())
                settings.add(entry.getKey(), entry.getValue().deepCopy());
        return settings;
    }

    /** Turns one push or e-mail switch of the employee on or off. */
    public synchronized void updateSetting(JsonObject employee, String group, String name, JsonElement value) {
        JsonObject stored = findEmployee(str(employee, "id"));
        JsonObject own = stored.getAsJsonObject("settings");
        if (own == null) {
            own = new JsonObject();
            stored.add("settings", own);
        }
        JsonObject block = own.getAsJsonObject(group);
        if (block == null) {
            block = root.getAsJsonObject("settings").getAsJsonObject(group).deepCopy();
            own.add(group, block);
        }
        block.add(name, value);
    }

    public synchronized JsonObject organisationUnits(String kind) {
        JsonObject page = new JsonObject();
        page.add("items", root.getAsJsonObject("organization").getAsJsonArray(kind).deepCopy());
        page.addProperty("itemsLeft", false);
        page.addProperty("totalCount", page.getAsJsonArray("items").size());
        return page;
    }

    private String unitTitle(String kind, String id) {
        if (id == null)
            return null;
        for (JsonElement item : root.getAsJsonObject("organization").getAsJsonArray(kind))
            if (id.equals(str(item.getAsJsonObject(), "id")))
                return str(item.getAsJsonObject(), "title");
        return null;
    }

    public synchronized JsonElement get(String key) {
        return root.get(key).deepCopy();
    }

    /** The data under the key itself, not a copy: for the area routes, and a test's set-up, that change it (they lock on this). */
    public synchronized JsonElement node(String key) {
        return root.get(key);
    }

    /** The stored array under the key itself, made empty when absent, for an area that changes it. */
    synchronized JsonArray array(String key) {
        if (!root.has(key))
            root.add(key, new JsonArray());
        return root.getAsJsonArray(key);
    }

    /** Applications whose roles include the employee's security role. */
    public synchronized JsonArray visibleApps(JsonObject employee) {
        JsonArray result = new JsonArray();
        for (JsonElement item : root.getAsJsonArray("apps")) {
            JsonObject app = item.getAsJsonObject();
            if (contains(app.getAsJsonArray("roles"), str(employee, "securityRole"))) {
                JsonObject visible = new JsonObject();
                visible.addProperty("code", str(app, "code"));
                visible.addProperty("name", str(app, "name"));
                result.add(visible);
            }
        }
        return result;
    }

    /**
     * The audiences the employee may post to: HR admins everyone and every unit; others their
     * own department and location.
     */
    public synchronized JsonArray restrictions(JsonObject employee) {
        JsonArray result = new JsonArray();
        JsonObject organization = root.getAsJsonObject("organization");
        if (isHrAdmin(employee)) {
            result.add(restriction("Everyone", new JsonArray()));
            result.add(restriction("Location", ids(organization.getAsJsonArray("locations"))));
            result.add(restriction("Division", ids(organization.getAsJsonArray("divisions"))));
            result.add(restriction("Department", ids(organization.getAsJsonArray("departments"))));
        } else {
            JsonArray location = new JsonArray();
            location.add(str(employee, "locationId"));
            JsonArray department = new JsonArray();
            department.add(str(employee, "departmentId"));
            result.add(restriction("Location", location));
            result.add(restriction("Department", department));
        }
        return result;
    }

    private static JsonObject restriction(String entityName, JsonArray ids) {
        JsonObject model = new JsonObject();
        model.addProperty("entityName", entityName);
        model.addProperty("privacyType", "Everyone".equals(entityName) ? "Public" : "Restricted");
        model.add("entityIds", ids);
        return model;
    }

    public synchronized JsonObject inboxSettings(JsonObject employee) {
        JsonObject settings = inboxSettings.get(str(employee, "id"));
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("push", true);
            settings.addProperty("email", true);
            inboxSettings.put(str(employee, "id"), settings);
        }
        return settings;
    }

    // endregion

    // region groups and posts

    boolean isMember(JsonObject group, String employeeId) {
        for (JsonElement item : group.getAsJsonArray("members"))
            if (employeeId.equals(str(item.getAsJsonObject(), "memberId")))
                return true;
        return false;
    }

    JsonObject groupView(JsonObject group, String viewerId) {
        JsonObject view = group.deepCopy();
        view.remove("members");
        view.remove("followers");
        view.remove("requests");
        view.remove("history");
        view.addProperty("hasPendingRequestToJoin", ChannelRoutes.memberEntry(group.getAsJsonArray("requests"), viewerId) != null);
        view.addProperty("isMember", isMember(group, viewerId));
        view.addProperty("isOwner", viewerId.equals(str(group, "ownerId")));
        view.addProperty("isFollowing", contains(group.getAsJsonArray("followers"), viewerId));
        view.addProperty("numberOfMembers", group.getAsJsonArray("members").size());
        view.add("memberList", group.get("members").deepCopy());
        return view;
    }

    /**
     * Groups by name that hold the search text and have (include) or lack (exclude) the member;
     * secret groups only for their members. Paged like the employees, after {@code referentId}.
     */
    public synchronized JsonObject groupPage(JsonObject viewer, String searchTerm, String includeMemberId,
                                             String excludeMemberId, String referentId, String pageSize) {
        String viewerId = str(viewer, "id");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement item : root.getAsJsonArray("groups")) {
            JsonObject group = item.getAsJsonObject();
            if ("Secret".equals(str(group, "privacyType")) && !isMember(group, viewerId))
                continue;
            if (!isEmpty(searchTerm) && !str(group, "name").toLowerCase(Locale.US).contains(searchTerm.toLowerCase(Locale.US)))
                continue;
            if (includeMemberId != null && !isMember(group, includeMemberId))
                continue;
            if (excludeMemberId != null && isMember(group, excludeMemberId))
                continue;
            selected.add(group);
        }
        selected.sort(Comparator.comparing(group -> str(group, "name").toLowerCase(Locale.US)));
        JsonObject page = page(selected, referentId, pageSize);
        JsonArray items = new JsonArray();
        // one's own groups start with the company feed, sent without an id (SyncMyGroupAction)
        if (includeMemberId != null && isEmpty(referentId) && isEmpty(searchTerm)) {
            JsonObject feed = new JsonObject();
            feed.addProperty("name", str(company(), "name"));
            feed.addProperty("privacyType", "Open");
            feed.addProperty("isMember", true);
            JsonObject settings = new JsonObject();
            settings.addProperty("isPostApproval", false);
            settings.addProperty("postRestriction", "Anyone");
            feed.add("settings", settings);
            items.add(feed);
        }
        for (JsonElement item : page.getAsJsonArray("items"))
            items.add(groupView(item.getAsJsonObject(), viewerId));
        page.add("items", items);
        return page;
    }

    public enum PostKind {KUDOS, LATEST, ANNOUNCEMENTS, COMPANY_EVENTS}

    /**
     * The newest posts of one kind that the employee may see (company-wide ones, and those of
     * groups the employee belongs to), at most {@code pageSize}, with reactions counted for them.
     */
    public synchronized JsonArray homePosts(JsonObject viewer, PostKind kind, int pageSize) {
        String viewerId = str(viewer, "id");
        List<JsonObject> selected = new ArrayList<>();
        for (JsonElement item : root.getAsJsonArray("posts")) {
            JsonObject post = item.getAsJsonObject();
            String groupId = str(post, "groupId");
            if (groupId != null && !isMember(findGroup(groupId), viewerId))
                continue;
            String type = str(post, "contentType");
            boolean announcement = post.has("isCompanyAnnouncement") && post.get("isCompanyAnnouncement").getAsBoolean();
            boolean matches;
            switch (kind) {
                case KUDOS:
                    matches = "KudosPost".equals(type);
                    break;
                case ANNOUNCEMENTS:
                    matches = announcement;
                    break;
                case COMPANY_EVENTS:
                    matches = "CompanyEventPost".equals(type);
                    break;
                default:
                    matches = !"KudosPost".equals(type) && !"CompanyEventPost".equals(type) && !announcement;
            }
            if (matches)
                selected.add(post);
        }
        selected.sort((a, b) -> compareDates(str(b, "publishedDate"), str(a, "publishedDate")));
        JsonArray result = new JsonArray();
        for (int i = 0; i < selected.size() && i < pageSize; i++)
            result.add(postView(selected.get(i), viewerId));
        return result;
    }

    JsonObject findGroup(String id) {
        for (JsonElement item : root.getAsJsonArray("groups"))
            if (id.equals(str(item.getAsJsonObject(), "id")))
                return item.getAsJsonObject();
        JsonObject none = new JsonObject();
        none.add("members", new JsonArray());
        return none;
    }

    JsonObject postView(JsonObject post, String viewerId) {
        JsonObject view = post.deepCopy();
        view.remove("reactions");
        Map<String, JsonObject> byType = new LinkedHashMap<>();
        int total = 0;
        JsonArray reactions = post.has("reactions") ? post.getAsJsonArray("reactions") : new JsonArray();
        for (JsonElement item : reactions) {
            JsonObject reaction = item.getAsJsonObject();
            String type = str(reaction, "reactionType");
            JsonObject assigned = byType.get(type);
            if (assigned == null) {
                assigned = new JsonObject();
                assigned.addProperty("reactionType", type);
                assigned.addProperty("count", 0);
                assigned.addProperty("isReactedByLoggedInUser", false);
                byType.put(type, assigned);
            }
            assigned.addProperty("count", assigned.get("count").getAsInt() + 1);
            if (viewerId.equals(str(reaction, "authorId")))
                assigned.addProperty("isReactedByLoggedInUser", true);
            total++;
        }
        JsonArray assignedReactions = new JsonArray();
        for (JsonObject assigned : byType.values())
            assignedReactions.add(assigned);
        view.add("assignedReactions", assignedReactions);
        view.addProperty("totalReactionCount", total);
        view.addProperty("isCurrentEmployeeAudience", true);
        if (post.has("attendees") && view.has("eventDetails")) {
            // a company event: how many attend, and the viewer's own answer
            JsonObject attendees = view.remove("attendees").getAsJsonObject(), details = view.getAsJsonObject("eventDetails");
            int attending = 0;
            for (String employeeId : attendees.keySet())
                attending += "Attending".equals(str(attendees, employeeId)) ? 1 : 0;
            details.addProperty("attendeesCount", attending);
            details.addProperty("isLoggedInUserAttending", str(attendees, viewerId));
        }
        JsonObject commentPermissions = new JsonObject();
        commentPermissions.addProperty("canCreate", !post.has("areCommentsEnabled") || post.get("areCommentsEnabled").getAsBoolean());
        view.add("commentPermissions", commentPermissions);
        if (!view.has("createdOn"))
            view.add("createdOn", post.get("publishedDate"));
        return view;
    }

    // endregion

    // region time off

    private JsonObject timeOff() {
        return root.getAsJsonObject("timeOff");
    }

    /** The employee's balance of each time-off type. */
    public synchronized JsonArray balances(String employeeId) {
        JsonArray result = new JsonArray();
        for (JsonElement item : timeOff().getAsJsonArray("balances")) {
            JsonObject balance = item.getAsJsonObject();
            if (!employeeId.equals(str(balance, "employeeId")))
                continue;
            JsonObject type = timeOffType(str(balance, "typeId"));
            double hoursPerDay = type.get("hoursPerDay").getAsDouble();
            JsonObject view = new JsonObject();
            view.addProperty("typeId", str(balance, "typeId"));
            view.addProperty("type", str(type, "typeName"));
            for (String key : new String[]{"available", "used", "pending", "approvedForFutureUse"}) {
                double days = balance.get(key + "Days").getAsDouble();
                view.addProperty(key + "Days", days);
                view.addProperty(key + "Hours", days * hoursPerDay);
            }
            result.add(view);
        }
        return result;
    }

    /** The active types the employee may request, with what is left of each. */
    public synchronized JsonArray visibleTimeOffTypes(String employeeId) {
        JsonArray balances = balances(employeeId);
        JsonArray result = new JsonArray();
        for (JsonElement item : timeOff().getAsJsonArray("types")) {
            JsonObject type = item.getAsJsonObject();
            if (!type.get("isActive").getAsBoolean())
                continue;
            JsonObject view = type.deepCopy();
            view.remove("hoursPerDay");
            for (JsonElement balance : balances) {
                if (str(type, "typeId").equals(str(balance.getAsJsonObject(), "typeId"))) {
                    view.add("availableDays", balance.getAsJsonObject().get("availableDays"));
                    view.add("availableHours", balance.getAsJsonObject().get("availableHours"));
                }
            }
            result.add(view);
        }
        return result;
    }

    /** The employee's latest time-off request, and how many there are. */
    public synchronized JsonObject recentTimeOff(String employeeId) {
        List<JsonObject> requests = new ArrayList<>();
        for (JsonElement item : timeOff().getAsJsonArray("requests"))
            if (employeeId.equals(str(item.getAsJsonObject(), "employeeId")))
                requests.add(item.getAsJsonObject());
        requests.sort((a, b) -> compareDates(str(b, "createdOn"), str(a, "createdOn")));
        JsonArray items = new JsonArray();
        if (!requests.isEmpty()) {
            JsonObject latest = new TimeOffRoutes(this).requestItem(requests.get(0));
            latest.remove("employeeId");
            items.add(latest);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        result.addProperty("itemsLeft", requests.size() > items.size());
        result.addProperty("totalCount", requests.size());
        if (!requests.isEmpty())
            result.add("lastUpdatedOn", requests.get(0).get("createdOn"));
        return result;
    }

    private JsonObject timeOffType(String typeId) {
        for (JsonElement item : timeOff().getAsJsonArray("types"))
            if (typeId.equals(str(item.getAsJsonObject(), "typeId")))
                return item.getAsJsonObject();
        throw new IllegalStateException("No time-off type " + typeId);
    }

    /** Managers see their reports' balances, HR admins everyone's, employees their own. */
    public synchronized boolean maySeeTimeOffOf(JsonObject viewer, String employeeId) {
        JsonObject employee = findEmployee(employeeId);
        return employee != null && (isHrAdmin(viewer) || employeeId.equals(str(viewer, "id"))
                || str(viewer, "id").equals(str(employee, "managerId")));
    }

    // endregion

    // region helpers

    /**
     * Items after the one whose id is {@code referentId} (from the start when absent), at most
     * {@code pageSize} of them ("all", null or not positive: the rest).
     */
    static JsonObject page(List<JsonObject> all, String referentId, String pageSize) {
        int start = 0;
        if (!isEmpty(referentId))
            for (int i = 0; i < all.size(); i++)
                if (referentId.equals(str(all.get(i), "id")))
                    start = i + 1;
        int size = all.size();
        if (pageSize != null && !"all".equalsIgnoreCase(pageSize)) {
            try {
                int parsed = Integer.parseInt(pageSize);
                if (parsed > 0)
                    size = parsed;
            } catch (NumberFormatException ignored) {
            }
        }
        int end = (int) Math.min((long) start + size, all.size());
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++)
            items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("itemsLeft", end < all.size());
        page.addProperty("totalCount", all.size());
        return page;
    }

    private static JsonArray ids(JsonArray units) {
        JsonArray result = new JsonArray();
        for (JsonElement item : units)
            result.add(str(item.getAsJsonObject(), "id"));
        return result;
    }

    static boolean contains(JsonArray array, String value) {
        if (array == null || value == null)
            return false;
        for (JsonElement item : array)
            if (value.equals(item.getAsString()))
                return true;
        return false;
    }

    /** The item of the array whose "id" is the given one, or null. */
    static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items)
            if (id != null && id.equals(str(item.getAsJsonObject(), "id")))
                return item.getAsJsonObject();
        return null;
    }

    static String str(JsonObject object, String key) {
        if (object == null)
            return null;
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static int compareDates(String a, String b) {
        Date first = parseDate(a);
        Date second = parseDate(b);
        long x = first == null ? 0 : first.getTime();
        long y = second == null ? 0 : second.getTime();
        return Long.compare(x, y);
    }

    /** Reads the server's UTC dates, with or without fraction, time or zone suffix. */
    static Date parseDate(String text) {
        if (isEmpty(text))
            return null;
        String value = text.trim().replaceAll("(Z|[+-]\\d{2}:?\\d{2})$", "").replaceAll("(\\.\\d{3})\\d+", "$1");
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // endregion
}
