package drataren.workmates.shared.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapter for the server's dates, which are UTC. It keeps their wall-clock value: the date
 * is read and written in the device's time zone, so callers convert with
 * DateTimeHelper.utcToLocal and localToUtc.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
    };

    protected TimeZone timeZone() {
        return TimeZone.getDefault();
    }

    private SimpleDateFormat _format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone());
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(_format(PATTERNS[0]).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) return new Date(primitive.getAsLong());
        // A zone suffix ("Z" or "+00:00") is dropped; fractions longer than milliseconds are cut.
        String text = primitive.getAsString().trim()
                .replaceAll("(Z|[+-]\\d{2}:?\\d{2})$", "")
                .replaceAll("(\\.\\d{3})\\d+", "$1");
        if (text.isEmpty()) return null;
        for (String pattern : PATTERNS) {
            try {
                SimpleDateFormat format = _format(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        throw new JsonParseException("Unparseable date: " + text);
    }
}
