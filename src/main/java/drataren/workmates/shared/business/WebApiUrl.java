/*
 * Builds the absolute URL strings the app sends to its web API and its resource host, one static
 * method per endpoint. Each method joins one of two base URLs with a path and, for some, query
 * parameters, so no instance or mutable state is involved. Both bases are read from system
 * properties once, when the class loads, and the path constants are written to follow them without
 * a leading slash. Paged and synced requests share three private helpers: one opens a query with
 * order, referent, page and included ids; one appends page index, size and last-sync to a query
 * that is already open; one opens a query for change detection. Identifiers are inserted with
 * String.format, concat or StringBuilder, and only some values are passed through an encoding
 * helper first.
 */
package drataren.workmates.shared.business;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.model.AdpSystemType;
import drataren.workmates.account.model.AdpType;
import drataren.workmates.account.model.MarketType;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.task.taskList.models.SyncTaskListParam;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;

/**
 * Holds only static constants and static methods, so callers use it without creating an instance.
 */
public class WebApiUrl {
    /**
     * Read once from the system property api.resource when the class is initialized, with the
     * shown default as fallback. Because the field is static final, setting the property later has
     * no effect. Resource, stream, crop, attachment and plain image URLs are built on it.
     */
    public static final String RESOURCE_BASE_URL = System.getProperty("api.resource", "https://api.hrcloud.com/api/v6.3/resource/");
    /**
     * Read once from the system property api.root at class initialization, with the default ending
     * in a slash. All API endpoint methods prepend it, so the path constants below start without
     * one.
     */
    public static final String WEB_API_ROOT = System.getProperty("api.root", "https://api.hrcloud.com/api/v6.3/");

    /**
     * Paths relative to WEB_API_ROOT; those containing %s are templates filled by String.format in
     * argument order, e.g. UPDATE_PROFILE with "7" gives employee/7.
     */
    private static final String LOGIN = "Account/Login";
    private static final String OAUTHENTICATION = "Account/login/oauth";
    private static final String OAUTH_SIGNUP = "signup/oauth";
    private static final String PROFILE = "employee/me";
    private static final String ALL_EMPLOYEE = "employee";
    private static final String DEVICE = "device";
    private static final String RESET_PASSWORD = "employee/me/reset-password";
    private static final String REACTION = "reaction";
    private static final String REACTION_UNREACT = "reaction/unreact";
    private static final String ALL_POST = "workmates-post";
    private static final String POST_BY_ID = "workmates-post";
    private static final String EMPLOYEE_POSTS = "employee-post";
    private static final String EMPLOYEE_PROFILE_SPOTLIGHT = "employee/%s/spotlight";
    private static final String EMPLOYEE_LIST = "workmates-list/employee-list";
    private static final String EMPLOYEE_LIST_EMPLOYEES = "workmates-list/employee-list/%s/employees";
    private static final String EMPLOYEE_LIST_ADD_EMPLOYEES = "workmates-list/employee-list/%s/employee";
    private static final String EMPLOYEE_LIST_REMOVE_EMPLOYEES = "workmates-list/employee-list/%s/employee";
    private static final String REQUEST_FORGOT_PASSWORD = "password/forgot";
    private static final String UPDATE_PASSWORD = "password/reset";
    private static final String VALIDATE_UPDATE_PASSWORD = "password/reset/validate";
    private static final String CHANGE_PASSWORD = "password/change";
    private static final String POINTS_LIMIT = "kudos/points-limit";
    private static final String UPDATE_PROFILE = "employee/%s";
    private static final String UPDATE_PROFILE_PICTURE = "employee/%s/picture";
    private static final String TERM_CONDITION = "terms-conditions/latest";
    private static final String PRIVACY_POLICY = "signup/latest-privacy-policy";
    private static final String ACCEPT_TERM_CONDITION = "terms-conditions/accept";
    private static final String REJECT_TERM_CONDITION = "terms-conditions/reject";
    private static final String ACCEPT_PRIVACY_POLICY = "privacy-policy/accept";
    private static final String REJECT_PRIVACY_POLICY = "privacy-policy/reject";
    private static final String SIGNUP_LOGIN = "account/login/signup";
    private static final String EMPLOYEE_DEFAULT_PICTURE = "employee/%s/picture";
    private static final String CHECK_SIGNUP = "signup/setup";
    private static final String COMPANY_INFO = "signup/setup/%s/company";
    private static final String SIGN_UP_CREATE_PROFILE = "signup/setup/%s/profile";
    private static final String SIGN_UP_UPLOAD_PROFILE_IMAGE = "signup/setup/%s/profile/picture";
    private static final String CREATE_POST = "workmates-post";
    private static final String REMOVE_POST = "workmates-post";
    private static final String UPDATE_CHAT_CHANNEL_NAME = "chat/%s";
    private static final String CREATE_CHAT_USER = "chat/createAccessTokens";
    private static final String TASK_STATUS = "task/taskStatus";
    private static final String TIME_OFF = "time-off";
    private static final String TIME_OFF_LEAVE = "time-off/who-is-out-of-office";
    private static final String LEAVE_STATUS = "leave-status";
    private static final String SOCIAL_POST_COMMENT = "workmates-post/%s/comment";
    private static final String SOCIAL_GET_NOTIFICATION = "notification";
    private static final String SOCIAL_MARK_SEEEN_NOTIFICATION = "notification/mark-seen";
    private static final String SOCIAL_ALL_READ_NOTIFICATION = "notification/mark-read";
    private static final String SOCIAL_GET_NOTIFICATION_REPORT = "notification/report";
    private static final String ARTICLE_DETAILS = "article-details";
    private static final String SOCIAL_POST_LIKE_COMMENT = "workmates-post/%s/comment/%s/like";
    private static final String SOCIAL_POST_COMMENT_DETAIL = "workmates-post/%s/comment/%s";
    /**
     * Starts with a slash because it is appended after group/{id} rather than directly after the
     * base.
     */
    private static final String GROUP_MEMBERS = "/members";
    private static final String SOCIAL_EVENT_ACTION = "workmates-post/%s/rsvp";
    private static final String TIME_OFF_CREATE = "time-off/create";
    /**
     * Carries its own query string, so the formatted value lands as the refreshAccessToken
     * parameter.
     */
    private static final String CHAT_SETTINGS = "chat/settings?refreshAccessToken=%s";
    private static final String WALLET_TRANSACTION = "employee/me/wallet/transaction";
    private static final String REDEEM_GIFT = "reward/gift-card";
    private static final String REWARD_COWORKER = "reward/co-worker";
    private static final String EMPLOYEE_WALLET = "employee/me/wallet";
    private static final String EMPLOYEE_ADMIN_CHANGE_ROLE = "employee/%s/role";
    private static final String EMPLOYEE_ADMIN_RESET_PASSWORD = "employee/%s/reset-password";
    private static final String EMPLOYEE_ADMIN_CHANGE_STATUS = "employee/%s/status";
    private static final String EMPLOYEE_ADMIN_RESEND_ACTIVATION = "employee/%s/resend-activation";
    private static final String EMPLOYEES_INVITE = "Directory/InviteEmployees";
    private static final String EMPLOYEES_INVITE_TRAIL_PLAN = "invitation/inviteEmployees";
    private static final String FILTER_INVITATION = "invitation/filter-eligible-emails";
    private static final String WALLET_TRANSACTION_DETAIL = "employee/me/wallet/transaction/%s";
    private static final String BRAND_CATALOG = "reward/catalog";
    private static final String COREHR_PRESENT = "Directory/iscorehrpresent";
    private static final String GROUP = "group";
    private static final String GROUP_ACTION = "group/%s/member";
    private static final String GROUP_COLOR = "group/colors";
    private static final String GROUP_EXISTS = "group/exists";
    private static final String CREATE_COOKIE = "cookie/create";
    private static final String CALENDAR_URL = "calendar/url";
    private static final String INBOX_ACCESS_TOKEN = "inbox/accessToken";
    private static final String TASK_WIDGET = "dashboard/my-tasks-widget";
    private static final String TASK = "task";
    private static final String TIME_OFF_DETAIL = "time-off/%s";
    private static final String SIGNUP_TERM_CONDITION = "latest-terms-conditions/latest";
    private static final String ADP_AUTHORIZATION = "account/adp-authorization-url";
    private static final String SIGNUP_EMAIL = "signup/email";
    private static final String INVITE_LINK = "signup/public-invitation";
    private static final String TIME_OFF_BALANCE = "employee-time-off-balance";
    private static final String CALENDAR_EVENT = "employee/%s/calendar";
    private static final String GET_KUDOS_BADGE = "kudos/badge";
    private static final String REACTION_REACTORS = "reaction/reactors";
    private static final String GET_KUDOS_BADGE_IMAGE = "kudos/badge/%s/image";
    private static final String ATTACHMENT = "attachment";
    private static final String EMPLOYEE_MANAGERS = "employee/%s/eligible-managers";
    private static final String SETTINGS = "settings";
    private static final String MONITORING_METRIC = "monitoring/metric";
    /**
     * Ends in ?email= so the address can be appended directly after it.
     */
    private static final String USER_EXISTS = "account?email=";

    //Notification endpoints.
    private static final String SETTINGS_PUSH_NOTIFICATIONS_CHATS = "settings/push/chats";
    /**
     * Each push and email settings path here is returned, appended to WEB_API_ROOT unchanged, by
     * its own getter near the end of the class.
     */
    private static final String SETTINGS_PUSH_NOTIFICATIONS_MENTIONS = "settings/push/mentions";
    private static final String SETTINGS_PUSH_NOTIFICATIONS_COMMENTS = "settings/push/comments";
    private static final String SETTINGS_PUSH_NOTIFICATIONS_REACTIONS = "settings/push/reactions";
    private static final String SETTINGS_DUE_TASK_REMINDER = "settings/push/due-soon-reminders";
    private static final String SETTINGS_NEW_TASKS = "settings/push/new-tasks";
    private static final String SETTINGS_UPDATE_TASK_STATUS = "settings/push/updated-task-status";
    private static final String SETTINGS_EMAIL_NOTIFICATIONS_FEED = "settings/email/feed-notifications";
    private static final String SETTINGS_EMAIL_NOTIFICATIONS_WEEKLY_DIGEST = "settings/email/weekly-digest";
    private static final String SET_SETTINGS_DUE_TASK_REMINDER = "settings/task/due-soon-reminders";

    public static String getLoginUrl() {
        return WEB_API_ROOT.concat(LOGIN);
    }

    /**
     * String.format writes the id's text into the template, so employeeId "42" gives WEB_API_ROOT
     * + employee/42; a null id is written as the text null rather than throwing.
     */
    public static String getUpdateProfileUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(UPDATE_PROFILE, employeeId));
    }

    public static String getOAuthenticationUrl() {
        return WEB_API_ROOT.concat(OAUTHENTICATION);
    }

    public static String getOauthSignUpUrl() {
        return WEB_API_ROOT.concat(OAUTH_SIGNUP);
    }

    public static String getProfileUrl() {
        return WEB_API_ROOT.concat(PROFILE);
    }

    /**
     * With no date the call falls through to getAllEmployeeUrl, which asks for page=all. With a
     * date it adds updatedAfter, formatted by DateTimeHelper.toServerFormatWithFraction, and still
     * asks for page=all, so only changed employees are requested but all of them in one response.
     */
    public static String getUpdatedEmployeeListUrl(Date date) {
        if (date == null) return getAllEmployeeUrl();
        return WEB_API_ROOT.concat(ALL_EMPLOYEE)
                .concat("?updatedAfter=").concat(DateTimeHelper.toServerFormatWithFraction(date)).concat("&page=all");
    }

    /**
     * Same pattern as getUpdatedEmployeeListUrl for the employee/skills sub-path, except the
     * no-date case is built inline as employee/skills?page=all instead of delegating.
     */
    public static String getUpdateEmployeeSkillUrl(Date date) {
        if (date == null) return WEB_API_ROOT.concat(ALL_EMPLOYEE)
                .concat("/skills").concat("?page=all");
        return WEB_API_ROOT.concat(ALL_EMPLOYEE)
                .concat("/skills").concat("?updatedAfter=")
                .concat(DateTimeHelper.toServerFormatWithFraction(date)).concat("&page=all");
    }

    /**
     * Same pattern again for employee/permissions: no date gives page=all alone, a date adds
     * updatedAfter before page=all.
     */
    public static String getUpdatedEmployeePermissionUrl(Date date) {
        if (date == null)
            return WEB_API_ROOT.concat(ALL_EMPLOYEE).concat("/permissions?page=all");
        return WEB_API_ROOT.concat(ALL_EMPLOYEE).concat("/permissions?updatedAfter=")
                .concat(DateTimeHelper.toServerFormatWithFraction(date)).concat("&page=all");
    }

    /**
     * Requests one numbered page instead of all, e.g. page 3 with id "e9" gives
     * employee?page=3&referentid=e9. Only null skips referentid; an empty string still writes an
     * empty referentid parameter.
     */
    public static String getPagingEmployeeListUrl(String includeEmployeeId, int page) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT).append(ALL_EMPLOYEE).append("?page=").append(page);
        if (includeEmployeeId != null)
            url.append("&referentid=").append(includeEmployeeId);

        return url.toString();
    }

    /**
     * Same shape as getPagingEmployeeListUrl under employee/skills, with the same null-only check
     * on the referent.
     */
    public static String getPagingEmployeeSkillUrl(String includeEmployeeId, int page) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT).append(ALL_EMPLOYEE).append("/skills").append("?page=").append(page);
        if (includeEmployeeId != null)
            url.append("&referentid=").append(includeEmployeeId);

        return url.toString();
    }

    /**
     * Same shape as getPagingEmployeeListUrl under employee/permissions.
     */
    public static String getPagingEmployeePermissionUrl(String includeEmployeeId, int page) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT).append(ALL_EMPLOYEE).append("/permissions")
        .append("?page=").append(page);
        if (includeEmployeeId != null)
            url.append("&referentid=").append(includeEmployeeId);

        return url.toString();
    }

    /**
     * Returns null for a null path instead of building a URL, so callers must handle a null
     * result; any other path is appended to RESOURCE_BASE_URL as it is.
     */
    public static String getPeopleImageUrl(String imagePath) {
        return imagePath == null ? null : RESOURCE_BASE_URL.concat(imagePath);
    }

    /**
     * Built on the API root, not the resource host. fullName passes through
     * StringHelper.encodeUTF8 before it is placed in the query, while resourceId is added only for
     * a non-null imageUrl and is appended as given.
     */
    public static String getPeopleImageUrl(String employeeId, String imageUrl, String fullName) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT)
                .append("employee/").append(employeeId).append("/picture")
                .append("?fullName=").append(StringHelper.encodeUTF8(fullName));

        if (imageUrl != null)
            url.append("&resourceId=").append(imageUrl);

        return url.toString();
    }

    /**
     * A null or empty statusId is replaced by an empty string, leaving a trailing slash:
     * WEB_API_ROOT + leave-status/.
     */
    public static String getUpdateStatusUrl(String statusId) {
        return WEB_API_ROOT.concat(LEAVE_STATUS).concat("/")
                .concat(StringHelper.isEmpty(statusId) ? "" : statusId);
    }

    /**
     * The page argument is chosen here: an empty referentId or ascending order asks for page 20,
     * while a descending call with a referent passes -1, which the helper writes as page=all. For
     * example referentId "n5" with isDesc true gives
     * notification?order=newer&referentid=n5&page=all. deletedIds are passed as the helper's
     * includeIds, so their non-empty entries end up in an includeIds list.
     */
    public static String getAllNotification(String referentId, boolean isDesc, String...deletedIds) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT)
                .append(SOCIAL_GET_NOTIFICATION)
                .append(buildPaginationParams(
                        referentId,
                        StringHelper.isEmpty(referentId) || !isDesc ? 20 : -1,
                        isDesc,
                        deletedIds));

        return url.toString();
    }

    /**
     * Builds notification/{id}/read from literals rather than a constant; StringBuilder writes a
     * null notifyId as the text null.
     */
    public static String getMarkReadNotificationUrl(String notifyId) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT);
        url.append("notification").append("/").append(notifyId).append("/").append("read");

        return url.toString();
    }

    public static String getMarkSeenNotificationUrl() {
        return WEB_API_ROOT + SOCIAL_MARK_SEEEN_NOTIFICATION;
    }

    public static String getAllReadNotificationUrl() {
        return WEB_API_ROOT + SOCIAL_ALL_READ_NOTIFICATION;
    }

    public static String getNotificationReportUrl() {
        return WEB_API_ROOT + SOCIAL_GET_NOTIFICATION_REPORT;
    }

    /**
     * POST_BY_ID and REMOVE_POST hold the same path, so this method and getRemovePostUrl return
     * equal strings for one postId.
     */
    public static String getPostUrl(String postId) {
        return WEB_API_ROOT
                + POST_BY_ID
                + "/"
                + postId;
    }

    public static String getUpdateProfilePictureUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(UPDATE_PROFILE_PICTURE, employeeId));
    }

    public static String getEmployeeCurrentStatusUrl(String employeeId) {
        return WEB_API_ROOT + "employee/" + employeeId + "/leave-status";
    }

    public static String getRemovePostUrl(String postId) {
        return WEB_API_ROOT + REMOVE_POST + "/" + postId;
    }

    /**
     * The long listId is written through %s in decimal, so 42 gives
     * workmates-list/employee-list/42/employees.
     */
    public static String getEmployeesInListUrl(long listId) {
        return WEB_API_ROOT
                .concat(String.format(EMPLOYEE_LIST_EMPLOYEES, listId));
    }

    /**
     * EMPLOYEE_LIST_ADD_EMPLOYEES and EMPLOYEE_LIST_REMOVE_EMPLOYEES hold the same text, so this
     * method and getRemoveEmployeesFromListUrl return equal strings for one listId.
     */
    public static String getAddEmployeesToListUrl(long listId) {
        return WEB_API_ROOT
                .concat(String.format(EMPLOYEE_LIST_ADD_EMPLOYEES, listId));
    }

    public static String getRemoveEmployeesFromListUrl(long listId) {
        return WEB_API_ROOT
                .concat(String.format(EMPLOYEE_LIST_REMOVE_EMPLOYEES, listId));
    }

    public static String getReactorsUrl(String postId) {
        return WEB_API_ROOT
                + REACTION_REACTORS + "/" + postId;
    }

    /**
     * USER_EXISTS already ends in ?email=, so the address is appended straight after it with no
     * encoding in this method.
     */
    public static String getUserExistUrl(String email) {
        return WEB_API_ROOT + USER_EXISTS + email;
    }

    public static String getCompanyUrl(String setupId) {
        return WEB_API_ROOT.concat(String.format(COMPANY_INFO, setupId));
    }

    /**
     * Extends getUploadResourceUrl, giving WEB_API_ROOT + resource/original-picture.
     */
    public static String getUploadOriginalResourceUrl() {
        return getUploadResourceUrl().concat("/original-picture");
    }

    /**
     * Each URL built here asks for the resource with the fixed values w=2048, h=2048 and mode=max.
     */
    public static String getResourceUrl(String resourceId) {
        return RESOURCE_BASE_URL
                + resourceId + "?w=2048&h=2048&mode=max";
    }

    public static String getVideoResourceUrl(String resourceId) {
        return RESOURCE_BASE_URL
                + "stream/" + resourceId;
    }

    /**
     * An empty or null crop returns the bare resource URL; otherwise the crop text is wrapped in
     * parentheses, e.g. crop "0,0,50,50" gives RESOURCE_BASE_URL + id + ?crop=(0,0,50,50).
     */
    public static String getCropResourceUrl(String resourceId, String crop) {
        if (StringHelper.isEmpty(crop))
            return RESOURCE_BASE_URL + resourceId;
        return RESOURCE_BASE_URL + resourceId + "?crop=(" + crop + ")";
    }

    public static String getSignUpProfileUrl(String setupId) {
        return WEB_API_ROOT.concat(String.format(SIGN_UP_CREATE_PROFILE, setupId));
    }

    /**
     * The email is placed as a path segment after signup/setup/, as passed.
     */
    public static String getCheckSignUpUrl(String email) {
        return WEB_API_ROOT + CHECK_SIGNUP + "/" + email;
    }

    public static String getSignUpImageUploadUrl(String setupId) {
        return WEB_API_ROOT.concat(String.format(SIGN_UP_UPLOAD_PROFILE_IMAGE, setupId));
    }

    /**
     * Starts from the one-argument overload and adds the shared pagination query, with parentId as
     * the referent and deletedIds as included ids. Post "p1", parent "c2", page 1 and order true
     * give workmates-post/p1/comment?order=newer&referentid=c2&page=1.
     */
    public static String getSocialPostCommentUrl(String postId, String parentId, int page, boolean order, String...deletedIds) {
        StringBuilder url = new StringBuilder(getSocialPostCommentUrl(postId));
        url.append(buildPaginationParams(parentId, page, order, deletedIds));
        return url.toString();
    }

    public static String getSocialPostCommentUrl(String postId) {
        return WEB_API_ROOT.concat(String.format(SOCIAL_POST_COMMENT, postId));
    }

    /**
     * The two %s slots are filled in argument order, post id first and comment id second;
     * getSocialPostCommentDetailUrl does the same without the trailing like segment.
     */
    public static String getSocialPostLikeUrl(String postId, String commentId) {
        return WEB_API_ROOT.concat(String.format(SOCIAL_POST_LIKE_COMMENT, postId, commentId));
    }

    public static String getSocialPostCommentDetailUrl(String postId, String commentId) {
        return WEB_API_ROOT.concat(String.format(SOCIAL_POST_COMMENT_DETAIL, postId, commentId));
    }

    public static String getSocialEventActionUrl(String postId) {
        return WEB_API_ROOT.concat(String.format(SOCIAL_EVENT_ACTION, postId));
    }

    /**
     * The url value is appended exactly as passed after ?url=, with no encoding in this method.
     */
    public static String getLoadArticleDetailsUrl(String url) {
        return WEB_API_ROOT + ARTICLE_DETAILS + "?url=" + url;
    }

    /**
     * order true writes newer and false writes older. referentid and twitterReferentId are added
     * only for non-empty values and page only when positive, so author "a1", page 2 and order
     * false give employee-post?authorId=a1&order=older&page=2, while page 0 leaves paging out.
     */
    public static String getEmployeePostsUrl(String authorId, String referentId, String twitterId, int page, boolean order) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT)
                .append(EMPLOYEE_POSTS)
                .append("?authorId=").append(authorId)
                .append("&order=").append(order ? "newer" : "older");

        if (!StringHelper.isEmpty(referentId))
            url.append("&referentid=").append(referentId);
        if (!StringHelper.isEmpty(twitterId))
            url.append("&twitterReferentId=").append(twitterId);
        if (page > 0)
            url.append("&page=").append(page);

        return url.toString();
    }

    /**
     * pinned=true comes first and authorId follows; concat throws NullPointerException for a null
     * authorId.
     */
    public static String getPinnedEmpPost(String authorId) {
        return WEB_API_ROOT.concat(EMPLOYEE_POSTS)
                .concat("?pinned=true").concat("&authorId=")
                .concat(authorId);
    }

    public static String getEligibleManagersUrl(String receiverId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_MANAGERS, receiverId));
    }

    /**
     * leaveId fills the employee slot of employee/%s/calendar, and both dates are appended as
     * ready-made strings with no formatting here.
     */
    public static String getCalendarEventsUrl(String leaveId, String fromDate, String toDate) {
        return WEB_API_ROOT.concat(String.format(CALENDAR_EVENT, leaveId))
                + "?fromDate=" + fromDate + "&toDate=" + toDate;
    }

    public static String getUpdateChatChannelNameUrl(String id) {
        return WEB_API_ROOT.concat(String.format(UPDATE_CHAT_CHANNEL_NAME, id));
    }

    /**
     * Always asks for the badge image with format=png.
     */
    public static String getKudosBadgeImageUrl(String id) {
        return WEB_API_ROOT.concat(String.format(GET_KUDOS_BADGE_IMAGE, id))
                .concat("?format=png");
    }

    /**
     * Builds the template employee/%s from ALL_EMPLOYEE at call time before formatting, so id "8"
     * gives employee/8.
     */
    public static String getEmployeeByIdUrl(String id) {
        return WEB_API_ROOT.concat(String.format(ALL_EMPLOYEE.concat("/%s"), id));
    }

    /**
     * Registering and unregistering share the device path; unregistering adds the device id as a
     * final segment.
     */
    public static String getUnRegisterDeviceUrl(String deviceId) {
        return WEB_API_ROOT + DEVICE + "/" + deviceId;
    }

    public static String getRegisterDeviceUrl() {
        return WEB_API_ROOT + DEVICE;
    }

    /**
     * leaveAfter is taken as an already formatted string, and the request always asks for
     * page=all.
     */
    public static String getPeopleLeaveUrl(String leaveAfter) {
        return WEB_API_ROOT + LEAVE_STATUS
                + "?leavesAfter=" + leaveAfter
                + "&page=all";
    }

    /**
     * Uses the same leave-status collection as getUpdateStatusUrl, but appends the status as given
     * without the empty-string substitution.
     */
    public static String getLeaveStatusDetailUrl(String status) {
        return WEB_API_ROOT + LEAVE_STATUS + "/" + status;
    }

    public static String getUpdateSpotlightUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_PROFILE_SPOTLIGHT, employeeId));
    }

    public static String getResetPasswordUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_RESET_PASSWORD, employeeId));
    }

    public static String getChangeRoleUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_CHANGE_ROLE, employeeId));
    }

    public static String getChangeStatusUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_CHANGE_STATUS, employeeId));
    }

    public static String getResendActivationUrl(String employeeId) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_ADMIN_RESEND_ACTIVATION, employeeId));
    }

    public static String getFilterInvitationUrl() {
        return WEB_API_ROOT.concat(FILTER_INVITATION);
    }

    public static String getAllRedeemBrandsUrl() {
        return WEB_API_ROOT.concat(BRAND_CATALOG);
    }

    public static String getRedeemGiftUrl() {
        return WEB_API_ROOT.concat(REDEEM_GIFT);
    }

    public static String getRewardCoworker() {
        return WEB_API_ROOT.concat(REWARD_COWORKER);
    }

    public static String getEmployeeWalletUrl() {
        return WEB_API_ROOT.concat(EMPLOYEE_WALLET);
    }

    /**
     * A negative pageIndex is replaced with 20 before it is written, while 0 and positive values
     * are used as given; e.g. -1 gives ?page=20. With a date, isAfter picks the after or before
     * parameter, e.g. isAfter false adds &before= followed by the server-format time.
     */
    public static String getEmployeeWalletTransactionUrl(Date transactionDate, boolean isAfter, int pageIndex) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT.concat(WALLET_TRANSACTION))
                .append("?page=").append(pageIndex < 0 ? 20 : pageIndex);

        if (transactionDate != null)
            url.append("&").append(isAfter ? "after=" : "before=")
                    .append(DateTimeHelper.toServerFormatWithFraction(transactionDate));
        return url.toString();
    }

    public static String getWalletTransactionDetailUrl(String id) {
        return WEB_API_ROOT.concat(String.format(WALLET_TRANSACTION_DETAIL, id));
    }

    /**
     * fullName must be non-null because replaceAll is called on it. Every run of whitespace is
     * removed, so "Ann  Lee" becomes fn=AnnLee, and the result is not encoded.
     */
    public static String getEmployeeDefaultPictureUrl(String id, String fullName) {
        return WEB_API_ROOT.concat(String.format(EMPLOYEE_DEFAULT_PICTURE, id)).concat("?").concat("fn=")
                .concat(fullName.replaceAll("\\s+",""));
    }

    /**
     * ids is passed as the referent of buildPaginationParams, which opens the query with ?order,
     * so the search and member parameters can follow with &. isInclude chooses between
     * includeMemberId and excludeMemberId, and exactly one of them is added on every call. A
     * non-null searchTxt is passed through UrlHelper.encodeURL.
     */
    public static String getSearchGroupUrl(String searchTxt, String employeeId, boolean isInclude,
                                           String ids, int pageIndex, boolean isNewer) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT.concat(GROUP));
        url.append(buildPaginationParams(ids, pageIndex, isNewer));
        url.append(String.format("&searchTerm=%s", searchTxt == null ? null : UrlHelper.encodeURL(searchTxt)));
        if (isInclude) url.append(String.format("&includeMemberId=%s", employeeId));
        else url.append(String.format("&excludeMemberId=%s", employeeId));
        return url.toString();
    }

    public static String getGroupActionUrl(String groupId) {
        return WEB_API_ROOT.concat(String.format(GROUP_ACTION, groupId));
    }

    public static String getAllGroupColorUrl() {
        return WEB_API_ROOT.concat(GROUP_COLOR);
    }

    public static String getGroupDetailsUrl(String groupId) {
        // getGroupDetailsUrl, editGroup and deleteGroupUrl all produce group/{id}. The latter two
        // use String.concat, which throws NullPointerException for a null id, while this method's
        // String.format writes null as text.
        return WEB_API_ROOT.concat(GROUP).concat(String.format("/%s", groupId));
    }

    /**
     * GROUP_MEMBERS supplies its own leading slash, giving group/{id}/members.
     */
    public static String updateGroupMembers(String channelId) {
        return WEB_API_ROOT.concat(GROUP).concat(String.format("/%s", channelId))
                .concat(GROUP_MEMBERS);
    }

    /**
     * name is formatted in without encoding; excludeGroupId is appended only for a non-empty
     * excludeId, so name "Ops" with no exclude gives group/exists?name=Ops.
     */
    public static String isGroupExists(String name, String excludeId) {
        return WEB_API_ROOT.concat(GROUP_EXISTS).concat("?")
                .concat(String.format("name=%s", name))
                .concat(StringHelper.isEmpty(excludeId) ? "" :
                        String.format("&excludeGroupId=%s", excludeId));
    }

    public static String createGroup() { return WEB_API_ROOT.concat(GROUP); }

    public static String editGroup(String groupId) {
        return WEB_API_ROOT.concat(GROUP).concat("/").concat(groupId);
    }

    /**
     * Writes the full group/{id}/membership/action/leave path in one template instead of building
     * on GROUP.
     */
    public static String leaveGroupUrl(String groupId) {
        return WEB_API_ROOT + String.format("group/%s/membership/action/leave",
                groupId);
    }

    public static String deleteGroupUrl(String groupId) {
        return WEB_API_ROOT.concat(GROUP).concat("/").concat(groupId);
    }

    /**
     * isRefresh becomes the text true or false inside the query carried by CHAT_SETTINGS, e.g.
     * chat/settings?refreshAccessToken=true.
     */
    public static String getChatSettingsUrl(boolean isRefresh) {
        return WEB_API_ROOT + String.format(CHAT_SETTINGS, String.valueOf(isRefresh));
    }

    /**
     * Attachments are read from the resource host, while uploading and deleting them goes through
     * task paths on WEB_API_ROOT.
     */
    public static String getAttachmentUrl(String attachmentId) {
        return RESOURCE_BASE_URL
                .concat(ATTACHMENT)
                .concat("/")
                .concat(attachmentId);
    }

    /**
     * Gives task/{taskId}/resource; concat throws NullPointerException for a null taskId.
     */
    public static String getUploadAttachmentUrl(String taskId) {
        return WEB_API_ROOT
                .concat(TASK)
                .concat("/")
                .concat(taskId)
                .concat("/resource");
    }

    /**
     * getDeleteAttachmentUrl and getTaskAttachmentUrl build the identical
     * task/{taskId}/resource/{attachmentId} string.
     */
    public static String getDeleteAttachmentUrl(String taskId, String attachmentId) {
        return WEB_API_ROOT
                .concat(TASK)
                .concat("/")
                .concat(taskId)
                .concat("/resource/")
                .concat(attachmentId);
    }

    /**
     * parameter and its filterValue are read directly, so both must be non-null. The query always
     * opens with taskStatus, which lets the pagination overload, whose text starts with &, be
     * appended after it.
     */
    public static String getTaskUrl(SyncTaskListParam parameter) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT)
                .append(TASK);

        // taskStatus is written as given, with no encoding or null check.
        url.append("?taskStatus=").append(parameter.filterValue.taskStatus);

        // This overload always writes pageIndex, even 0, adds pageSize only when positive and
        // lastSync only when a date is set.
        String paginationParams = buildPaginationParams(parameter.pageIndex, parameter.pageSize, parameter.lastSyncDate);

        if (!StringHelper.isEmpty(paginationParams)) {
            url.append(paginationParams);
        }

        // Only the search text is encoded, through UrlHelper.encodeURL; the boolean flags are
        // written as true or false.
        if (!StringHelper.isEmpty(parameter.filterValue.searchText)) {
            url.append("&search=").append(UrlHelper.encodeURL(parameter.filterValue.searchText));
        }

        url.append("&isMyTask=").append(parameter.filterValue.isMyTask);

        // Due-soon and past-due flags are sent only when the status equals TaskStatus.CURRENT as
        // text; any other status leaves both out.
        if (StringHelper.equals(parameter.filterValue.taskStatus, TaskStatus.CURRENT.toString())) {
            url.append("&isDueSoon=").append(parameter.filterValue.isDueSoon);
            url.append("&isPastDue=").append(parameter.filterValue.isPastDue);
        }

        url.append("&isApproval=").append(parameter.filterValue.isApproval);

        // Each application type contributes its description with space characters removed, joined
        // by commas through TextUtils.join; descriptions "A B" and "C" give &applications=AB,C. A
        // null or empty collection adds nothing.
        if (parameter.filterValue.appTypes != null && parameter.filterValue.appTypes.size() > 0) {
            String[] ids = new String[parameter.filterValue.appTypes.size()];
            int index = 0;
            for (ApplicationType appType : parameter.filterValue.appTypes) {
                ids[index++] = appType.getDescription().replace(" ", "");
            }

            url.append("&applications=").append(TextUtils.join(",", ids));
        }

        // Here detectChangesOnly depends only on the load type, unlike buildDetectParams, which
        // also requires a sync date.
        if (parameter.loadType == LoadType.LoadChange) {
            url.append("&detectChangesOnly=").append("true");
        }

        return url.toString();
    }

    public static String getTaskDetailUrl(String taskId) {
        return WEB_API_ROOT
                + TASK
                + "/"
                + taskId;
    }

    public static String getTaskAttachmentUrl(String taskId, String attachmentId) {
        return WEB_API_ROOT
                .concat(TASK)
                .concat("/")
                .concat(taskId)
                .concat("/resource/")
                .concat(attachmentId);
    }

    /**
     * A null enum still writes its parameter with an empty value, so all three keys are always
     * present; with all three null the query is ?clientApp=&clientType=&marketPlace=.
     */
    public static String getADPAuthorizationUrl(AdpType adpType, AdpSystemType clientType, MarketType marketType) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT)
                .append(ADP_AUTHORIZATION)
                .append("?clientApp=").append(adpType != null ? adpType.toString() : "")
                .append("&clientType=").append(clientType != null ? clientType.toString() : "")
                .append("&marketPlace=").append(marketType != null ? marketType.toString() : "");

        return url.toString();
    }

    /**
     * concat throws NullPointerException for a null token; any other token is appended without
     * encoding.
     */
    public static String getSignupTermConditionUrl(String token) {
        return WEB_API_ROOT.concat(SIGNUP_TERM_CONDITION).concat("?signupToken=").concat(token);
    }

    public static String getTimeOffDetailUrl(String id) {
        return WEB_API_ROOT.concat(String.format(TIME_OFF_DETAIL, id));
    }

    /**
     * The single-item organization paths take the id as a last segment, while getLocationUrl and
     * its siblings near the end list the whole collection with page=all.
     */
    public static String getMemberLocationUrl(String id) {
        return WEB_API_ROOT + "organization/locations/" + id;
    }

    public static String getMemberDivisionUrl(String id) {
        return WEB_API_ROOT + "organization/divisions/" + id;
    }

    public static String getMemberDepartmentUrl(String id) {
        return WEB_API_ROOT + "organization/departments/" + id;
    }

    public static String getKudosReceiverUrl(String id) {
        return WEB_API_ROOT.concat(String.format("kudos/receiver/%s", id));
    }

    public static String getViewProfileUrl(String id) {
        return WEB_API_ROOT.concat(String.format("employee/profile-url/%s", id));
    }

    /**
     * id is a path segment and the paging query follows it directly, so referent "k3", page 1 and
     * isNewer true give kudos/received-summary/{id}?order=newer&referentid=k3&page=1.
     */
    public static String getReceivedKudosUrl(String id, String referentId, boolean isNewer, int pageIndex) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT).append("kudos/received-summary/").append(id);
        url.append(buildPaginationParams(referentId, pageIndex, isNewer));

        return url.toString();
    }

    /**
     * Same shape as getReceivedKudosUrl under kudos/given-summary.
     */
    public static String getGivenKudosUrl(String id, String referentId, boolean isNewer, int pageIndex) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT).append("kudos/given-summary/").append(id);
        url.append(buildPaginationParams(referentId, pageIndex, isNewer));

        return url.toString();
    }

    /**
     * Builds workmates-post/{postId}/settings; getShareAppUrl below uses the same steps with
     * shared-external-app as the last segment.
     */
    public static String getPostSettingsUrl(String postId) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT);
        url.append("workmates-post/").append(postId).append("/").append("settings");

        return url.toString();
    }

    public static String getShareAppUrl(String postId) {
        StringBuilder url = new StringBuilder();
        url.append(WEB_API_ROOT);
        url.append("workmates-post/").append(postId).append("/").append("shared-external-app");

        return url.toString();
    }

    public static String getMandatoryReadUrl(String postId) {
        return WEB_API_ROOT.concat(String.format("mandatory-read-post/%s/read", postId));
    }

    public static String getMandatoryAnalyticUrl(String postId) {
        return WEB_API_ROOT.concat(String.format("mandatory-read-post/%s/analytic-url", postId));
    }

    public static String getFollowChannelUrl(String channelId) {
        return WEB_API_ROOT.concat(String.format("group/%s/follow-or-unfollow", channelId));
    }

    public static String getPendingRequestCountUrl(String channelId) {
        return WEB_API_ROOT.concat(String.format("group/%s/pending-request-count", channelId));
    }

    public static String getChannelSettingsUrl(String channelId) {
        return WEB_API_ROOT.concat(String.format("group/%s/settings-url", channelId));
    }

    public static String getChannelHistoryUrl(String channelId) {
        return WEB_API_ROOT.concat(String.format("group/%s/history-url", channelId));
    }

    /**
     * An empty or null referentId drops the groupId filter, leaving
     * workmates-post/private/pending-count.
     */
    public static String getPendingCountUrl(String referentId) {
        if (StringHelper.isEmpty(referentId))
            return WEB_API_ROOT.concat("workmates-post/private/pending-count");
        return WEB_API_ROOT.concat(String.format("workmates-post/private/pending-count?groupId=%s", referentId));
    }

    public static String getPendingMemberUrl(String groupId) {
        return WEB_API_ROOT.concat(String.format("group/%s/pending-membership", groupId));
    }

    /**
     * pageSize is always Integer.MAX_VALUE, written as 2147483647; an empty or null groupId drops
     * the groupId filter.
     */
    public static String getPendingPostUrl(String groupId) {
        if (StringHelper.isEmpty(groupId))
            return WEB_API_ROOT.concat(String.format("workmates-post/private/pending?pageSize=%s", Integer.MAX_VALUE));
        return WEB_API_ROOT.concat(String.format("workmates-post/private/pending?groupId=%s&pageSize=%s", groupId, Integer.MAX_VALUE));
    }

    public static String getPendingPostActionUrl(String postId) {
        return WEB_API_ROOT.concat(String.format("workmates-post/private/%s/approve-or-deny", postId));
    }

    public static String getPendingMemberActionUrl(String groupId) {
        return WEB_API_ROOT.concat(String.format("group/%s/membership/action/approve-or-deny", groupId));
    }

    public static String getRequestJoinChannelUrl(String channelId) {
        return WEB_API_ROOT.concat(String.format("group/%s/request/member", channelId));
    }

    /**
     * pageSize is joined with + and written in decimal; the home page methods below share this
     * shape with their own paths, the last one sending maximumDays instead of a page size.
     */
    public static String getAnnounceHomePageUrl(int pageSize) {
        return WEB_API_ROOT.concat("home-page/announcements-and-advocacies?pageSize=" + pageSize);
    }

    public static String getKudosHomePageUrl(int pageSize) {
        return WEB_API_ROOT.concat("home-page/kudos-posts?pageSize=" + pageSize);
    }

    public static String getPostHomePageUrl(int pageSize) {
        return WEB_API_ROOT.concat("home-page/latest-posts?pageSize=" + pageSize);
    }

    public static String getCompanyEventHomePageUrl(int pageSize) {
        return WEB_API_ROOT.concat("home-page/company-events?pageSize=" + pageSize);
    }

    public static String getEventHomePageUrl(int numberOfDay) {
        return WEB_API_ROOT.concat("home-page/birthdays-anniversaries?maximumDays=" + numberOfDay);
    }

    /**
     * searchText is formatted in as given, without encoding.
     */
    public static String getAllSkillUrl(String searchText) {
        return WEB_API_ROOT.concat(String.format("employee-skill-tag?searchTerm=%s", searchText));
    }

    /**
     * All three parts go through one format call, so employeeId "5" gives WEB_API_ROOT +
     * employee-time-off-balance?employeeId=5.
     */
    public static String getEmployeeBalanceUrl(String employeeId) {
        return String.format("%s%s?employeeId=%s", WEB_API_ROOT, TIME_OFF_BALANCE, employeeId);
    }

    public static String getTimeOffTypeUrl(String employeeId) {
        return WEB_API_ROOT.concat("time-off/time-off-type/visible-types") +
                "?employeeId=" + employeeId;
    }

    /**
     * year is converted with String.valueOf, so 2024 is written as 2024 with no grouping
     * separators.
     */
    public static String getAvailableDateUrl(String employeeId, int year) {
        return WEB_API_ROOT
                .concat(String.format("time-off/dates/pending-or-approved?employeeId=%s&year=%s",
                        employeeId, String.valueOf(year)));
    }

    public static String getCommentLikeUrl(String commentId) {
        return WEB_API_ROOT.concat(String.format("comment/%s/like", commentId));
    }

    public static String getApprovalTaskRequestUrl(String taskRequestId) {
        return WEB_API_ROOT.concat(String.format("task/%s/action", taskRequestId));
    }

    public static String getTimeOffRequestDetailUrl(String requestId) {
        return WEB_API_ROOT.concat(String.format("time-off/details/%s", requestId));
    }

    public static String getTimeOffRequestCancelUrl(String requestId) {
        return WEB_API_ROOT.concat(String.format("time-off/details/%s/cancel", requestId));
    }

    public static String getJobUrl(String jobId) {
        return WEB_API_ROOT.concat(String.format("job/%s/url", jobId));
    }

    public static String getApplicantUrl(String applicantId) {
        return WEB_API_ROOT.concat(String.format("applicant/%s/url", applicantId));
    }

    public static String getApplicantEmailUrl(String applicantId) {
        return WEB_API_ROOT.concat(String.format("applicant/%s/new-email-url", applicantId));
    }

    /**
     * buildDetectParams opens the query with ?pageIndex, so each filter below starts with &. A
     * non-null query is encoded by UrlHelper.encodeURL, while jobStatusIds is appended as given.
     */
    public static String getRecruitJobUrl(LoadType type, String query, String jobStatusIds, Date fromDate,
                                          Date toDate, int page, int pageSize, Date lastSyncDate) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_API_ROOT).append("job");
        sb.append(buildDetectParams(type, page, pageSize, lastSyncDate));

        if (query != null) {
            sb.append("&search=").append(UrlHelper.encodeURL(query));
        }

        if (jobStatusIds != null) {
            sb.append("&jobStatusIds=").append(jobStatusIds);
        }

        // The open-date range is sent only when both ends are set; one end alone is dropped. Each
        // date goes through DateTimeHelper.localToUtc and then a pattern with whole seconds and no
        // fraction, unlike lastSync.
        if (fromDate != null && toDate != null) {
            Date localToDate = DateTimeHelper.localToUtc(toDate);
            Date localFromDate = DateTimeHelper.localToUtc(fromDate);
            String fromDateStr = DateTimeHelper.format(localFromDate, "yyyy-MM-dd'T'HH:mm:ss");
            String toDateStr = DateTimeHelper.format(localToDate, "yyyy-MM-dd'T'HH:mm:ss");
            sb.append("&fromOpenOnDate=").append(fromDateStr)
                    .append("&toOpenOnDate=").append(toDateStr);
        }

        return sb.toString();
    }

    /**
     * Same order as getRecruitJobUrl: paging and sync first, then the optional job, search and
     * statuses filters, then two date ranges that each need both ends.
     */
    public static String getRecruitApplicantUrl(String jobId, LoadType type, String query, String statuses,
                                                Date fromAppliedDate, Date toAppliedDate,
                                                Date fromLastUpdatedDate, Date toLastUpdatedDate,
                                                int page, int pageSize, Date lastSyncDate) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_API_ROOT).append("applicant");
        sb.append(buildDetectParams(type, page, pageSize, lastSyncDate));

        if (jobId != null) {
            sb.append("&jobId=").append(jobId);
        }

        if (query != null) {
            sb.append("&search=").append(UrlHelper.encodeURL(query));
        }

        if (statuses != null) {
            sb.append("&statuses=").append(statuses);
        }

        // Both applied and last-updated ranges are converted with localToUtc and formatted to
        // whole seconds, the same way as the job open-date range.
        if (fromAppliedDate != null && toAppliedDate != null) {
            Date localToDate = DateTimeHelper.localToUtc(toAppliedDate);
            Date localFromDate = DateTimeHelper.localToUtc(fromAppliedDate);
            String fromDateStr = DateTimeHelper.format(localFromDate, "yyyy-MM-dd'T'HH:mm:ss");
            String toDateStr = DateTimeHelper.format(localToDate, "yyyy-MM-dd'T'HH:mm:ss");
            sb.append("&fromAppliedDate=").append(fromDateStr)
                    .append("&toAppliedDate=").append(toDateStr);
        }

        if (fromLastUpdatedDate != null && toLastUpdatedDate != null) {
            Date localToDate = DateTimeHelper.localToUtc(toLastUpdatedDate);
            Date localFromDate = DateTimeHelper.localToUtc(fromLastUpdatedDate);
            String fromDateStr = DateTimeHelper.format(localFromDate, "yyyy-MM-dd'T'HH:mm:ss");
            String toDateStr = DateTimeHelper.format(localToDate, "yyyy-MM-dd'T'HH:mm:ss");
            sb.append("&fromLastUpdatedDate=").append(fromDateStr)
                    .append("&toLastUpdatedDate=").append(toDateStr);
        }

        return sb.toString();
    }

    public static String getJobById(String id) {
        return WEB_API_ROOT.concat(String.format("job/%s", id));
    }

    public static String getTimeOffRequestUrl(String originTimeOffTypeId, String timeOffTypeId,
                                              LoadType type, String status, Date fromDate, Date toDate,
                                              int page, int pageSize, Date lastSyncDate) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEB_API_ROOT).append("time-off-request");
        sb.append(buildDetectParams(type, page, pageSize, lastSyncDate));

        // A non-empty originTimeOffTypeId wins over timeOffTypeId, which is used only when the
        // first is empty and it is non-null; at most one timeOffTypeIds parameter is written.
        if (!StringHelper.isEmpty(originTimeOffTypeId)) {
            sb.append("&timeOffTypeIds=").append(originTimeOffTypeId);
        } else if (timeOffTypeId != null) {
            sb.append("&timeOffTypeIds=").append(timeOffTypeId);
        }

        if (status != null) {
            sb.append("&approvalStatus=").append(status);
        }

        // Unlike the recruit URLs, these dates are formatted without localToUtc, and start and end
        // are independent, so either may be sent alone.
        if (fromDate != null) {
            String fromDateStr = DateTimeHelper.format(fromDate, "yyyy-MM-dd'T'HH:mm:ss");
            sb.append("&startDate=").append(fromDateStr);
        }

        if (toDate != null) {
            String toDateStr = DateTimeHelper.format(toDate, "yyyy-MM-dd'T'HH:mm:ss");
            sb.append("&endDate=").append(toDateStr);
        }

        return sb.toString();
    }

    public static String getAcceptInviteUrl(String token) {
        return WEB_API_ROOT.concat(String.format("signup/%s/accept", token));
    }

    public static String getSetupTokenUrl(String token) {
        return WEB_API_ROOT.concat(String.format("signup/%s/invitation", token));
    }

    /**
     * The app id is joined with + after androidAppId=, so a null id is written as the text null.
     */
    public static String getAppInfoUrl(String appId) {
        return WEB_API_ROOT.concat("app-info?androidAppId=" + appId);
    }

    public static String getEditPostUrl(String postId) {
        return WEB_API_ROOT.concat(String.format("workmates-post/%s/update", postId));
    }

    public static String getEditCommentUrl(String postId, String commentId) {
        return WEB_API_ROOT.concat(String.format("workmates-post/%s/comment/%s/update", postId, commentId));
    }

    // A page index of 0 omits the page parameter; a negative one requests all pages.
    private static String buildPaginationParams(String referentId, int pageIndex, boolean isNewer, String... includeIds) {
        // The result always starts with ?order=, so callers append it directly after a path that
        // has no query yet. Referent "r1", page 2 and isNewer false give
        // ?order=older&referentid=r1&page=2.
        StringBuilder url = new StringBuilder();
        url.append(isNewer ?  "?order=newer" : "?order=older");
        if (!StringHelper.isEmpty(referentId))
            url.append("&referentid=").append(referentId);
        if (pageIndex != 0)
            url.append("&page=").append(pageIndex > 0 ? pageIndex : "all");
        // Null and empty ids are dropped, and if none remain includeIds is left out; ids "a", ""
        // and "b" give &includeIds=a,b.
        if (includeIds != null && includeIds.length > 0) {
            List<String> ids = new ArrayList<>();
            for (String id : includeIds) {
                if (!StringHelper.isEmpty(id))
                    ids.add(id);
            }
            if (!CollectionHelper.isEmpty(ids))
                url.append("&includeIds=").append(StringHelper.join(ids, ","));
        }
        return url.toString();
    }

    /**
     * The result starts with &, so it must follow a URL whose query is already open, as getTaskUrl
     * ensures with taskStatus.
     */
    private static String buildPaginationParams(int pageIndex, int pageSize, Date lastSyncDate) {
        StringBuilder url = new StringBuilder();
        url.append("&pageIndex=").append(pageIndex);
        if (pageSize > 0)
            url.append("&pageSize=").append(pageSize);

        if (lastSyncDate != null)
            url.append("&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(lastSyncDate));

        return url.toString();
    }

    /**
     * Opens the query with ?pageIndex, written even at 0, then pageSize only when positive.
     */
    private static String buildDetectParams(LoadType type, int pageIndex, int pageSize, Date lastSyncDate) {
        StringBuilder sb = new StringBuilder();
        sb.append("?pageIndex=").append(pageIndex);
        if (pageSize > 0) {
            sb.append("&pageSize=").append(pageSize);
        }

        // detectChangesOnly=true is added only when a sync date exists and the type is LoadChange,
        // so a LoadChange call without a date sends a plain paged request.
        if (lastSyncDate != null) {
            sb.append("&lastSync=").append(DateTimeHelper.toServerFormatWithFraction(lastSyncDate));

            if (type == LoadType.LoadChange) {
                sb.append("&detectChangesOnly=").append("true");
            }
        }

        return sb.toString();
    }

    public static String getEmployeesInviteUrl() {
        return WEB_API_ROOT.concat(EMPLOYEES_INVITE);
    }

    public static String getLastLoginUrl() {
        return WEB_API_ROOT.concat("user-tracking/last-login");
    }

    public static String getValidationUrl() {
        return WEB_API_ROOT + "validation";
    }

    public static String getMonitoringMetricUrl() {
        return WEB_API_ROOT + MONITORING_METRIC;
    }

    public static String getUpToDateUrl() {
        return WEB_API_ROOT + "version-status";
    }

    public static String getVisibleEmployeeUrl() {
        return WEB_API_ROOT + "employee/security-scope/list";
    }

    public static String getRestrictionUrl() {
        return WEB_API_ROOT + "workmates-post/me/restrictions";
    }

    public static String getFieldDetailUrl() {
        return WEB_API_ROOT + "employee/fields";
    }

    public static String getRequestForgotPasswordUrl() {
        return WEB_API_ROOT + REQUEST_FORGOT_PASSWORD;
    }

    public static String getUpdatePasswordUrl() {
        return WEB_API_ROOT + UPDATE_PASSWORD;
    }

    public static String getValidateUpdatePasswordUrl() {
        return WEB_API_ROOT + VALIDATE_UPDATE_PASSWORD;
    }

    public static String getChangePasswordUrl() {
        return WEB_API_ROOT + CHANGE_PASSWORD;
    }

    /**
     * Also the fallback of getUpdatedEmployeeListUrl when no date is given.
     */
    public static String getAllEmployeeUrl() {
        return WEB_API_ROOT + ALL_EMPLOYEE + "?page=all";
    }

    public static String getAllPostUrl() {
        return WEB_API_ROOT + ALL_POST;
    }

    public static String getReactionUrl() {
        return WEB_API_ROOT + REACTION;
    }

    public static String getUnreactUrl() {
        return WEB_API_ROOT + REACTION_UNREACT;
    }

    public static String getPointsUrl() {
        return WEB_API_ROOT + POINTS_LIMIT;
    }

    public static String getPollVoteUrl() {
        return WEB_API_ROOT + "poll/vote";
    }

    /**
     * Base of getUploadOriginalResourceUrl, which appends /original-picture to it.
     */
    public static String getUploadResourceUrl() {
        return WEB_API_ROOT + "resource";
    }

    public static String getTermConditionUrl() {
        return WEB_API_ROOT + TERM_CONDITION;
    }

    public static String getRejectTermConditionUrl() {
        return WEB_API_ROOT + REJECT_TERM_CONDITION;
    }

    /**
     * The signup flow reads signup/privacy-policy; otherwise the path in PRIVACY_POLICY is used.
     */
    public static String getPrivacyPolicyUrl(boolean isSignup) {
        if (isSignup)
            return WEB_API_ROOT + "signup/privacy-policy";
        return WEB_API_ROOT + PRIVACY_POLICY;
    }

    public static String getAcceptTermConditionUrl() {
        return WEB_API_ROOT + ACCEPT_TERM_CONDITION;
    }

    public static String getAcceptPrivacyPolicyUrl() {
        return WEB_API_ROOT + ACCEPT_PRIVACY_POLICY;
    }

    public static String getRejectPrivacyPolicyUrl() {
        return WEB_API_ROOT + REJECT_PRIVACY_POLICY;
    }

    public static String getResetPasswordUrl() {
        return WEB_API_ROOT + RESET_PASSWORD;
    }

    public static String getCookieUrl() {
        return WEB_API_ROOT.concat(CREATE_COOKIE);
    }

    public static String getCalendarUrl() {
        return WEB_API_ROOT.concat(CALENDAR_URL);
    }

    public static String getEmployeeListsUrl() {
        return WEB_API_ROOT + EMPLOYEE_LIST;
    }

    public static String getNewUserSignUpUrl() {
        return WEB_API_ROOT + "signup/create-account";
    }

    public static String getSignUpLogInpUrl() {
        return WEB_API_ROOT + SIGNUP_LOGIN;
    }
    public static String getCreateSignUpUrl() {
        return WEB_API_ROOT + "signup/hrcloud";
    }

    public static String getTimeOffRecentUrl() {
        return WEB_API_ROOT + "time-off-request/recent";
    }

    public static String getCreatePostUrl() {
        return WEB_API_ROOT + CREATE_POST;
    }

    public static String getCreateChannelUrl() {
        return WEB_API_ROOT + "group/create-url";
    }

    public static String getInboxAccessTokenUrl() {
        return WEB_API_ROOT + INBOX_ACCESS_TOKEN;
    }

    public static String getTaskWidgetUrl() {
        return WEB_API_ROOT + TASK_WIDGET;
    }

    public static String getTaskApplicationUrl() {
        return WEB_API_ROOT + "task/applications";
    }

    public static String getRecruitApplicationUrl() {
        return WEB_API_ROOT + "application/visible-apps";
    }

    public static String getMandatoryTaskUrl() {
        return WEB_API_ROOT + "mandatory-task/mytask";
    }

    public static String getMarkMandatoryTaskUrl() {
        return WEB_API_ROOT + "employee/system-visibility/set-displayed-mandatory-tasks-congrat";
    }

    public static String getMandatoryTaskViewedUrl() {
        return WEB_API_ROOT + "employee/system-visibility/has-displayed-mandatory-tasks-congrat";
    }

    public static String getCreateChatUserUrl() {
        return WEB_API_ROOT + CREATE_CHAT_USER;

    }

    public static String getTaskStatusUrl() {
        return WEB_API_ROOT + TASK_STATUS;
    }

    public static String getApplicantStatusUrl() {
        return WEB_API_ROOT + "applicant/statuses";
    }

    /**
     * Uses time-off/create, while createTimeOffUrl near the end uses time-off/v2/create.
     */
    public static String getCreateTimeOffUrl() {
        return WEB_API_ROOT + TIME_OFF_CREATE;
    }

    public static String getEmployeeDeleteStatusUrl() {
        return WEB_API_ROOT + "employee/me/leave-status";
    }

    public static String getCheckCoreHrPresentUrl() {
        return WEB_API_ROOT + COREHR_PRESENT;
    }

    public static String getInviteLinkUrl() {
        return WEB_API_ROOT.concat(INVITE_LINK);
    }

    public static String getEmployeesInviteUrlTrailPlan() {
        return WEB_API_ROOT + EMPLOYEES_INVITE_TRAIL_PLAN;
    }

    /**
     * Like the division, location and position lists below, this asks for every item with
     * page=all.
     */
    public static String getDepartmentUrl() {
        return WEB_API_ROOT + "organization/departments?page=all";
    }

    public static String getDivisionUrl() {
        return WEB_API_ROOT + "organization/divisions?page=all";
    }

    public static String getLocationUrl() {
        return WEB_API_ROOT + "organization/locations?page=all";
    }

    public static String getPositionUrl() {
        return WEB_API_ROOT + "organization/positions?page=all";
    }

    public static String getTimeOffBalanceUrl() {
        return WEB_API_ROOT + TIME_OFF_BALANCE;
    }

    public static String getTimeOffLeaveUrl() {
        return WEB_API_ROOT + TIME_OFF_LEAVE;
    }

    public static String getTimeOffFutureLeaveUrl() {
        return WEB_API_ROOT + TIME_OFF;
    }

    public static String getSettingsUrl() {
        return WEB_API_ROOT + SETTINGS;
    }

    public static String getSettingsPushNotificationsChat() {
        return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_CHATS;
    }

    public static String getSettingsPushNotificationsMentionsUrl() {
        return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_MENTIONS;
    }

    public static String getSettingsPushNotificationsReactionsUrl() {
        return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_REACTIONS;
    }

    public static String getSettingsPushNotificationsCommentsUrl() {
        return WEB_API_ROOT + SETTINGS_PUSH_NOTIFICATIONS_COMMENTS;
    }

    public static String getSettingsDueSoonReminders() {
        return WEB_API_ROOT + SETTINGS_DUE_TASK_REMINDER;
    }

    public static String getSettingsNewTasks() {
        return WEB_API_ROOT + SETTINGS_NEW_TASKS;
    }

    public static String getSettingsUpdateTaskStatus() {
        return WEB_API_ROOT + SETTINGS_UPDATE_TASK_STATUS;
    }
    public static String getSettingsEmailNotificationsFeedUrl() {
        return WEB_API_ROOT + SETTINGS_EMAIL_NOTIFICATIONS_FEED;
    }
    public static String getSettingsEmailNotificationsWeeklyDigestUrl() {
        return WEB_API_ROOT + SETTINGS_EMAIL_NOTIFICATIONS_WEEKLY_DIGEST;
    }
    /**
     * Points at settings/task/due-soon-reminders, while getSettingsDueSoonReminders uses the
     * settings/push path.
     */
    public static String getSetSettingsDueSoonReminders() {
        return WEB_API_ROOT + SET_SETTINGS_DUE_TASK_REMINDER;
    }

    public static String checkTimeOffUrl() {
        return WEB_API_ROOT + "time-off/has-custom-field";
    }

    public static String getFieldPermissionUrl() {
        return WEB_API_ROOT + "time-off/field-permissions";
    }

    public static String getSignUpEmailUrl() {
        return WEB_API_ROOT + SIGNUP_EMAIL;
    }

    /**
     * Always asks for inactive badges as well through includeInactive=true.
     */
    public static String getKudosBadgeUrl() {
        return WEB_API_ROOT + GET_KUDOS_BADGE + "?includeInactive=true";
    }

    public static String getLeavePeriodUrl() {
        return WEB_API_ROOT + "time-off/dates/leave-request-period";
    }

    public static String createTimeOffUrl() {
        return WEB_API_ROOT + "time-off/v2/create";
    }

    public static String getCreateCompanyEventUrl() {
        return WEB_API_ROOT + "company-event/permission-create-url";
    }
}
