package drataren.workmates.channel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Reads what the backend stand-in now holds, as another employee's app would (or a browser, with a cookie). */
final class StandIn {
    private StandIn() {
    }

    /** Signs in as the employee and answers the JSON of GET path (under the api root). */
    static JsonElement get(String email, String password, String path) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        login.addProperty("androidAppId", "test");
        String token = JsonParser.parseString(call("POST", System.getProperty("api.root") + "Account/Login", null, null, login.toString()))
                .getAsJsonObject().get("token").getAsString();
        return JsonParser.parseString(call("GET", System.getProperty("api.root") + path, token, null, null));
    }

    /** The body of a request to the url, with the session token and/or cookie when given. */
    static String call(String method, String url, String token, String cookie, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Mobile_AuthToken", token);
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
