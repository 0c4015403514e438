package drataren.workmates.shared.utilities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Turns the server's cookie answer into a Cookie header value.
 */
class CookieHelper {
    /**
     * A JSON object gives "name=value; name2=value2"; a JSON string or plain text is used as it is.
     */
    static String parseCookie(String data) {
        if (StringHelper.isEmpty(data)) return null;
        try {
            JsonElement element = JsonParser.parseString(data);
            if (element.isJsonPrimitive()) return element.getAsString();
            if (element.isJsonObject()) {
                StringBuilder cookie = new StringBuilder();
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                    if (entry.getValue().isJsonNull()) continue;
                    if (cookie.length() > 0) cookie.append("; ");
                    cookie.append(entry.getKey()).append('=')
                            .append(entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
                }
                return cookie.toString();
            }
        } catch (RuntimeException ignored) {
        }
        return data.trim();
    }
}
