package drataren.workmates.shared.utilities;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Dates from the server are UTC instants read as local; utcToLocal and localToUtc
 * shift them by the device's time-zone offset. Null dates give null (or "" for text).
 */
public class DateTimeHelper {

    public static final long ONE_MINUTE_TIME = 60 * 1000L;
    public static final long ONE_HOUR_TIME = 60 * ONE_MINUTE_TIME;
    public static final long ONE_DAY_TIME = 24 * ONE_HOUR_TIME;

    private static final String SERVER_FORMAT_WITH_FRACTION = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String CALENDAR_FORMAT = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String toServerFormatWithFraction(Date date) {
        return format(date, SERVER_FORMAT_WITH_FRACTION);
    }

    public static String formatDateForCalendar(Date date) {
        return format(date, CALENDAR_FORMAT);
    }

    public static Date utcToLocal(Date date) {
        if (date == null) return null;
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date localToUtc(Date date) {
        if (date == null) return null;
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    /**
     * Null sorts first; otherwise -1, 0 or 1 as date1 is before, equal to or after date2.
     */
    public static int compareDate(Date date1, Date date2) {
        if (date1 == null) return date2 == null ? 0 : -1;
        if (date2 == null) return 1;
        return Long.compare(date1.getTime(), date2.getTime());
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date getDateWithoutTime(Date date) {
        if (date == null) return null;
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date removeHourAndMinute(Date date) {
        return getDateWithoutTime(date);
    }

    public static Date getTodayMidnight() {
        return getDateWithoutTime(new Date());
    }

    public static Date todayMidnight() {
        return getTodayMidnight();
    }

    /**
     * The last millisecond of the date's day.
     */
    public static Date getEndDate(Date date) {
        if (date == null) return null;
        return new Date(addDateByDay(getDateWithoutTime(date), 1).getTime() - 1);
    }

    public static Date addDateByDay(Date date, int days) {
        if (date == null) return null;
        Calendar calendar = calendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addDateByDay(int days) {
        return addDateByDay(new Date(), days);
    }

    /**
     * Today plus the given days, as yyyy-MM-dd.
     */
    public static String addCurrentDateByDay(int days) {
        return formatDateForCalendar(addDateByDay(days));
    }

    public static Date addDateByYear(Date date, int years) {
        if (date == null) return null;
        Calendar calendar = calendar(date);
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    public static Date addDateByTime(Date date, int hours, int minutes) {
        if (date == null) return null;
        return new Date(date.getTime() + hours * ONE_HOUR_TIME + minutes * ONE_MINUTE_TIME);
    }

    /**
     * Whole days from date1 to date2, negative when date2 is earlier.
     */
    public static int getDiffDate(Date date1, Date date2) {
        return (int) Math.round((double) (getDateWithoutTime(date2).getTime() - getDateWithoutTime(date1).getTime()) / ONE_DAY_TIME);
    }

    public static int getNumberYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getNumberMonth(Date date) {
        return calendar(date).get(Calendar.MONTH);
    }

    public static int getNumberDay(Date date) {
        // an empty calendar cell has no date: day 0
        return date == null ? 0 : calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getMinDayOfMonth(Date date) {
        return calendar(date).getActualMinimum(Calendar.DAY_OF_MONTH);
    }

    public static int getMaxDayOfMonth(Date date) {
        return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getMonth(Date date) {
        return format(date, "MMMM");
    }

    public static String getMonthAndYear(Date date) {
        return format(date, "MMM yyyy");
    }

    public static String getDateOfWeek(Date date) {
        return format(date, "EEEE");
    }

    public static String getNormalDate(Date date) {
        return format(date, "MMM dd, yyyy");
    }

    public static String getFullDateInfo(Date date) {
        return format(date, "MMM dd, yyyy 'at' hh:mm a");
    }

    public static String getEventDateString(Date date) {
        return format(date, "EEE, MMM dd 'at' h:mm a");
    }

    /**
     * An event inside one day: its date, then both times.
     */
    public static String getOneDayString(Date startDate, Date endDate) {
        return String.format("%s, %s - %s", format(startDate, "EEE, MMM dd"), format(startDate, "h:mm a"), format(endDate, "h:mm a"));
    }

    public static String getRangeDateString(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) return format(startDate == null ? endDate : startDate, "MMM dd, yyyy");
        if (getNumberYear(startDate) == getNumberYear(endDate))
            return String.format("%s - %s", format(startDate, "MMM dd"), format(endDate, "MMM dd, yyyy"));
        return String.format("%s - %s", format(startDate, "MMM dd, yyyy"), format(endDate, "MMM dd, yyyy"));
    }

    /**
     * The English ordinal suffix of a number: st, nd, rd or th.
     */
    public static String getOrdinal(int number) {
        int lastTwo = Math.abs(number) % 100;
        if (lastTwo >= 11 && lastTwo <= 13) return "th";
        switch (Math.abs(number) % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String formatDateWithOrdinal(Date date) {
        if (date == null) return "";
        int day = getNumberDay(date);
        return String.format("%s %d%s, %d", getMonth(date), day, getOrdinal(day), getNumberYear(date));
    }

    public static boolean isToday(Date date) {
        return date != null && getDiffDate(new Date(), date) == 0;
    }

    public static boolean isYesterday(Date date) {
        return date != null && getDiffDate(new Date(), date) == -1;
    }

    public static boolean isTomorrow(Date date) {
        return date != null && getDiffDate(new Date(), date) == 1;
    }

    /**
     * Within the seven days before today.
     */
    public static boolean isInLastWeek(Date date) {
        if (date == null) return false;
        int diff = getDiffDate(new Date(), date);
        return diff < 0 && diff >= -7;
    }

    /**
     * Within the seven days after today.
     */
    public static boolean isInNextWeek(Date date) {
        if (date == null) return false;
        int diff = getDiffDate(new Date(), date);
        return diff > 0 && diff <= 7;
    }

    public static boolean isInCurrentYear(Date date) {
        return date != null && getNumberYear(date) == getNumberYear(new Date());
    }

    /**
     * A null bound leaves that side open.
     */
    public static boolean isInRange(Date date, Date start, Date end) {
        if (date == null) return false;
        return (start == null || compareDate(date, start) >= 0) && (end == null || compareDate(date, end) <= 0);
    }

    public static String getElapsedDayString(Date from, Date to) {
        int days = Math.abs(getDiffDate(from, to));
        return days == 1 ? "1 day" : days + " days";
    }

    /**
     * Time since the given moment: "Just now", minutes, hours, days, then the date.
     */
    public static String getElapsedTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < ONE_MINUTE_TIME) return "Just now";
        if (diff < ONE_HOUR_TIME) return (diff / ONE_MINUTE_TIME) + "m";
        if (diff < ONE_DAY_TIME) return (diff / ONE_HOUR_TIME) + "h";
        if (diff < 7 * ONE_DAY_TIME) return (diff / ONE_DAY_TIME) + "d";
        Date date = new Date(time);
        return isInCurrentYear(date) ? format(date, "MMM dd") : format(date, "MMM dd, yyyy");
    }

    /**
     * Whole years and months since the date, e.g. "1 year 2 months"; "" under one month.
     */
    public static String getElapsedMonth(Date date) {
        if (date == null) return "";
        Calendar start = calendar(date);
        Calendar now = Calendar.getInstance();
        int months = (now.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        if (now.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) months--;
        if (months <= 0) return "";
        int years = months / 12;
        months %= 12;
        StringBuilder builder = new StringBuilder();
        if (years > 0) builder.append(years).append(years == 1 ? " year" : " years");
        if (months > 0) builder.append(builder.length() > 0 ? " " : "").append(months).append(months == 1 ? " month" : " months");
        return builder.toString();
    }

    /**
     * Today, Yesterday, or the date with the year when not the current one.
     */
    public static String getRelativeDate(Date date) {
        if (date == null) return "";
        if (isToday(date)) return "Today";
        if (isYesterday(date)) return "Yesterday";
        return isInCurrentYear(date) ? format(date, "EEE, MMM dd") : format(date, "MMM dd, yyyy");
    }

    /**
     * Header of a day in an event list: Today, Tomorrow, or the date (with its year when it is not
     * currentYear).
     */
    public static String getHeaderDateString(Resources resources, Date date, int currentYear) {
        if (date == null) return "";
        if (isToday(date)) return "Today";
        if (isTomorrow(date)) return "Tomorrow";
        return getNumberYear(date) == currentYear ? format(date, "EEEE, MMMM dd") : format(date, "EEEE, MMMM dd, yyyy");
    }

    /**
     * Short day names of a week starting on firstDayOfWeek (a Calendar day constant).
     */
    public static List<String> getDayTexts(int firstDayOfWeek) {
        List<String> days = new ArrayList<>(7);
        Calendar calendar = Calendar.getInstance(Locale.US);
        for (int i = 0; i < 7; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfWeek - 1 + i) % 7 + 1);
            days.add(format(calendar.getTime(), "EEE"));
        }
        return days;
    }

    public static int getLastDayOfWeek(int firstDayOfWeek) {
        return (firstDayOfWeek + 5) % 7 + 1;
    }

    /**
     * The hour text on the meridian's side of the clock: "PM" gives the 24-hour hour of a 12-hour
     * hour ("11" gives 23, "12" gives 12), "AM" the hour within the half day ("12" gives 0, a
     * 24-hour "23" gives 11).
     */
    public static Integer getHourByMeridian(String hour, String meridian) {
        int value = Integer.parseInt(hour.trim()) % 12;
        return "PM".equalsIgnoreCase(meridian) ? value + 12 : value;
    }

    /**
     * A notification id made from the current time.
     */
    public static int getIdByDate() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }
}
