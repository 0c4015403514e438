/*
 * Reads and writes the backend's data over HTTP, apart from the app, to check what the app's
 * actions left there. Each get or post first logs in with the given credentials to obtain a token.
 * It then sends the request with that token and parses the reply as JSON with Gson. The base
 * address is the api.root system property, which must be set before any call.
 */
package drataren.workmates.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Reads what the backend stand-in holds through its own api, signed in as one employee. */
public final class StandIn {
    private StandIn() {
    }

    /**
     * Logs in anew on every call, so each read costs two requests and never depends on the app's
     * own session.
     */
    public static JsonElement get(String email, String password, String path) {
        return JsonParser.parseString(call("GET", path, null, token(email, password)));
    }

    public static JsonElement post(String email, String password, String path, JsonObject body) {
        return JsonParser.parseString(call("POST", path, body.toString(), token(email, password)));
    }

    private static String token(String email, String password) {
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        login.addProperty("androidAppId", "test");
        // The login request carries no token; the token field of its reply becomes the
        // Mobile_AuthToken header of the real request.
        return JsonParser.parseString(call("POST", "Account/Login", login.toString(), null)).getAsJsonObject().get("token").getAsString();
    }

    private static String call(String method, String path, String body, String token) {
        try {
            // The path is appended to api.root as is, so a path like Account/Login needs the root
            // to end with a slash; query strings travel inside the path.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.root") + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Mobile_AuthToken", token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // A status of 400 or above reads the error stream instead, so a failed request returns
            // its error body rather than throwing.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // The \A delimiter makes next() return the whole stream at once; an empty body
                // becomes the text null, which Gson parses to JsonNull.
                return scanner.hasNext() ? scanner.next() : "null";
            }
        } catch (java.io.IOException e) {
            // I/O failures become unchecked, so callers need no throws clause, for example the
            // lambdas handed to waitForStandIn.
            throw new IllegalStateException(e);
        }
    }
}
