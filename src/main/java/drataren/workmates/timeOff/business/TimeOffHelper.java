/*
 * Static helpers for the time-off screens. They cover network calls that create leave, check for
 * time off and price a leave period; a month-by-month calendar grid builder; and formatters that
 * turn day counts, hour values, date ranges and status enums into text, colors and drawables.
 * createTimeOffLeave, checkTimeOffRequest and getLeavePeriod subscribe on a new thread and call
 * back on the Android main thread, while addTimeOffRequest returns its Observable unsubscribed.
 * getLeavePeriod also starts an UpdateLeavePeriodAction with the returned period, and
 * updateSelectDate keeps a two-tap start/end selection in a SelectTimeOffModel.
 */
package drataren.workmates.timeOff.business;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drataren.android.network.HttpResult;
import drataren.workmates.R;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.recruit.model.AppModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.WebRequest;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;
import drataren.workmates.timeOff.action.UpdateLeavePeriodAction;
import drataren.workmates.timeOff.model.CreateLeaveModel;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffStatusType;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TimeOffHelper {
    /**
     * Only the exact text "Approved" matches.
     */
    public static boolean isApproveStatus(String statusText) {
        return StringHelper.equals(statusText, "Approved");
    }

    /**
     * Comparator-style result: negative when A comes before B. For example, sortOrder 2 against 5
     * gives -3.
     */
    public static int sortFutureLeave(FutureLeaveItem A, FutureLeaveItem B) {
        return A.sortOrder - B.sortOrder;
    }

    /**
     * Posts to the create endpoint with no body, reads timeOffUrl from a successful JSON reply,
     * and passes that URL to WebRequestHelper.obsCookieRequest. If the call failed or the reply
     * has no timeOffUrl, it emits a WebRequest holding NetworkHelper.getError(result) instead, so
     * the caller receives an item in both cases rather than an Rx error.
     */
    public static Observable<WebRequest> addTimeOffRequest() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getCreateTimeOffUrl(), null)
                .flatMap(new Func1<HttpResult<String>, Observable<WebRequest>>() {
                    @Override
                    public Observable<WebRequest> call(HttpResult<String> result) {
                        String url = null;
                        if (result.isSuccess()) url = _getTimeOffUrl(result.data);

                        if (!StringHelper.isEmpty(url))
                            return WebRequestHelper.obsCookieRequest(url);
                        else
                            return Observable.just(new WebRequest(null, null, NetworkHelper.getError(result)));
                    }
                });
    }

    private static String _getTimeOffUrl(String data) {
        return JsonHelper.getJsonValue(data, "timeOffUrl");
    }

    public static String getTimeString(Double dayCount, Double hourCount) {
        if (dayCount == null && hourCount == null) return null;

        // Days take priority: when both counts are given, only dayCount is formatted, and
        // hourCount is used only when dayCount is null.
        return dayCount != null ? StringHelper.getDayString(dayCount) : StringHelper.getHourString(hourCount);
    }

    /**
     * Builds a flat list for a scrolling calendar. Each month adds a title row holding its first
     * date, followed by week rows whose weekday fields hold that month's dates. The whole list is
     * emitted as a single item, and subscribeOn(newThread) builds it off the caller's thread.
     */
    public static Observable<Collection<WeekUIModel>> generateLeaves(final Locale locale, final int firstDayOfWeek) {
        return Observable.create(new Observable.OnSubscribe<Collection<WeekUIModel>>() {
            @Override
            public void call(Subscriber<? super Collection<WeekUIModel>> subscriber) {
                List<WeekUIModel> items = new ArrayList<>();
                WeekUIModel weekModel = null;
                // period is the span in years, so the outer loop covers period * 12 = 120 months.
                int month, i, period = 10;
                Calendar calendar = Calendar.getInstance(locale);
                int weekLastDay = DateTimeHelper.getLastDayOfWeek(firstDayOfWeek);
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Starting from midnight on the 1st of the current month and stepping back five
                // years puts the current month at position 61 of the 120.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.YEAR, -5);

                // The calendar is never reset inside the loop. The inner while leaves it on the
                // 1st of the following month, which is where the next iteration starts.
                for (i = 0; i < (period * 12); i++) {
                    int m = calendar.get(Calendar.MONTH);
                    WeekUIModel header = new WeekUIModel();
                    header.date = calendar.getTime();
                    header.isTitle = true;
                    items.add(header);

                    // A fresh week row follows each header, so a month whose 1st falls mid-week
                    // has empty leading slots in its first row.
                    weekModel = new WeekUIModel();
                    items.add(weekModel);
                    month = calendar.get(Calendar.MONTH);
                    // m holds the month being filled, and the loop stops once adding a day rolls
                    // the calendar into the next month.
                    while (m == month) {
                        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                        Date exactDate = DateTimeHelper.getDateWithoutTime(calendar.getTime());

                        switch (dayOfWeek) {
                            case Calendar.SUNDAY:
                                weekModel.sun = exactDate;
                                break;
                            case Calendar.MONDAY:
                                weekModel.mon = exactDate;
                                break;
                            case Calendar.TUESDAY:
                                weekModel.tue = exactDate;
                                break;
                            case Calendar.WEDNESDAY:
                                weekModel.wed = exactDate;
                                break;
                            case Calendar.THURSDAY:
                                weekModel.thu = exactDate;
                                break;

                            case Calendar.FRIDAY:
                                weekModel.fri = exactDate;
                                break;

                            case Calendar.SATURDAY:
                                weekModel.sat = exactDate;
                                break;
                        }

                        // A new row begins after the configured last weekday. For example, with
                        // weeks ending on Saturday, a Saturday closes its row and the following
                        // Sunday opens the next one.
                        if (dayOfWeek == weekLastDay) {
                            weekModel = new WeekUIModel();
                            items.add(weekModel);
                        }

                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        month = calendar.get(Calendar.MONTH);
                    }
                }

                subscriber.onNext(items);
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * A range within a single day shows one full date. Otherwise the start drops its year when
     * both dates share a year, giving "MMM dd - MMM dd, yyyy", and keeps it across years. Returns
     * null if either date is missing.
     */
    public static String getDateString(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) return null;

        String dateString;

        if (DateTimeHelper.compareDate(startDate, endDate) == 0) {
            dateString = DateTimeHelper.format(startDate, "MMM dd, yyyy");
        } else {
            String startDateFormat = "MMM dd, yyyy";
            if (DateTimeHelper.getNumberYear(endDate) == DateTimeHelper.getNumberYear(startDate))
                startDateFormat = "MMM dd";

            String startString = DateTimeHelper.format(startDate, startDateFormat);
            String endString = DateTimeHelper.format(endDate, "MMM dd, yyyy");

            dateString = String.format("%s - %s", startString, endString);
        }

        return dateString;
    }

    /**
     * The word is singular only for exactly 1 or -1, so 0, 0.5 and 2 all read as "days".
     */
    public static String getDayDetailText(double dayCount) {
        return String.format("%s %s",
                StringHelper.getDecimalString(dayCount),
                dayCount == 1 || dayCount == -1 ? "day" : "days");
    }

    /**
     * Truncates toward zero and pads single digits, so 5.9 gives "05" and 12 gives "12".
     */
    public static String getMinuteText(double value) {
        int intValue = (int) value;
        return String.format("%s%s", intValue < 10 ? "0" : "", intValue);
    }

    /**
     * Formats value - seconds as hours and minutes, truncating rather than rounding, and
     * minuteString holds the hour part. For example, value 3.75 with seconds 1 gives 2.75 hours,
     * shown as "2h 45m". For a negative gap under one hour, the int cast yields 0 and drops the
     * sign, so it is restored by hand: -0.5 gives "-0h 30m".
     */
    public static String getHourDetailText(double seconds, double value) {
        double hourCount = value - seconds;
        int intValue = (int) hourCount;
        double decimal = (hourCount - intValue) * 60;
        int minuteInt = (int) decimal;

        String minuteString = String.valueOf(intValue);
        if (intValue == 0 && minuteInt < 0) minuteString = "-0";

        minuteInt = Math.abs(minuteInt);
        String secondString = minuteInt > 9 ? String.valueOf(minuteInt) : "0" + minuteInt;

        return String.format("%sh %sm", minuteString, secondString);
    }

    /**
     * hourCount is a time of day in hours. In 12-hour mode the suffix is chosen before the hour is
     * shifted. So 13.5 is marked PM and becomes 1.5, giving "1: 30 PM"; 0.25 becomes 12.25, giving
     * "12: 15 AM"; and 12.x keeps 12 with PM.
     */
    public static String getHourText(double hourCount, boolean is24) {
        String sub = "";

        if (!is24) {
            if (hourCount >= 12) {
                sub = " PM";
            } else {
                sub = " AM";
            }
        }

        if (!is24) {
            if (hourCount < 1)
                hourCount = hourCount + 12;
            else if (hourCount >= 13)
                hourCount = hourCount - 12;
        }

        int intValue = (int) hourCount;
        double decimal = (hourCount - intValue) * 60;
        int minuteInt = (int) decimal;

        String minuteString = String.valueOf(minuteInt);
        if (minuteInt <= 9) minuteString = "0" + minuteString;

        return String.format("%s: %s%s", String.valueOf(intValue), minuteString, sub);
    }

    /**
     * Maps each status to its display label; null or any other value gives null.
     */
    public static String getTimeOffStatus(TimeOffStatusType status) {
        if (status == null) return null;

        switch (status) {
            case Applied:
                return "Applied";
            case Approved:
                return "Approved";
            case Canceled:
                return "Canceled";
            case Denied:
                return "Denied";
            case Pending:
                return "Pending";
            default:
                return null;
        }
    }

    /**
     * Falls back to R.color.white for null or any status not listed.
     */
    public static int getTimeOffStatusColor(TimeOffStatusType status) {
        if (status == null) return R.color.white;

        switch (status) {
            case Applied:
                return R.color.filter_application_text_color;
            case Approved:
                return R.color.filter_text_apply_color;
            case Canceled:
                return R.color.filter_app_item_text_color;
            case Denied:
                return R.color.task_error_color_text;
            case Pending:
                return R.color.task_warning_color;
            default:
                return R.color.white;
        }
    }

    /**
     * Returns 0, which is not a valid resource id, for null or any status not listed.
     */
    public static int getTimeOffStatusResource(TimeOffStatusType status) {
        if (status == null) return 0;

        switch (status) {
            case Applied:
                return R.drawable.bg_time_off_apply_round_4;
            case Approved:
                return R.drawable.bg_time_off_approve_round_4;
            case Canceled:
                return R.drawable.bg_time_off_cancel_round_4;
            case Denied:
                return R.drawable.bg_time_off_deny_round_4;
            case Pending:
                return R.drawable.bg_time_off_pending_round_4;
            default:
                return 0;
        }
    }

    /**
     * Shows a progress indicator, posts the model as JSON, and hides the indicator on both the
     * reply path and the Rx error path. The callback receives (error, null) for an HTTP reply,
     * with error null on success and the parsed error body otherwise, or (null, throwable) when
     * the request itself fails. action may be null, and the post still runs.
     */
    public static void createTimeOffLeave(Context context, final CreateLeaveModel model, final Action2<ErrorModel, Throwable> action) {
        UIHelper.showWorkingProgress(context);

        NetworkHelper.rxNetwork.post(WebApiUrl.createTimeOffUrl(), JsonHelper.serialize(model))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                    @Override
                    public void call(HttpResult<String> result) {
                        UIHelper.hideProgress();

                        if (action != null) {
                            ErrorModel error = null;
                            if (!result.isSuccess())
                                error = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                            action.call(error, null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UIHelper.hideProgress();
                        if (action != null) action.call(null, throwable);
                    }
                });
    }

    /**
     * Does nothing without a callback. A successful reply calls back with the parsed boolean,
     * defaulting to false. A failed reply or an Rx error both call back with a new, empty
     * Throwable.
     */
    public static void checkTimeOffRequest(final Action2<Boolean, Throwable> action) {
        if (action == null) return;
        NetworkHelper.rxNetwork.get(WebApiUrl.checkTimeOffUrl())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HttpResult<String>>() {
                    @Override
                    public void call(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            boolean hasTimeoff = StringHelper.parseBoolean(result.data, false);
                            action.call(hasTimeoff, null);
                        } else {
                            action.call(null, new Throwable());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        action.call(null, new Throwable());
                    }
                });
    }

    public static void getLeavePeriod(String employeeId, Date startDate, Date endDate, String timeOffTypeId, final Action2<String, Throwable> action) {
        // Returns without making a request when employeeId is empty, either date is null, or there
        // is no callback.
        if (StringHelper.isEmpty(employeeId) || startDate == null || endDate == null || action == null)
            return;
        // A holder that the map step fills on failure and the subscriber reads later. Locals
        // captured by inner classes must be final, so the holder's field is set instead of
        // reassigning a variable.
        final ErrorModel error = new ErrorModel();
        LeavePeriodModel model = new LeavePeriodModel();
        model.employeeId = employeeId;
        model.timeOffTypeId = timeOffTypeId;
        model.endDate = DateTimeHelper.formatDateForCalendar(endDate);
        model.startDate = DateTimeHelper.formatDateForCalendar(startDate);

        // Sends the same request as SyncLeavePeriodAction, but observeOn comes before map, so the
        // reply is parsed on the main thread.
        NetworkHelper.rxNetwork.post(WebApiUrl.getLeavePeriodUrl(), JsonHelper.serialize(model))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<String>, LeavePeriodModel>() {
                    @Override
                    public LeavePeriodModel call(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            return JsonHelper.deSerialize(LeavePeriodModel.class, result.data, null);
                        } else {
                            ErrorModel err = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                            error.errorMessage = err != null ? err.errorMessage : null;
                            return null;
                        }
                    }
                }).subscribe(new Action1<LeavePeriodModel>() {
            @Override
            public void call(LeavePeriodModel model) {
                // The callback receives the error message, which is null on success, and
                // UpdateLeavePeriodAction starts in both cases, with a null model on failure.
                action.call(error.errorMessage, null);
                (new UpdateLeavePeriodAction(model)).start();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                action.call(null, throwable);
            }
        });
    }

    public static boolean isInWeek(WeekUIModel weekModel, Date startDate, Date endDate) {
        // True when any of the row's seven day slots falls within startDate to endDate, inclusive.
        // Empty slots never match.
        return compareDay(weekModel.mon, startDate, endDate) ||
                compareDay(weekModel.tue, startDate, endDate) ||
                compareDay(weekModel.wed, startDate, endDate) ||
                compareDay(weekModel.thu, startDate, endDate) ||
                compareDay(weekModel.fri, startDate, endDate) ||
                compareDay(weekModel.sat, startDate, endDate) ||
                compareDay(weekModel.sun, startDate, endDate);
    }

    public static boolean compareDay(Date date, Date startDate, Date endDate) {
        // Inclusive at both ends, compared with DateTimeHelper.compareDate. A null date is never
        // in range.
        return date != null &&
                DateTimeHelper.compareDate(date, startDate) >= 0 &&
                DateTimeHelper.compareDate(date, endDate) <= 0;
    }

    /**
     * Drives a two-tap range pick and returns the mode for the next tap. In start mode with a
     * start already set, a date before that start restarts the range on that day and stays in
     * start mode, while a date on or after it becomes the end and switches off start mode. Any
     * other tap makes a new one-day range and returns start mode. A null date changes nothing.
     */
    public static boolean updateSelectDate(Date selectedDate, SelectTimeOffModel selectedModel, boolean isStartMode) {
        if (selectedDate == null) return isStartMode;

        if (selectedModel.start != null && isStartMode) {
            if (DateTimeHelper.compareDate(selectedModel.start, selectedDate) > 0) {
                selectedModel.end = selectedDate;
                selectedModel.start = selectedDate;
            } else {
                isStartMode = false;
                selectedModel.end = selectedDate;
            }
        } else {
            isStartMode = true;
            selectedModel.end = selectedDate;
            selectedModel.start = selectedDate;
        }

        return isStartMode;
    }

    public static boolean hasTimeOff(List<AppModel> apps) {
        // A null list gives false; otherwise this returns true at the first app whose code is
        // "leaveRequest".
        if (apps == null) return false;

        for (AppModel app : apps) {
            if (StringHelper.equals(app.code, "leaveRequest"))
                return true;
        }

        return false;
    }
}
