// Stand-in backend: the account area. Password forgot / reset / change, the reset e-mail a user
// asks for, the due-soon reminder schedule, switching notification settings off, and a mailbox
// (GET mailbox?to=) that shows the e-mails the stand-in sent, as a mail catcher would.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AccountRoutes implements ApiRoutes.Area {
    private static final Pattern SIGNUP = Pattern.compile("signup/([^/]+)/(accept|invitation)");
    private static final Pattern SETUP_PROFILE = Pattern.compile("signup/setup/([^/]+)/profile");
    private static final Pattern PUSH_OR_EMAIL = Pattern.compile("settings/(push|email)/([A-Za-z-]+)");

    /** Calls that answer while a newer policy waits: the sign-in chain and the policies' own. */
    private static final java.util.Set<String> POLICY_FREE = new java.util.HashSet<>(java.util.Arrays.asList(
            "validation", "employee/me", "settings", "device", "terms-conditions/latest",
            "privacy-policy/accept", "privacy-policy/reject", "terms-conditions/accept", "terms-conditions/reject"));

    private static final java.util.Set<String> PROVIDERS = new java.util.HashSet<>(java.util.Arrays.asList("google", "microsoft", "adp"));
    /** ADP's sign-in page (an outside host, played by the test) and the app-side address it sends the code back to. */
    private static final String ADP_AUTHORIZE = "https://accounts.adp.com/auth/oauth/v2/authorize";
    private static final String ADP_REDIRECT = "https://workmates.example/adp/callback";

    private final BackendData data;

    AccountRoutes(BackendData data) {
        this.data = data;
    }

    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        JsonObject body = request.json();
        switch (request.method + " " + request.path) {
            case "POST password/forgot": {
                JsonObject employee = data.findEmployeeByEmail(BackendData.str(body, "email"));
                if (employee == null)
                    return ApiRoutes.error(404, "UserNotFound");
                sendResetLink(employee);
                return ApiRoutes.noContent();
            }
            case "POST password/reset/validate":
                return resetToken(body) != null ? ApiRoutes.noContent() : ApiRoutes.error(400, "InvalidToken");
            case "POST password/reset": {
                JsonObject reset = resetToken(body);
                if (reset == null)
                    return ApiRoutes.error(400, "InvalidToken");
                String password = BackendData.str(body, "newPassword");
                synchronized (data) {
                    JsonObject employee = data.findEmployee(BackendData.str(reset, "userId"));
                    if (password == null || password.equals(BackendData.str(employee, "password")))
                        return ApiRoutes.error(400, "NewPasswordSameAsCurrent");
                    employee.addProperty("password", password);
                    reset.addProperty("used", true);
                    JsonObject token = new JsonObject();
                    token.addProperty("token", data.openSession(employee));
                    return ApiRoutes.ok(token);
                }
            }
            case "POST signup/email": {
                String email = BackendData.str(body, "email");
                if (BackendData.isEmpty(email) || !email.contains("@"))
                    return ApiRoutes.error(400, "InvalidEmail");
                if (data.hasAccount(email))
                    return ApiRoutes.error(400, "UserExists");
                synchronized (data) {
                    JsonObject signup = find("signups", "email", email);
                    if (signup == null) {
                        signup = new JsonObject();
                        signup.addProperty("token", UUID.randomUUID().toString());
                        signup.addProperty("email", email);
                        signup.addProperty("signupFlow", "SelfSignup");
                        account().getAsJsonArray("signups").add(signup);
                    }
                    mail(email, "Verify your e-mail", "workmates://signup?token=" + BackendData.str(signup, "token"));
                }
                return ApiRoutes.noContent();
            }
            case "POST signup/oauth": {
                // a provider vouches for the e-mail: the sign-up starts at its profile step
                String email = BackendData.str(body, "email");
                if (!PROVIDERS.contains(BackendData.str(body, "provider")) || email == null
                        || !email.equalsIgnoreCase(signedInEmail(BackendData.str(body, "accessToken"))))
                    return ApiRoutes.error(400, "InvalidToken");
                if (data.hasAccount(email))
                    return ApiRoutes.error(400, "UserExists");
                synchronized (data) {
                    JsonObject signup = new JsonObject();
                    String token = UUID.randomUUID().toString();
                    signup.addProperty("token", token);
                    signup.addProperty("setupToken", token);
                    signup.addProperty("email", email);
                    signup.addProperty("signupFlow", BackendData.str(body, "provider"));
                    account().getAsJsonArray("signups").add(signup);
                    JsonObject result = new JsonObject();
                    result.addProperty("signupToken", token);
                    result.addProperty("tenantExists", true);
                    return ApiRoutes.ok(result);
                }
            }
            case "GET latest-terms-conditions/latest":
                synchronized (data) {
                    return find("signups", "setupToken", request.param("signupToken")) == null
                            ? ApiRoutes.error(404, "SignupUnavailable") : ApiRoutes.ok(data.get("termsConditions"));
                }
            case "GET signup/privacy-policy":
                return ApiRoutes.ok(data.get("privacyPolicy"));
            case "POST account/login/signup":
                synchronized (data) {
                    JsonObject signup = find("signups", "setupToken", BackendData.str(body, "signupToken"));
                    if (signup == null || !signup.has("firstName"))
                        return ApiRoutes.error(400, "SignupUnavailable");
                    JsonObject employee = data.findEmployeeByEmail(BackendData.str(signup, "email"));
                    if (employee == null) {
                        employee = new JsonObject();
                        employee.addProperty("id", "account-signup-" + (account().getAsJsonArray("signups").size() + data.root().getAsJsonArray("employees").size()));
                        employee.addProperty("email", BackendData.str(signup, "email"));
                        employee.add("firstName", signup.get("firstName"));
                        employee.add("lastName", signup.get("lastName"));
                        employee.addProperty("securityRole", "Employee");
                        employee.addProperty("accountStatus", "Active");
                        employee.addProperty("isActive", true);
                        employee.addProperty("leaveStatus", "Available");
                        employee.addProperty("startDate", BackendData.formatDate(new java.util.Date()));
                        employee.add("skillIds", new JsonArray());
                        employee.addProperty("privacyPolicyAcceptedVersion", data.root().getAsJsonObject("privacyPolicy").get("version").getAsInt());
                        employee.addProperty("updatedOn", BackendData.formatDate(new java.util.Date()));
                        data.root().getAsJsonArray("employees").add(employee);
                        signup.addProperty("status", "Completed");
                    }
                    JsonObject token = new JsonObject();
                    token.addProperty("token", data.openSession(employee));
                    return ApiRoutes.ok(token);
                }
            case "POST Account/login/oauth": {
                // the provider's token or code, in the form of the ID token it stands for
                String email = signedInEmail(BackendData.str(body, "accessToken"));
                JsonObject result = new JsonObject();
                String error = null;
                JsonObject employee = data.findEmployeeByEmail(email);
                if (!PROVIDERS.contains(BackendData.str(body, "provider")) || BackendData.isEmpty(BackendData.str(body, "androidAppId")))
                    error = "InvalidMobileApp";
                else if (employee == null)
                    error = "InvalidCredentials";
                else if (!employee.get("isActive").getAsBoolean())
                    error = "AccountInactive";
                if (error != null) {
                    result.addProperty("success", false);
                    result.addProperty("error", error);
                    return ApiRoutes.ok(result);
                }
                result.addProperty("token", data.openSession(employee));
                result.addProperty("success", true);
                return ApiRoutes.ok(result);
            }
            case "GET account/adp-authorization-url": {
                String app = request.param("clientApp"), type = request.param("clientType"), market = request.param("marketPlace");
                if (BackendData.isEmpty(app) || BackendData.isEmpty(type) || BackendData.isEmpty(market))
                    return ApiRoutes.error(400, "InvalidAdpClient");
                return ApiRoutes.ok(new JsonPrimitive(ADP_AUTHORIZE + "?response_type=code&client_id=workmates-" + app.toLowerCase()
                        + "&state=" + type + "-" + market + "&redirect_uri=" + java.net.URLEncoder.encode(ADP_REDIRECT, java.nio.charset.StandardCharsets.UTF_8)));
            }
            case "GET mailbox":
                return ApiRoutes.ok(mails(request.param("to")));
            default:
                break;
        }
        Matcher matcher = SIGNUP.matcher(request.path);
        if (matcher.matches() && !matcher.group(1).equals("setup")) {
            synchronized (data) {
                JsonObject signup = find("signups", "token", matcher.group(1));
                if (signup == null || signup.has("status"))
                    return ApiRoutes.error(404, "InvitationNotFound");
                if (request.method.equals("GET") && matcher.group(2).equals("accept")) {
                    JsonObject invite = new JsonObject();
                    invite.add("invitedEmail", signup.get("email"));
                    invite.add("signupFlow", signup.get("signupFlow"));
                    invite.add("invitationToken", signup.get("token"));
                    return ApiRoutes.ok(invite);
                }
                if (request.method.equals("PUT") && matcher.group(2).equals("invitation")) {
                    if (!body.has("isPrivacyPolicyAccepted") || !body.get("isPrivacyPolicyAccepted").getAsBoolean())
                        return ApiRoutes.error(400, "PrivacyPolicyNotAccepted");
                    signup.addProperty("setupToken", UUID.randomUUID().toString());
                    JsonObject setup = new JsonObject();
                    setup.add("setupToken", signup.get("setupToken"));
                    return ApiRoutes.ok(setup);
                }
            }
        }
        matcher = SETUP_PROFILE.matcher(request.path);
        if (matcher.matches() && request.method.equals("POST")) {
            synchronized (data) {
                JsonObject signup = find("signups", "setupToken", matcher.group(1));
                if (signup == null)
                    return ApiRoutes.error(404, "SignupUnavailable");
                if (BackendData.isEmpty(BackendData.str(body, "firstName")) || BackendData.isEmpty(BackendData.str(body, "lastName")))
                    return ApiRoutes.error(400, "InvalidProfile");
                signup.addProperty("firstName", BackendData.str(body, "firstName"));
                signup.addProperty("lastName", BackendData.str(body, "lastName"));
                return ApiRoutes.noContent();
            }
        }
        return null;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        JsonObject me = request.employee;
        JsonObject body = request.json();
        switch (request.method + " " + request.path) {
            case "POST password/change":
                synchronized (data) {
                    JsonObject employee = data.findEmployee(BackendData.str(me, "id"));
                    if (!BackendData.str(employee, "password").equals(BackendData.str(body, "oldPassword")))
                        return ApiRoutes.error(403, "Forbidden");
                    String password = BackendData.str(body, "newPassword");
                    if (BackendData.isEmpty(password) || password.equals(BackendData.str(employee, "password")))
                        return ApiRoutes.error(400, "NewPasswordSameAsCurrent");
                    employee.addProperty("password", password);
                    return ApiRoutes.noContent();
                }
            case "POST privacy-policy/reject":
            case "POST terms-conditions/reject":
                synchronized (data) {
                    me.addProperty(request.path.startsWith("privacy") ? "privacyPolicyRejectedOn" : "termsConditionsRejectedOn",
                            BackendData.formatDate(new java.util.Date()));
                    data.endSession(request.token);
                }
                return ApiRoutes.noContent();
            case "POST employee/me/reset-password":
                sendResetLink(me);
                return ApiRoutes.noContent();
            case "PUT settings/task/due-soon-reminders": {
                String time = BackendData.str(body, "notificationTime");
                String days = BackendData.str(body, "repeatedDays");
                if (time == null || !time.matches("\\d{1,2}:\\d{2}:\\d{2}") || days == null || !days.matches("[1-9]\\d*"))
                    return ApiRoutes.error(400, "InvalidSchedule");
                data.updateSetting(me, "task", "dueSoonReminderNotificationTime", new JsonPrimitive(time));
                data.updateSetting(me, "task", "dueSoonRepeatedReminderRepeatedDays", new JsonPrimitive(days));
                return ApiRoutes.noContent();
            }
            default:
                break;
        }
        Matcher matcher = PUSH_OR_EMAIL.matcher(request.path);
        if (matcher.matches() && request.method.equals("DELETE")) {
            data.updateSetting(me, matcher.group(1), ApiRoutes.camelCase(matcher.group(2)), new JsonPrimitive(false));
            return ApiRoutes.noContent();
        }
        return null;
    }

    /**
     * 406 while the employee has accepted an older privacy policy or terms than the ones in force
     * (the app then asks to accept them), or null.
     */
    static ApiRoutes.Response policyGate(BackendData data, ApiRoutes.Request request) {
        if (POLICY_FREE.contains(request.path))
            return null;
        synchronized (data) {
            if (outdated(data, request.employee, "privacyPolicy"))
                return ApiRoutes.error(406, "NewPublishedPrivacyPolicy");
            if (outdated(data, request.employee, "termsConditions"))
                return ApiRoutes.error(406, "NewPublishedTermsAndConditions");
        }
        return null;
    }

    private static boolean outdated(BackendData data, JsonObject employee, String policyKey) {
        JsonElement accepted = employee.get(policyKey + "AcceptedVersion");
        return accepted != null && accepted.getAsInt() < data.root().getAsJsonObject(policyKey).get("version").getAsInt();
    }

    /**
     * The e-mail a provider's ID token was issued for: its middle part is the base64url JSON of
     * its claims ("email", or Microsoft's "preferred_username"); the signature is not checked here.
     */
    private static String signedInEmail(String idToken) {
        String[] parts = idToken == null ? new String[0] : idToken.split("\\.");
        if (parts.length != 3)
            return null;
        try {
            JsonObject claims = com.google.gson.JsonParser.parseString(new String(
                    java.util.Base64.getUrlDecoder().decode(parts[1]), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("email") ? BackendData.str(claims, "email") : BackendData.str(claims, "preferred_username");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Mails the employee a password link (the host the app's link handling routes) with a new one-time reset token. */
    private void sendResetLink(JsonObject employee) {
        String token = UUID.randomUUID().toString();
        synchronized (data) {
            JsonObject reset = new JsonObject();
            reset.addProperty("userId", BackendData.str(employee, "id"));
            reset.addProperty("token", token);
            resets().add(reset);
            mail(BackendData.str(employee, "email"), "Reset your password",
                    "workmates://password?userId=" + BackendData.str(employee, "id") + "&token=" + token);
        }
    }

    private void mail(String to, String subject, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("link", link);
        account().getAsJsonArray("mails").add(mail);
    }

    /** The entry of the account data's list whose field has the value, or null. */
    private JsonObject find(String list, String field, String value) {
        for (JsonElement item : account().getAsJsonArray(list))
            if (value != null && value.equalsIgnoreCase(BackendData.str(item.getAsJsonObject(), field)))
                return item.getAsJsonObject();
        return null;
    }

    /** The unused reset of the body's userId and token, or null. */
    private JsonObject resetToken(JsonObject body) {
        synchronized (data) {
            for (JsonElement item : resets()) {
                JsonObject reset = item.getAsJsonObject();
                if (!reset.has("used") && BackendData.str(reset, "userId").equals(BackendData.str(body, "userId"))
                        && BackendData.str(reset, "token").equals(BackendData.str(body, "token")))
                    return reset;
            }
            return null;
        }
    }

    private JsonArray mails(String to) {
        JsonArray result = new JsonArray();
        synchronized (data) {
            for (JsonElement mail : account().getAsJsonArray("mails"))
                if (to == null || to.equalsIgnoreCase(BackendData.str(mail.getAsJsonObject(), "to")))
                    result.add(mail.deepCopy());
        }
        return result;
    }

    private JsonArray resets() {
        return account().getAsJsonArray("passwordResets");
    }

    private JsonObject account() {
        return data.root().getAsJsonObject("account");
    }
}
