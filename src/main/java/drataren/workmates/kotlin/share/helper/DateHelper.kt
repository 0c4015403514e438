/*
 * Formats, compares and shifts java.util.Date values, with null-tolerant helpers that turn a
 * missing date into an empty string, a null result or a fixed ordering. Each format call builds a
 * fresh US-locale SimpleDateFormat. getElapsedTime leaves its day checks and its formatting to
 * DateTimeHelper and uses the millisecond constants for its hour and minute arithmetic.
 */
package drataren.workmates.kotlin.share.helper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import drataren.workmates.shared.utilities.DateTimeHelper

object DateHelper {
    const val FORMAT_WITHOUT_TIME = "yyyy-MM-dd"
    const val FORMAT_WITH_FRACTION = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val FORMAT_WITHOUT_FRACTION = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    const val NORMAL_FULL_DATE = "MM/dd/yyyy"
    const val FULL_DATE_PATTERN = "MMM dd, yyyy"
    const val FULL_DATE_TIME = "MMM dd, yyyy 'at' hh:mm aa"
    const val ONE_DAY = 24 * 60 * 60 * 1000
    const val ONE_HOUR = 60 * 60 * 1000
    const val ONE_MINUTE = 60 * 1000

    /**
     * Subtracts the default zone's raw offset, then also its DST savings if the already-shifted
     * instant falls in daylight time; in a zone at +2 h with no DST, the epoch value drops by
     * 7,200,000 ms.
     */
    fun toUTC(date: Date): Date {
        var milliseconds = date.time
        val tz = Calendar.getInstance().timeZone
        milliseconds -= tz.rawOffset
        if (tz.inDaylightTime(Date(milliseconds))) {
            milliseconds -= tz.dstSavings
        }
        return Date(milliseconds)
    }

    fun normalFormat(date: Date?): String {
        return if (date == null) "" else getFormat(NORMAL_FULL_DATE).format(date)
    }

    fun fullDateTimeStr(date: Date?): String {
        return if (date == null) "" else getFormat(FULL_DATE_TIME).format(date)
    }

    /**
     * A new formatter on each call means callers never share SimpleDateFormat state, which is not
     * thread-safe.
     */
    private fun getFormat(formatVal: String): SimpleDateFormat {
        return SimpleDateFormat(formatVal, Locale.US)
    }
    
    /**
     * Returns val1 only when it is strictly later than val2, so equal dates or a null val1 give
     * val2.
     */
    fun max(val1: Date?, val2: Date): Date {
        return val1?.takeIf { it.after(val2) } ?: val2
    }

    fun getMonthString(date: Date?): String {
        return date?.let { getFormat("MMMM dd").format(it) } ?: ""
    }

    /**
     * Dates from today are shown in whole hours, or else whole minutes, back from now: 90 minutes
     * ago gives "1 hr ago", 45 gives "45 mins ago", and under a minute, or a later time today,
     * gives "Just now".
     */
    fun getElapsedTime(date: Date?): String? {
        if (date == null) return null
        val buff = StringBuilder()
        when {
            DateTimeHelper.isToday(date) -> {
                val currentMls = System.currentTimeMillis() - date.time
                val hour = currentMls / ONE_HOUR
                val minute = currentMls / ONE_MINUTE
                when {
                    hour > 0 -> buff.append(hour).append(" hr").append(if (hour > 1) "s" else "").append(" ago")
                    minute > 0 -> buff.append(minute).append(" min").append(if (minute > 1) "s" else "").append(" ago")
                    else -> buff.append("Just now")
                }
            }
            DateTimeHelper.isYesterday(date) -> {
                buff.append("Yesterday")
                buff.append(" at ").append(DateTimeHelper.format(date, "hh:mm a"))
            }
            DateTimeHelper.isInLastWeek(date) -> {
                buff.append(DateTimeHelper.getDateOfWeek(date))
                buff.append(" at ").append(DateTimeHelper.format(date, "hh:mm a"))
            }
            else -> buff.append(DateTimeHelper.format(date, "MMM dd, yyyy 'at' hh:mm a"))
        }
        return buff.toString()
    }

    /**
     * A null sorts before any date, and two nulls are equal.
     */
    fun compare(val1: Date?, val2: Date?): Int {
        return when {
            val1 == null && val2 == null -> 0
            val1 == null -> -1
            val2 == null -> 1
            else -> val1.compareTo(val2)
        }
    }

    /**
     * Nothing counts as before a null val2; a null val1 is before any non-null val2.
     */
    fun before(val1: Date?, val2: Date?): Boolean {
        return when {
            val2 == null -> false
            val1 == null -> true
            else -> val1.before(val2)
        }
    }

    fun toServerFormatWithFraction(date: Date): String {
        return getFormat(FORMAT_WITH_FRACTION).format(date)
    }

    fun maxTime(val1: Long, val2: Long): Long {
        return if (val1 > val2) val1 else val2
    }
}
