/*
 * Static string helpers used across the app: null-tolerant blank checks and case-insensitive
 * comparisons, lenient number parsing that falls back to a caller's default, and formatting of
 * counts, durations, clock times, versions and plural labels. Most methods treat null as empty
 * instead of throwing, and isEmpty is the common blank test the others rely on. The HTML helpers
 * turn markup into Spanned text. The Context overload also makes each web URL in the rendered text
 * tappable, sending taps through UrlHelper.autoPrefixScheme and ShareHelper.
 */
package drataren.workmates.shared.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;

@SuppressWarnings({"ConstantConditions", "WeakerAccess", "SameParameterValue", "UnusedReturnValue", "BooleanMethodIsAlwaysInverted", "unused"})
public class StringHelper {

    public static final String HASHTAG_PATTERN = "#\\w+";
    private static final String[] SUPPORTED_HASHTAG = {"#newhire", "#thanks", "#congrats"};
    private static final String HTTP_SCHEME = "http://";
    private static final String HTTPS_SCHEME = "https://";


    /**
     * URL-encode a string using UTF _8
     *
     * @param content The string need to encode
     * @return Returns the encoded string, or the original string if encoding fails
     */
    public static String encodeUTF8(String content) {
        try {
            // If the checked exception is thrown, content is returned unchanged.
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return content;
    }

    /**
     * Check string is null, empty or white-space.
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean isEmpty(String value) {
        // Whitespace-only input counts as empty, e.g. "  " trims to length 0 and returns true.
        return value == null || value.length() == 0 || value.trim().length() == 0;
    }

    /**
     * Check string is null, empty or white-space.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0 || value.toString().trim().length() == 0;
    }

    // Returns false as soon as one value is non-blank, so true means every value is blank; an
    // empty argument list also gives true.
    public static boolean isEmpty(String... values) {
        for (String s : values) {
            if (!isEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    public static String capitalFirstLetter(String value) {
        // Blank input yields "" rather than null, and only the first character changes, e.g.
        // "hello world" becomes "Hello world".
        return !isEmpty(value) ? String.format("%s%s", value.substring(0, 1).toUpperCase(), value.substring(1)) : "";
    }

    /**
     * Returns <code>true</code> if both of the specified object arguments are
     * equal to each other; <code>false</code> otherwise.
     *
     * <p>A pair of <code>null</code> are also considered equal by this method.
     */
    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Returns <code>true</code> if both of the specified object arguments are
     * equal to each other ignore case; <code>false</code> otherwise.
     *
     * <p>A pair of <code>null</code> are also considered equal by this method.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal, and null against any string is unequal.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isValidEmail(String target) {
        return !isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then drops the marks, e.g. "é" becomes "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /*
     *  Join long number with delimiter symbol
     */
    public static String join(String delimiter, long... list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (long s : list) {
            // The delimiter is added before every value except the first, which is detected by the
            // builder still being empty; e.g. (",", 1, 2, 3) gives "1,2,3".
            stringBuilder.append(stringBuilder.length() == 0 ? "" : delimiter).append(s);
        }
        return stringBuilder.toString();
    }

    //Join String with delimiter
    public static String join(List<String> strings, String delimiter) {
        // A null list or delimiter gives "" instead of throwing.
        if (strings == null || delimiter == null)
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : strings)
            stringBuilder.append(stringBuilder.length() == 0 ? "" : delimiter).append(s);
        return stringBuilder.toString();
    }

    public static String createUniqueString() {
        return UUID.randomUUID().toString();
    }

    public static int parseInteger(String text, int defaultIfError) {
        try {
            // Integer.valueOf does not trim, so " 12 " or "12a" throws NumberFormatException and
            // the catch returns defaultIfError; blank text returns the default directly.
            return !isEmpty(text) ? Integer.valueOf(text) : defaultIfError;
        } catch (Exception e) {
            return defaultIfError;
        }
    }

    public static int parseInteger(Object number, int defaultValue) {
        if (number == null)
            return defaultValue;

        try {
            // Casting an Object to int unboxes it as an Integer, so a Long, Double or String
            // throws ClassCastException and defaultValue is returned.
            return (int) number;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDouble(String text, double defaultIfError) {
        try {
            // Text that fails to parse, such as "abc", returns defaultIfError.
            return !isEmpty(text) ? Double.valueOf(text) : 0;
        } catch (Exception e) {
            return defaultIfError;
        }
    }

    public static float parseFloat(String text, float defaultIfError) {
        try {
            return !isEmpty(text) ? Float.valueOf(text) : 0;
        } catch (Exception e) {
            return defaultIfError;
        }
    }


    public static Boolean parseBoolean(String text, Boolean defaultIfError) {
        try {
            return !isEmpty(text) ? Boolean.parseBoolean(text) : null;
        } catch (Exception e) {
            return defaultIfError;
        }
    }

    public static String toLowerCamel(String value) {
        if (isEmpty(value))
            return value;

        StringBuilder sb = new StringBuilder(value);
        // Only ASCII A to Z is lowered, by adding the fixed gap between 'a' and 'A'; "UserName"
        // becomes "userName", while a leading "É" stays as it is.
        if (sb.charAt(0) >= 'A' && sb.charAt(0) <= 'Z') {
            sb.setCharAt(0, (char) (sb.charAt(0) + ('a' - 'A')));
        }
        return sb.toString();
    }


    public static int compareToIgnoreCase(String a, String b) {
        // Nulls sort before any string, and two nulls compare equal.
        if (a == null && (b == null)) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }


    public static boolean containSpecialCharacter(String s) {
        // Any character other than a letter a to z in either case, a digit or a plain space counts
        // as special, so "abc_1" returns true and "abc 1" returns false. The pattern is compiled
        // again on every call.
        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(s);
        return m.find();
    }

    /**
     * remove letters and spaces from a string of phone number
     *
     * @param phoneNumber the original phone number as string
     * @return the phone number as string after removing all letters and spaces, or empty if null
     */
    public static String getPhoneNumber(String phoneNumber) {
        // Only ASCII letters and spaces are removed; punctuation and digits stay, so "+1 (23) x4"
        // becomes "+1(23)4".
        return phoneNumber != null ? phoneNumber.replaceAll("[a-zA-Z ]", "") : "";
    }

    /**
     * @param post the post text to search
     * @return the first supported hashtag found in the post (lower case), or empty if none
     */
    public static String getFirstLegalHashtag(String post) {
        if (isEmpty(post))
            return "";

        // Hashtags are matched as # followed by word characters, lowercased, and looked up in
        // SUPPORTED_HASHTAG. "Big #Thanks" returns "#thanks", but "#thanksgiving" matches as one
        // whole tag and is skipped.
        List<String> hashtags = Arrays.asList(SUPPORTED_HASHTAG);
        Pattern p = Pattern.compile(HASHTAG_PATTERN);
        Matcher m = p.matcher(post.trim());
        while (m.find()) {
            String found = m.group().toLowerCase();
            if (hashtags.contains(found))
                return found;
        }
        return "";
    }


    public static Spanned fromHtml(String text) {
        // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older devices use the
        // single-argument overload.
        return text == null ? null :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                        : Html.fromHtml(text);
    }

    public static Spanned fromHtml(Context context, String text) {
        if (text == null)
            return null;

        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
                : Html.fromHtml(text);

        if (spanned != null) {
            SpannableStringBuilder buffer = new SpannableStringBuilder(spanned);
            // URLs are searched in the rendered text rather than the markup, so the match offsets
            // line up with positions in the buffer.
            Matcher m = Patterns.WEB_URL.matcher(spanned);
            while (m.find()) {
                // A trailing slash is dropped only from the link target; the span still covers the
                // full match, starting at m.start().
                String url = m.group().replaceAll("/$", "");
                if (url != null)
                    buffer.setSpan(new ClickableSpan() {
                        public void onClick(View view) {
                            String prefixedUrl = UrlHelper.autoPrefixScheme(url);
                            ShareHelper.INSTANCE.processURL(context, prefixedUrl);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link is shown without an underline, in the app's
                            // colorPrimaryDark color.
                            ds.setUnderlineText(false);
                            ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        }
                    }, m.start(), m.start() + m.group().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return buffer;
        }
        return spanned;
    }

    public static Spanned formatHtml(String text) {
        // HtmlHelper.formatList rewrites the markup before parsing; the Context overload below
        // does the same and also adds the tappable links.
        return StringHelper.fromHtml(HtmlHelper.formatList(text));
    }

    public static Spanned formatHtml(Context context, String text) {
        return StringHelper.fromHtml(context, HtmlHelper.formatList(text));
    }

    public static String trim(String text) {
        return text != null ? text.trim() : null;
    }

    public static boolean isStartWith(String text, String prefix) {
        // text may be null, which returns false, but prefix must be non-null.
        return text != null && text.toLowerCase().startsWith(prefix.toLowerCase());
    }

    /**
     * @return true if newVersion has added some part of the version (e.g: 1.3.2.1 vs 1.3.2)
     * or the first differing part of newVersion is greater than the old version's
     */
    public static boolean hasNewVersion(String oldVersion, String newVersion) {
        // split takes a regex, and a bare "." would match every character, so the dot is quoted.
        String[] oldParts = oldVersion.split(Pattern.quote("."));
        String[] newParts = newVersion.split(Pattern.quote("."));
        int loop = Math.min(oldParts.length, newParts.length);

        int compareResult = 0;
        for (int i = 0; i < loop; i++) {
            int newNumber = parseInteger(newParts[i], -1);
            int oldNumber = parseInteger(oldParts[i], -1);
            // Parts that both parse as non-negative integers are compared numerically, so "10" is
            // greater than "9". Otherwise the parts are compared as strings, where "10" is less
            // than "9".
            compareResult = newNumber >= 0 && oldNumber >= 0 ? Integer.compare(newNumber, oldNumber) : newParts[i].compareTo(oldParts[i]);
            if (compareResult != 0)
                break;
        }

        return compareResult == 0 ? oldParts.length < newParts.length : compareResult > 0;
    }


    public static String getDecimalString(Double d) {
        // The "#.#" pattern keeps at most one decimal and drops trailing zeros, e.g. 1.0 gives "1"
        // and 1.26 gives "1.3".
        return d == null ? null : new DecimalFormat("#.#").format(d);
    }

    public static String getDayString(Double d) {
        // Only exactly 1 or -1 takes "day", so 0.5 gives "0.5 days".
        return d == null ? null : String.format("%s %s", new DecimalFormat("#.#").format(d), d == 1 || d == -1 ? "day" : "days");
    }

    public static String getHourString(Double d) {
        if (d == null)
            return null;

        int h = (int) d.doubleValue();
        // Minutes come from the fractional hour, truncated and made positive, e.g. 1.5 gives "1h
        // 30m" and -1.75 gives h = -1, m = 45, shown as "-1h 45m".
        int m = Math.abs((int) ((d - h) * 60));
        return String.format("%s%sh %sm", d < 0 ? "-" : "", String.valueOf(Math.abs(h)), m > 9 ? String.valueOf(m) : ("0" + m));
    }

    public static String getDoubleString(Double d) {
        return d == null ? null : new DecimalFormat("#.#").format(d);
    }

    public static String getTimeText(int hour, int minute, boolean use24Hours) {
        // Hours 12 to 23 are PM; in 12-hour mode 0 becomes 12 and 13 to 23 lose 12, so (13, 5,
        // false) gives "01:05 PM" and (0, 0, false) gives "12:00 AM".
        String amPm = use24Hours ? "" : (hour > 11 ? " PM" : " AM");
        if (!use24Hours) {
            if (hour == 0)
                hour = 12;
            else if (hour > 12) {
                hour -= 12;
            }
        }

        String h = String.valueOf(hour);
        String m = String.valueOf(minute);
        return String.format("%s:%s%s", hour > 9 ? h : ("0" + h), minute > 9 ? m : ("0" + m), amPm);
    }

    public static boolean isEndWith(String source, String suffix) {
        return source != null && suffix != null && source.toLowerCase().endsWith(suffix.toLowerCase());
    }

    /**
     * Parse crop value from Api server
     *
     * @param source Crop values was separate by comma without space (e.g: "0.1,0.2,0.3,0.4")
     * @return Return null when a source is empty or float array does not have four values
     */
    public static float[] parseCropCsv(String source) {
        if (isEmpty(source))
            return null;

        String[] values = source.split(Pattern.quote(","));
        // Exactly four comma-separated values are required; any value that fails to parse becomes
        // 0 through parseFloat's default.
        return values.length == 4 ? new float[]{parseFloat(values[0], 0), parseFloat(values[1], 0), parseFloat(values[2], 0), parseFloat(values[3], 0)} : null;
    }

    public static String getDropCsv(float[] crop) {
        // Writes the four values in the same comma format that parseCropCsv reads, each via
        // String.valueOf, e.g. 0.1f gives "0.1".
        return crop == null || crop.length != 4 ? null : String.format("%s,%s,%s,%s", String.valueOf(crop[0]), String.valueOf(crop[1]), String.valueOf(crop[2]), String.valueOf(crop[3]));
    }

    public static boolean containsIgnoreCase(String text, String subString) {
        // text may be null, which returns false, but subString must be non-null.
        return text != null && text.toLowerCase().contains(subString.toLowerCase());
    }

    /**
     * Sort string ascending case ignore
     *
     * @param x String
     * @param y String
     * @return positive if x > y, negative if x < y (or x is null), 0 if x == y
     */
    public static int sort(String x, String y) {
        // A null x always sorts first, even when y is also null.
        return x == null ? -1 : x.compareToIgnoreCase(y);
    }

    public static boolean isLetter(char character) {
        return Character.isLetter(character);
    }

    public static String getOtherText(int remainCount) {
        // Any count of 1 or less uses the singular, so 0 gives "0 other" and 2 gives "2 others".
        return String.format("%s %s", String.valueOf(remainCount), remainCount > 1 ? "others" : "other");
    }

    public static String getNumberText(int number) {
        String valueText;
        // Values up to zero give "+0", values below 1000 are shown in full, and larger values are
        // shown in whole thousands: 12345 loses 1000 twelve times and gives "+12K". Anything above
        // 99999 is capped at "+99K".
        if (number <= 0) {
            valueText = "0";
        } else if (number < 1000) {
            valueText = String.valueOf(number);
        } else {
            if (number > 99999) {
                valueText = "99";
            } else {
                int count = 0;
                while (number > 999) {
                    count++;
                    number = number - 1000;
                }
                valueText = String.valueOf(count);
            }
            valueText += "K";
        }
        return String.format("+%s", valueText);
    }

    public static String getNumberPluralText(int value, String singularResultString, String pluralResultString) {
        // Only exactly 1 takes the singular, so 0 uses the plural.
        return String.format("%s %s", String.valueOf(value), value == 1 ? singularResultString : pluralResultString);
    }

    public static SpannableString getBoldText(String text) {
        if (text == null)
            text = "";
        SpannableString str = new SpannableString(text);
        // The bold span covers the whole text; null input becomes "" and the span is then empty.
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public static SpannableString getBoldText(String text, int color) {
        SpannableString str = StringHelper.getBoldText(text);
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    public static CharSequence getBoldPluralText(int value, String singularResultString, String pluralResultString) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(getBoldText(String.valueOf(value))).append(" ");
        // Unlike getNumberPluralText, the plural here needs a value above 1, so 0 and 1 both take
        // the singular.
        str.append(value > 1 ? pluralResultString : singularResultString);
        return str;
    }

    public static String removeAccentString(String withDiacriticals) {
        return Normalizer.normalize(withDiacriticals, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String trimEnd(String text) {
        // Only trailing whitespace is removed, and null gives "".
        return text != null ? text.replaceAll("\\s+$", "") : "";
    }

    public static String toLowerCase(String text) {
        return text == null ? "" : text.toLowerCase();
    }

    public static String toUpperCase(String text) {
        return text == null ? "" : text.toUpperCase();
    }

    public static String toUpperCase(char text) {
        return String.valueOf(text).toUpperCase();
    }

    public static String getPluralText(double value, String singularText, String pluralText) {
        // Anything other than exactly 1 is plural, including 0 and 1.5.
        return value != 1 ? pluralText : singularText;
    }

    public static String getPluralText(int value, String singularText, String pluralText) {
        return value != 1 ? pluralText : singularText;
    }

    public static boolean isPlural(int value) {
        return value != 1;
    }
}
