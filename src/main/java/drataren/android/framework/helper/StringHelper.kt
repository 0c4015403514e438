/*
 * Null-tolerant string utilities for parsing with fallbacks, case-insensitive comparison and
 * matching, plural and ordinal wording, and URL, file-name and HTML handling. They also format
 * numbers and timestamps. Many methods accept null and return a defined result rather than
 * throwing. Several fix Locale.US so that output does not vary with the device language.
 */
package drataren.android.framework.helper

import android.content.Context
import android.icu.text.MessageFormat
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

object StringHelper {

    fun toOrdinal(number: Int): String {
        return try {
            // ICU's ordinal rule adds US suffixes, so 1 gives 1st and 22 gives 22nd. Any failure
            // falls back to the plain number.
            val fullPattern = "{0,ordinal}"
            val format = MessageFormat(fullPattern, Locale.US)
            val ordinal = format.format(arrayOf(number))
            ordinal
        } catch (e: Throwable) {
            number.toString()
        }
    }

    fun getTimeStampString(): String {
        //yyyyMMdd_HHmmss will use 24 hours format - 1/1/2016 21:31:00 -> 20160101_213100
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        return sdf.format(Date())
    }

    /**
     * Whitespace-only text counts as empty, so "  " returns true.
     */
    fun isEmpty(value: String?) = value == null || value.trim() == ""

    fun equals(val1: String?, val2: String?, ignoreCase: Boolean = false): Boolean {
        // Two nulls are equal and one null is unequal. With val1 null and val2 "a",
        // "a".equals(null) gives false.
        return val1?.equals(val2, ignoreCase) ?: (val2?.equals(val1, ignoreCase) ?: true)
    }

    fun parseInt(value: String, defaultValue: Int): Int {
        return try {
            value.toInt()
        } catch (e: Throwable) {
            defaultValue
        }
    }

    fun parseLong(value: String, defaultValue: Long): Long {
        return try {
            value.toLong()
        } catch (e: Throwable) {
            defaultValue
        }
    }

    fun getPluralText(value: Int, single: String, plural: String): String {
        // Any value other than exactly one, including 0 and negatives, takes the plural form.
        return if (value != 1) plural else single
    }

    fun getPluralText(value: Long, single: String, plural: String): String {
        return if (value != 1L) plural else single
    }

    fun getPluralText(value: Double, single: String, plural: String): String {
        return if (value != 1.0) plural else single
    }

    fun isEmailValid(email: String?): Boolean {
        return email?.let {
            Patterns.EMAIL_ADDRESS.matcher(it).matches()
        } ?: false
    }

    @Throws(UnsupportedEncodingException::class)
    fun encodeUTF8(value: String): String {
        return URLEncoder.encode(value, "utf-8")
    }

    fun lessThan(val1: String?, val2: String?): Boolean {
        return compare(val1, val2) < 0
    }

    fun compare(val1: String?, val2: String?): Int {
        // Null sorts before any string, and non-null strings compare ignoring case, so "abc" and
        // "ABC" give 0.
        if (val1 == null) return if (val2 == null) 0 else -1
        if (val2 == null) return 1
        return val1.compareTo(val2, true)
    }

    fun compare(val1: Char?, val2: Char?): Int {
        if (val1 == null) return if (val2 == null) 0 else -1
        if (val2 == null) return 1
        return val1.lowercaseChar().compareTo(val2.lowercaseChar())
    }

    fun toLowerCase(value: String?): String? {
        return value?.lowercase(Locale.US)
    }

    fun join(collection: Collection<String>, separator: String): String {
        val builder = StringBuilder()
        var index = 0
        collection.forEach {
            if (index > 0) builder.append(separator)
            builder.append(it)
            index++
        }
        return builder.toString()
    }

    fun getDisplayUrl(url: String?): String? {
        // Decodes the URL and returns just its host when one parses, otherwise the input
        // unchanged.
        if (isEmpty(url)) return url

        val uri = Uri.parse(Uri.decode(url))
        return if (!isEmpty(uri.host)) uri.host else url
    }

    fun getFileExtension(fileName: String?): String? {
        // Takes the text after the last dot in lower case, so Photo.JPG gives jpg. No dot or a
        // null name gives an empty string.
        val i = fileName?.lastIndexOf('.') ?: -1
        if (i < 0) return ""

        return fileName?.substring(i + 1)?.let {
            return toLowerCase(it)
        }
    }

    fun hasSpecialChar(value: String?): Boolean {
        value ?: return false

        // Matches anything besides ASCII letters, digits and space, so both a_b and é count as
        // special.
        val specialCharInfo = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE)
        val matchSpecialCharInfo = specialCharInfo.matcher(value)
        return matchSpecialCharInfo.find()
    }

    fun isEndWith(text: String?, suffix: String?): Boolean {
        if (text == null || suffix == null) return false

        return text.endsWith(suffix, true)
    }

    fun getRawUri(context: Context, rawId: Int): Uri {
        return Uri.parse("android.resource://" + context.packageName + "/" + rawId)
    }

    fun contains(text: String?, value: String?): Boolean {
        if (text == null || value == null) return false

        return text.contains(value, true)
    }

    fun formatHtml(html: String?): Spanned? {
        if (html == null) return null

        // API 24 and above use the compact flag, which separates block elements with single
        // newlines.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                html,
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            Html.fromHtml(html)
        }
    }

    fun isLetter(value: Char): Boolean {
        return value.isLetter()
    }

    fun getDoubleStr(value: Double?): String? {
        if (value == null) return null

        // Shows at most one decimal and drops a trailing zero, so 3.0 gives 3 and 2.75 gives 2.8
        // under the default half-even rounding.
        val df = DecimalFormat("#.#")
        return df.format(value)
    }
}
