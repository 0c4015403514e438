package drataren.workmates.task.business;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.network.HttpResult;
import drataren.android.redux.Config;
import drataren.android.storage.file.FileHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.action.UpdateTimeOffDetailAction;
import drataren.workmates.task.taskDetail.models.ApprovalData;
import drataren.workmates.task.taskList.action.UpdateTaskDetailAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskUIModel;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskHelper {

    /**
     * Applies the chosen filters one after another, each narrowing the running result, so the
     * order of the blocks below matters. If no flag is set, the input list instance itself is
     * returned; otherwise the result is always a new list.
     */
    public static List<Task> filter(final List<Task> tasks, final boolean dueSoon, final boolean myTask, final ImmutableSet<ApplicationType> applicationTypes, final boolean pastDue, final boolean approval, final String status) {
        boolean existApplicationTypes = applicationTypes != null && applicationTypes.size() > 0;

        if (!dueSoon && !myTask && !existApplicationTypes && !pastDue && !approval) {
            return tasks;
        }

        List<Task> existing = new ArrayList<>();

        boolean isCurrentTab = StringHelper.equals(status, TaskStatus.CURRENT.toString());

        // Due-soon and past-due only narrow the list on the CURRENT tab. On other tabs these flags
        // do nothing, and the running result stays empty until a later filter replaces it.
        if (isCurrentTab) {
            if (dueSoon) {
                existing = _filterByDueSoon(tasks);
            }

            if (pastDue) {
                // An empty running result stands for "nothing filtered yet", so this filter
                // restarts from the full list. The same fallback is used by the approval and
                // my-task steps below.
                if (existing.size() <= 0) {
                    existing = tasks;
                }

                existing = _filterByPastDue(existing);
            }
        }

        if (approval) {
            if (existing.size() <= 0) {
                existing = tasks;
            }

            existing = _filterByApproval(existing);
        }

        if (myTask) {
            // When due-soon is set and matched nothing, the my-task step is skipped, so the empty
            // result is kept instead of falling back to the full list.
            if (!dueSoon || existing.size() > 0) {
                if (existing.size() <= 0) {
                    existing = tasks;
                }

                existing = _filterByMyTask(existing);
            }
        }

        if (existApplicationTypes) {
            // This follows the same rule as the my-task step. It is skipped when due-soon or
            // my-task left an empty result. Otherwise it narrows the running result, or the full
            // list when that result is empty.
            if (!(dueSoon || myTask) || (existing.size() > 0)) {
                existing = _filterByApplicationType((existing.size() > 0) ? existing : tasks, applicationTypes);
            }

        }

        return existing;
    }

    private static List<Task> _filterByDueSoon(List<Task> tasks) {

        List<Task> result = new ArrayList<>();

        for (Task x : tasks) {
            if (_isDueSoon(x)) {
                result.add(x);
            }
        }

        return result;
    }

    private static List<Task> _filterByMyTask(List<Task> tasks) {
        List<Task> result = new ArrayList<>();

        for (Task x : tasks) {
            if (x.isAssignedToMe) {
                result.add(x);
            }
        }

        return result;
    }

    private static List<Task> _filterByApplicationType(List<Task> tasks, ImmutableSet<ApplicationType> filterAppTypes) {
        List<Task> result = new ArrayList<>();

        for (Task x : tasks) {
            if (filterAppTypes.contains(x.applicationType)) {
                result.add(x);
            }
        }

        return result;
    }

    private static List<Task> _filterByPastDue(List<Task> tasks) {
        List<Task> result = new ArrayList<>();

        for (Task x : tasks) {
            if (_isPastDue(x)) {
                result.add(x);
            }
        }

        return result;
    }

    private static List<Task> _filterByApproval(List<Task> tasks) {
        List<Task> result = new ArrayList<>();

        for (Task x : tasks) {
            TaskType type = getTaskType(x.type);

            if (type == TaskType.APPROVAL || type == TaskType.REVIEW) {
                result.add(x);
            }

        }

        return result;
    }

    private static boolean _isDueSoon(Task task) {
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        Date dueDateWithoutTime = DateTimeHelper.getDateWithoutTime(task.dueDate);

        int compareResult = DateTimeHelper.compareDate(dueDateWithoutTime, today);

        // The due date must not be before today, and getDiffDate(today, due) must be below 6. Both
        // dates have their time removed first, so the time of day never affects the result. If
        // getDiffDate counts whole days, a task due 5 days out qualifies and one due 6 days out
        // does not.
        return compareResult >= 0 && DateTimeHelper.getDiffDate(today, dueDateWithoutTime) < 6;
    }

    private static boolean _isPastDue(Task task) {
        Date today = DateTimeHelper.getDateWithoutTime(new Date());
        Date dueDateWithoutTime = DateTimeHelper.getDateWithoutTime(task.dueDate);

        // A task due today is not past due, because both sides are compared without time and only
        // a negative difference counts.
        return DateTimeHelper.getDiffDate(today, dueDateWithoutTime) < 0;
    }

    /**
     * Rows where the flag is true sort before rows where it is false. Two true rows are ordered by
     * sortTask. Two false rows compare equal, so the caller goes on to its next criterion.
     */
    private static int _mandatorySort(boolean a, boolean b, Task x, Task y, TaskStatus status) {
        if (a == b)
            return (a) ? sortTask(x, y, status) : 0;

        return (a) ? -1 : 1;
    }

    /**
     * The keyword must not be null, since trim is called on it. A blank keyword returns the input
     * list itself. The text is split on single spaces, and each task's fields, plus the
     * application name unless excluded, are passed to ShareHelper.searchByWords.
     */
    public static List<Task> containSearchText(List<Task> x, String keyword, boolean excludeAppType) {
        String p = keyword.trim().toLowerCase();

        if (StringHelper.isEmpty(p)) {
            return x;
        }

        List<Task> result = new ArrayList<>();

        p = p.toLowerCase();
        String[] words = p.split(" ");

        for (Task task : x) {

            String _appName = (task.applicationType != null) ? task.applicationType.getDescription() : null;

            if (ShareHelper.searchByWords(words, new String[]{task.status, task.type, task.assignedTo,
                    task.relatedTo, task.title, task.description, excludeAppType ? null : _appName})) {
                result.add(task);
            }
        }

        return result;
    }

    private static boolean isMatchWord(String base, String word) {
        if (StringHelper.isEmpty(base) || StringHelper.isEmpty(word)) {
            return false;
        }

        return base.toLowerCase().indexOf(word) >= 0;
    }

    /**
     * CURRENT and PENDING tasks sort earliest due date first; every other status, including null,
     * sorts latest first. Ties fall back to created date, then locale-aware title, then
     * case-insensitive id. dueDate and createdOn must not be null, because compareTo is called on
     * them directly.
     */
    public static int sortTask(Task x, Task y, TaskStatus status) {
        boolean isCur = (status == TaskStatus.CURRENT || status == TaskStatus.PENDING);
        //1   Sort by due date
        int dateCompare = isCur ? x.dueDate.compareTo(y.dueDate) : y.dueDate.compareTo(x.dueDate);

        if (dateCompare == 0) {
            //2   Sort by created date
            dateCompare = isCur ? x.createdOn.compareTo(y.createdOn) : y.createdOn.compareTo(x.createdOn);
        }

        if (dateCompare == 0) {
            //3   Sort by title
            dateCompare = LocalizeUtil.localeCompare(x.title, y.title);
        }

        //4  Sort by Id
        if (dateCompare == 0) {
            dateCompare = StringHelper.compareToIgnoreCase(x.getId(), y.getId());
        }

        return dateCompare;
    }

    /**
     * A new formatter is created on every call because SimpleDateFormat is not thread-safe. It
     * uses the default locale. A null date gives an empty string.
     */
    public static String getDateString(Date date) {
        if (date == null) {
            return "";
        }

        SimpleDateFormat defaultDateFormatter = new SimpleDateFormat("MMM dd, yyyy");

        return defaultDateFormatter.format(date);
    }

    public static int getStatusResourceId(TaskStatus status) {
        if (status == null) {
            return 0;
        }

        switch (status) {
            case CURRENT:
                return R.drawable.ic_incomplete;
            case PENDING:
                return R.drawable.ic_pending;
            case SKIPPED:
                return R.drawable.ic_skipped;
            case CANCELED:
                return R.drawable.ic_canceled;
            case COMPLETED:
                return R.drawable.ic_complete;
            default:
                return 0;
        }
    }

    public static int getApproveStatusResourceId(TimeOffStatusType status) {
        if (status == null) {
            return 0;
        }

        switch (status) {
            case Pending:
                return R.drawable.ic_pending;
            case Approved:
                return R.drawable.ic_complete;
            case Denied:
                return R.drawable.ic_denied;
            case Canceled:
                return R.drawable.ic_canceled;
            case Applied:
                return R.drawable.ic_applied;
            default:
                return 0;
        }
    }

    /**
     * A null type gives 0, meaning no drawable. NONE and any type not listed fall through to the
     * general icon.
     */
    public static int getTaskIconByType(TaskType taskType) {
        if (taskType == null) {
            return 0;
        }

        switch (taskType) {
            case PLAIN:
            case SIMPLE:
                return R.drawable.tasktypeicon_general;
            case VIDEO:
                return R.drawable.tasktypeicon_video;
            case APPROVAL:
                return R.drawable.tasktypeicon_approval;
            case VERIFY_WOTC_SURVEY:
            case HRC_API_BACKGROUND_CHECK:
            case ADP_CREATE_WORKER:
            case REVIEW:
                return R.drawable.tasktypeicon_general;
            case ASSETS:
                return R.drawable.tasktypeicon_asset;
            case DOCUMENT_REQUEST:
                return R.drawable.tasktypeicon_docrequest;
            case FORM:
            case WOTC_SURVEY:
            case ACKNOWLEDGEMENT_FORM:
            case BACKGROUND_CHECK:
            case EVERIFY:
                return R.drawable.tasktypeicon_form;
        }

        return R.drawable.tasktypeicon_general;
    }

    /**
     * The match is case-sensitive. Unknown strings and null both give null, and no string maps to
     * PE here.
     */
    public static ApplicationType getApplicationType(String taskDataApplication) {
        if (taskDataApplication == null) {
            return null;
        }

        switch (taskDataApplication) {
            case "People":
                return ApplicationType.PEOPLE;
            case "Onboard":
                return ApplicationType.ON_BOARD;
            case "Kudos":
                return ApplicationType.KUDOS;
            case "TimeOff":
                return ApplicationType.TIME_OFF;
            case "Benefits":
                return ApplicationType.BENEFITS;
            case "Assets":
                return ApplicationType.ASSETS;
            case "Offboard":
                return ApplicationType.OFF_BOARD;
            default:
                break;
        }

        return null;
    }

    /**
     * A task is hidden only when it is marked not visible and has a visibility start date. It
     * stays hidden while that start date, converted from UTC to local time, is still after now. A
     * null task counts as not hidden.
     */
    public static boolean isHidden(Task task) {
        if (task == null) {
            return false;
        }

        if (!task.isVisible && task.visibilityStartDate != null) {
            Date now = new Date();
            Date utcToday = DateTimeHelper.utcToLocal(task.visibilityStartDate);

            return DateTimeHelper.compareDate(utcToday, now) > 0;
        }

        return false;
    }

    public static boolean isPastDue(Task task) {
        if (task == null) {
            return false;
        }

        // The status must be exactly "Current" (case-sensitive). Then either the server's
        // isOverDue flag or the local date check is enough.
        return StringHelper.equals(task.status, "Current") && (task.isOverDue || _isPastDue(task));
    }

    public static boolean isDueSoon(Task task) {
        if (task == null) {
            return false;
        }

        return StringHelper.equals(task.status, "Current") && _isDueSoon(task);
    }

    public static boolean isAllowFileExtension(String fileName) {
        if (StringHelper.isEmpty(fileName))
            return false;
        List<String> extensions = Arrays.asList(".jpg", ".jpeg", ".png", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".csv");
        return extensions.contains(fileName.toLowerCase());
    }

    public static boolean isAllowFileSize(Integer lengthFile) {
        // The length is treated as bytes, with a 10 MiB inclusive cap. For example, 10,485,760 /
        // 1024 / 1024 = 10.0 is allowed, while one byte more is rejected. A null length is
        // rejected.
        return lengthFile != null && (lengthFile / 1024.0 / 1024.0) <= 10;
    }

    /**
     * Requires a current activity, because its content resolver opens the URI. The target path is
     * returned even when opening or saving throws. The exception is only printed, so the returned
     * path does not prove the file was written.
     */
    public static String saveFileToDisk(final String fileName, Uri fileUri, String mimeType) {
        String path = Config.diskStorageDirectory.concat("/".concat(fileName));
        try {
            FileHelper.save(path, mimeType, ApplicationState.getCurrentActivity().getContentResolver().openInputStream(fileUri));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return path;
    }


    /**
     * This only makes the matching row visible and never hides the others, so the dialog's layout
     * must start with them hidden. The type must not be null, since switching on a null enum
     * throws NullPointerException.
     */
    public static void setVisibilityApplication(final ApplicationType type, final Dialog dialog) {
        switch (type) {
            case PEOPLE:
                LinearLayout appPeopleItem = dialog.findViewById(R.id.appPeopleItem);
                appPeopleItem.setVisibility(View.VISIBLE);
                break;
            case ON_BOARD:
                LinearLayout appOnboardItem = dialog.findViewById(R.id.appOnboardItem);
                appOnboardItem.setVisibility(View.VISIBLE);
                break;
            case KUDOS:
                LinearLayout appKudosItem = dialog.findViewById(R.id.appKudosItem);
                appKudosItem.setVisibility(View.VISIBLE);
                break;
            case TIME_OFF:
                LinearLayout appTimeOffItem = dialog.findViewById(R.id.appTimeOffItem);
                appTimeOffItem.setVisibility(View.VISIBLE);
                break;
            case BENEFITS:
                LinearLayout appBenefitsItem = dialog.findViewById(R.id.appBenefitsItem);
                appBenefitsItem.setVisibility(View.VISIBLE);
                break;
            case ASSETS:
                LinearLayout appAssetsItem = dialog.findViewById(R.id.appAssetsItem);
                appAssetsItem.setVisibility(View.VISIBLE);
                break;
            case OFF_BOARD:
                LinearLayout appOffboardItem = dialog.findViewById(R.id.appOffboardItem);
                appOffboardItem.setVisibility(View.VISIBLE);
                break;
            case PE:
                LinearLayout appPEItem = dialog.findViewById(R.id.appPEItem);
                appPEItem.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Both null counts as equal, and exactly one null as unequal. Otherwise the sets must have the
     * same size and every item of set must be in otherSet.
     */
    public static boolean isEqualsApplications(ImmutableSet<ApplicationType> set, ImmutableSet<ApplicationType> otherSet) {
        if ((set == null || otherSet == null) && (set != otherSet)) {
            return false;
        }

        if (!(set == null || otherSet == null)) {
            if (set.size() != otherSet.size()) {
                return false;
            }

            for (ApplicationType item : set) {
                if (!otherSet.contains(item)) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void setActiveFilterOption(final TextView textView, boolean isSelected, String text, final Context context) {
        textView.setBackground(context.getResources().getDrawable(isSelected ? R.drawable.filter_bar_option_round : R.drawable.transparent_round_shape));
        textView.setTextColor(isSelected ? context.getResources().getColor(R.color.task_detail_title_color) : context.getResources().getColor(R.color.white));

        // A null text keeps the label's current text and changes only its background and colour.
        if (!StringHelper.equals(text, null)) {
            textView.setText(text);
        }
    }

    /**
     * The match is case-sensitive against the server's type names. Null and unknown values give
     * NONE rather than null, so callers can switch on the result safely.
     */
    public static TaskType getTaskType(String type) {
        if (type == null) {
            return TaskType.NONE;
        }

        switch (type) {
            case "Plain":
                return TaskType.PLAIN;
            case "Simple":
                return TaskType.SIMPLE;
            case "Video":
                return TaskType.VIDEO;
            case "Form":
                return TaskType.FORM;
            case "Approval":
                return TaskType.APPROVAL;
            case "AdpCreateWorker":
                return TaskType.ADP_CREATE_WORKER;
            case "WotcSurvey":
                return TaskType.WOTC_SURVEY;
            case "VerifyWotcSurvey":
                return TaskType.VERIFY_WOTC_SURVEY;
            case "AcknowledgementForm":
                return TaskType.ACKNOWLEDGEMENT_FORM;
            case "HrcApiBackgroundCheck":
                return TaskType.HRC_API_BACKGROUND_CHECK;
            case "BackgroundCheck":
                return TaskType.BACKGROUND_CHECK;
            case "Assets":
                return TaskType.ASSETS;
            case "DocumentRequest":
                return TaskType.DOCUMENT_REQUEST;
            case "EVerify":
                return TaskType.EVERIFY;
            case "Review":
                return TaskType.REVIEW;
            default:
                break;
        }

        return TaskType.NONE;
    }

    /**
     * Null and unknown values, in any case other than the exact names below, give NONE.
     */
    public static TaskStatus getTaskStatus(String status) {
        if (status == null) {
            return TaskStatus.NONE;
        }

        switch (status) {
            case "Pending":
                return TaskStatus.PENDING;
            case "Skipped":
                return TaskStatus.SKIPPED;
            case "Canceled":
                return TaskStatus.CANCELED;
            case "Completed":
                return TaskStatus.COMPLETED;
            case "Current":
                return TaskStatus.CURRENT;
            case "InReview":
                return TaskStatus.IN_REVIEW;
            default:
                break;
        }

        return TaskStatus.NONE;
    }

    /**
     * Only these five codes count as errors. Codes such as 404 or 500 return false.
     */
    public static boolean isErrorCode(int code) {
        return (
                code == HttpURLConnection.HTTP_BAD_REQUEST ||         // 400
                        code == HttpURLConnection.HTTP_UNAUTHORIZED ||        // 401
                        code == HttpURLConnection.HTTP_PAYMENT_REQUIRED ||    // 402
                        code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||     // 504
                        code == HttpURLConnection.HTTP_FORBIDDEN              // 403
        );
    }

    /**
     * A null type gives an empty string, not defValue. defValue is used only for NONE and unlisted
     * types.
     */
    public static String getTaskTypeDescription(TaskType taskType, String defValue) {
        if (taskType == null) {
            return "";
        }

        switch (taskType) {
            case PLAIN:
                return "Plain";
            case SIMPLE:
                return "General";
            case VIDEO:
                return "Video";
            case FORM:
                return "Form";
            case APPROVAL:
                return "Approval";
            case ADP_CREATE_WORKER:
                return "Adp Create Worker";
            case WOTC_SURVEY:
                return "Wotc Survey";
            case ACKNOWLEDGEMENT_FORM:
                return "Acknowledgement Form";
            case VERIFY_WOTC_SURVEY:
                return "Verify Wotc Survey";
            case HRC_API_BACKGROUND_CHECK:
                return "HRC API Background Check";
            case BACKGROUND_CHECK:
                return "Background Check";
            case ASSETS:
                return "Assets";
            case DOCUMENT_REQUEST:
                return "Document Request";
            case EVERIFY:
                return "EVerify";
            case REVIEW:
                return "Review";
            default:
                break;
        }

        return defValue;
    }

    /**
     * The raw status is returned unchanged when it is empty, when there is no map, or when the map
     * has no entry for it.
     */
    public static String getTaskStatusDescription(String taskStatus, Map<String, String> descriptions) {
        if (StringHelper.isEmpty(taskStatus) || descriptions == null) {
            return taskStatus;
        }

        return descriptions.containsKey(taskStatus) ? descriptions.get(taskStatus) : taskStatus;
    }

    /**
     * Sort precedence is past due, due soon, current, pending, completed, skipped, canceled. Tasks
     * matching none of these fall through to sortTask with a null status, which orders them newest
     * due date first.
     */
    public static int sortMandatoryTask(TaskUIModel x, TaskUIModel y) {
        // Every _mandatorySort call below receives statusX as the status for the date direction.
        final TaskStatus statusX = getTaskStatus(x.task.status);
        final TaskStatus statusY = getTaskStatus(y.task.status);

        //1 Pastdue
        int pastDueCompare = _mandatorySort(x.isPastDue, y.isPastDue, x.task, y.task, statusX);

        if (pastDueCompare != 0) {
            return pastDueCompare;
        }

        //2 Due soon
        int dueSoonCompare = _mandatorySort(x.isDueSoon, y.isDueSoon, x.task, y.task, statusX);

        if (dueSoonCompare != 0) {
            return dueSoonCompare;
        }

        //3 Current
        int currentCompare = _mandatorySort(statusX == TaskStatus.CURRENT, statusY == TaskStatus.CURRENT, x.task, y.task, statusX);

        if (currentCompare != 0) {
            return currentCompare;
        }

        //4 Pending
        int pendingCompare = _mandatorySort(statusX == TaskStatus.PENDING, statusY == TaskStatus.PENDING, x.task, y.task, statusX);

        if (pendingCompare != 0) {
            return pendingCompare;
        }

        //5 Complete
        int completeCompare = _mandatorySort(statusX == TaskStatus.COMPLETED, statusY == TaskStatus.COMPLETED, x.task, y.task, statusX);

        if (completeCompare != 0) {
            return completeCompare;
        }

        //6 Skipped
        int skippedCompare = _mandatorySort(statusX == TaskStatus.SKIPPED, statusY == TaskStatus.SKIPPED, x.task, y.task, statusX);

        if (skippedCompare != 0) {
            return skippedCompare;
        }

        //7 Cancel
        int cancelCompare = _mandatorySort(statusX == TaskStatus.CANCELED, statusY == TaskStatus.CANCELED, x.task, y.task, statusX);

        if (cancelCompare != 0) {
            return cancelCompare;
        }

        // Sort by other criteria
        return sortTask(x.task, y.task, null);
    }

    /**
     * The request result is mapped to isSuccess, so a non-success HTTP response reaches success
     * with false. error is called only when the request throws. The progress indicator is hidden
     * before either callback runs.
     */
    public static void markMandatoryViewed(final Context context, final Action1<Boolean> success, final Action1<Throwable> error) {
        UIHelper.showWorkingProgress(context);
        NetworkHelper.rxNetwork.put(WebApiUrl.getMarkMandatoryTaskUrl())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<String>, Boolean>() {
                    @Override
                    public Boolean call(HttpResult<String> stringHttpResult) {
                        return stringHttpResult.isSuccess();
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                UIHelper.hideProgress();
                if (success != null) {
                    success.call(aBoolean);
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                UIHelper.hideProgress();
                if (error != null) {
                    error.call(e);
                }

                if (NetworkMessageHelper.isShowOffline()) {
                    SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                }
            }
        });
    }

    /**
     * No progress indicator is shown. The raw HttpResult is passed to success without checking
     * isSuccess.
     */
    public static void checkMandatoryViewed(final Context context, final Action1<HttpResult<String>> success, final Action1<Throwable> error) {
        NetworkHelper.rxNetwork.get(WebApiUrl.getMandatoryTaskViewedUrl())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                    @Override
                    public void call(HttpResult<String> stringHttpResult) {
                        if (success != null) {
                            success.call(stringHttpResult);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (NetworkMessageHelper.isShowOffline()) {
                            SnackBarMessage.showError(context.getResources().getString(R.string.generic_error_msg));
                        }

                        if (error != null) {
                            error.call(e);
                        }

                    }
                });
    }

    /**
     * The method returns without any callback or message when offline or when context is null.
     */
    public static void executeTaskAction(Context context, String taskId, ApprovalData approvalData, final Action0 onSuccess) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);
        NetworkHelper.rxNetwork.post(WebApiUrl.getApprovalTaskRequestUrl(taskId), JsonHelper.serialize(approvalData))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> stringHttpResult) {
                                   UIHelper.hideProgress();

                                   if (stringHttpResult.isSuccess()) {
                                       // The returned task is dispatched to the store before
                                       // onSuccess runs, so the callback sees the updated detail.
                                       // onSuccess still runs when the body does not deserialize.
                                       Task taskDetail = JsonHelper.deSerialize(Task.class, stringHttpResult.data, null);
                                       if (taskDetail != null) {
                                           new UpdateTaskDetailAction(taskDetail).start();
                                       }

                                       if (onSuccess != null) {
                                           onSuccess.call();
                                       }
                                   } else {
                                       // The server's error message is shown if it is present;
                                       // otherwise a generic error is shown.
                                       ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, stringHttpResult.data, null);

                                       if (error != null && !StringHelper.isEmpty(error.errorMessage)) {
                                           SnackBarMessage.showError(error.errorMessage);
                                       } else {
                                           SnackBarMessage.showGenericError();
                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                                SnackBarMessage.showGenericError();
                            }
                        });
    }

    /**
     * This posts with no body. Unlike the approval action, a failed response always shows the
     * generic error and never parses a server message.
     */
    public static void executeTimeOffAction(Context context, final String taskId, final Action0 onSuccess) {
        if (NetworkMessageHelper.isShowOffline() || context == null) {
            return;
        }

        UIHelper.showWorkingProgress(context);
        NetworkHelper.rxNetwork.post(WebApiUrl.getTimeOffRequestCancelUrl(taskId), null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                               @Override
                               public void call(HttpResult<String> stringHttpResult) {
                                   UIHelper.hideProgress();

                                   if (stringHttpResult.isSuccess()) {
                                       Task taskDetail = JsonHelper.deSerialize(Task.class, stringHttpResult.data, null);
                                       if (taskDetail != null) {
                                           new UpdateTimeOffDetailAction(taskId, taskDetail).start();
                                       }

                                       if (onSuccess != null) {
                                           onSuccess.call();
                                       }
                                   } else {
                                       SnackBarMessage.showGenericError();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                                SnackBarMessage.showGenericError();
                            }
                        });
    }

    /**
     * The status is ignored; the label is always the same.
     */
    public static String buildCompleteOnWebActionName(TaskStatus status) {
        return "View Details";
    }

    public static String getPeopleTaskDateString(String empName, Date startDate) {
        // A null name becomes empty, which gives " on <date>". A null date gives an empty date
        // part.
        return String.format("%s on %s", empName != null ? empName : "", getDateString(startDate));
    }

    /**
     * Returns null when either person is null or the message is empty. Each name is coloured by
     * whether that person is an active user. The text is "<receiver> awarded <points> point(s) to
     * <giver> for <message>.", where 1 gives " point" and any other count gives " points".
     */
    public static SpannableStringBuilder getKudosDetailText(People receiver, People giver, String message, int points, int activeColor, int disableColor) {
        if (receiver == null || giver == null || StringHelper.isEmpty(message)) {
            return null;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        final int receiverColor = receiver.isActiveUser() ? activeColor : disableColor;
        final int giverColor = giver.isActiveUser() ? activeColor : disableColor;

        builder.append(StringHelper.getBoldText(receiver.getShortName(), receiverColor));
        builder.append(" awarded ").append(String.valueOf(points)).append(StringHelper.getPluralText(points, " point", " points")).append(" to ");
        builder.append(StringHelper.getBoldText(giver.getShortName(), giverColor)).append(" for ");
        builder.append(StringHelper.getBoldText(message)).append(".");

        return builder;
    }

    /**
     * Types without a localized string here keep applicationType.getDescription(). A null type
     * gives an empty string.
     */
    public static String getTaskTitle(Context context, ApplicationType applicationType) {
        if (applicationType == null) {
            return "";
        }

        String result = applicationType.getDescription();

        switch (applicationType) {
            case PEOPLE:
                result = context.getString(R.string.People_Task);
                break;
            case ON_BOARD:
                result = context.getString(R.string.Onboard_Task);
                break;
            case KUDOS:
                result = context.getString(R.string.Kudos_Task);
                break;
            case TIME_OFF:
                result = context.getString(R.string.Time_Off_Task);
                break;
            case BENEFITS:
                result = context.getString(R.string.Benefits_Task);
                break;
            case ASSETS:
                result = context.getString(R.string.Assets_Task);
                break;
            case OFF_BOARD:
                result = context.getString(R.string.Offboard_Task);
                break;
            case PE:
                result = context.getString(R.string.Perform_Task);
                break;
            default:
                break;
        }

        return result;
    }
}
