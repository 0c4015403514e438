/*
 * Converts dates to and from JSON in UTC. serialize writes only the fraction pattern. deserialize
 * takes a number as milliseconds since the epoch, or tries each pattern on a string until one
 * parses. Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package drataren.workmates.kotlin.share.helper

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Gson adapter for the server's UTC dates; it writes the fraction format and reads it back, with
 * or without fraction, zone letter or time.
 */
class DateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * Order matters because parse reads from the start and may ignore trailing text, so the most
     * detailed patterns come first to keep the time and fraction.
     */
    private val patterns = arrayOf(
        DateHelper.FORMAT_WITH_FRACTION,
        DateHelper.FORMAT_WITHOUT_FRACTION,
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        DateHelper.FORMAT_WITHOUT_TIME
    )

    private fun format(pattern: String): SimpleDateFormat {
        return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? {
        return if (src == null) null else JsonPrimitive(format(DateHelper.FORMAT_WITH_FRACTION).format(src))
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date? {
        if (json == null || json.isJsonNull) return null
        val primitive = json.asJsonPrimitive
        if (primitive.isNumber) return Date(primitive.asLong)
        val value = primitive.asString
        // An empty string counts as no date rather than as a failed parse.
        if (value.isEmpty()) return null
        // Fractions longer than milliseconds are cut to three digits.
        val text = value.replace(Regex("(\\.\\d{3})\\d+"), "$1")
        for (pattern in patterns) {
            try {
                return format(pattern).parse(text)
            } catch (e: ParseException) {
            }
        }
        // Text that no pattern fits gives null, the same as JSON null.
        return null
    }
}
